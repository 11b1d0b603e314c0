package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import t5.a_2
import u5.e_2
import v5.b_2

/**
 * Indicator that measures and draws through indicatorDrawer and adds this view's padding around
 * it.
 */
class CusIndicatorView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : a_2(context, attrs, defStyleAttr) {
    var indicatorDrawer: e_2

    init {
        v5.a_2.a(context, attrs, mIndicatorOptions)
        indicatorDrawer = e_2(mIndicatorOptions)
    }

    /**
     * Builds a new drawer from the current options before the superclass step, so that step sees
     * the new drawer.
     */
    override fun d() {
        indicatorDrawer = e_2(mIndicatorOptions)
        super.d()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val saveCount = canvas.save()
        // Shifts by padding plus 2px horizontally and 1px vertically, so the drawer paints inside
        // the padding.
        canvas.translate(
            (paddingLeft + 2).toFloat(),
            (paddingTop + 1).toFloat() //在此处微调了坐标
        )
        indicatorDrawer.onDraw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        indicatorDrawer.b(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val iMeasure = indicatorDrawer.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The drawer reports content size only, so padding is added on each side.
        setMeasuredDimension(
            iMeasure.b() + paddingLeft + paddingRight,
            iMeasure.a() + paddingTop + paddingBottom
        )
    }

    override fun setIndicatorOptions(options: b_2) {
        super.setIndicatorOptions(options)
        indicatorDrawer.c(options)
    }

    override fun setOrientation(orientation: Int) {
        mIndicatorOptions.u(orientation)
    }
}
