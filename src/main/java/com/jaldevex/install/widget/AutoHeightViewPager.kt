package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose wrap_content height is that of its tallest page. With keepMaxHeight set the
 * height never shrinks, so it does not jump when taller pages are destroyed.
 */
class AutoHeightViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var keepMaxHeight = false
    private var maxHeight = 0

    fun setKeepMaxHeight(keep: Boolean) {
        keepMaxHeight = keep
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The first pass adds the pages around the current one, so they can be measured after it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // An exact height is kept as given; only wrap_content or at-most heights are computed from
        // the pages.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) return
        val childWidth = measuredWidth - paddingLeft - paddingRight
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Each page gets the pager's inner width and no height limit, so it reports its full
            // height.
            child.measure(
                MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            height = maxOf(height, child.measuredHeight)
        }
        // maxHeight only grows while keepMaxHeight is set; clearing the flag later leaves the old
        // value stored.
        if (keepMaxHeight) {
            height = maxOf(height, maxHeight)
            maxHeight = height
        }
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(height + paddingTop + paddingBottom, MeasureSpec.EXACTLY)
        )
    }
}
