package app.emulator

import android.content.Context

/**
 * Screen size in pixels.
 */
object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * dp to whole pixels with the system display metrics, for callers without a context.
     */
    @JvmStatic
    fun dp2px(dp: Float): Int = DensityUtils.dpToPx(null, dp).toInt()
}
