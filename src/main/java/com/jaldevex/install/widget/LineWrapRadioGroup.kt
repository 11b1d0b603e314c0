package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

/**
 * RadioGroup whose buttons flow into lines like LineWrapLayout's children.
 */
class LineWrapRadioGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RadioGroup(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // RadioGroup's params extend LinearLayout's, which are MarginLayoutParams, so the cast in
        // measureLines holds.
        val (width, height) = LineWrapLayout.measureLines(this, widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        LineWrapLayout.layoutLines(this, r - l)
    }

    /**
     * Makes every button take taps or ignore them, for example while the group is folded away.
     */
    fun setChildClickable(clickable: Boolean) {
        for (i in 0 until childCount) {
            // Only direct children change, and a button's checked state is left as it is.
            getChildAt(i).isClickable = clickable
        }
    }
}
