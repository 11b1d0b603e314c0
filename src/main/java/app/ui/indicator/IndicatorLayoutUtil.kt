package app.ui.indicator

import android.content.res.Resources
import option.IndicatorOptions

object IndicatorLayoutUtil {

    fun halve(value: Float): Float = value / 2

    fun computeItemCenter(indicatorOptions: IndicatorOptions, containerWidth: Float, index: Int): Float {
        val stride = indicatorOptions.itemWidth + indicatorOptions.itemSpacing
        // The first center sits at the container midpoint; each later index adds one item width
        // plus spacing.
        return containerWidth / 2 + stride * index
    }

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

}
