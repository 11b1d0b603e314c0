package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import download.GradientRoundRectDrawer
import t5.a_2
import v5.b_2
import com.xiawaninstall.tool.R

/**
 * Indicator drawn by GradientRoundRectDrawer with a gradient from color_main to color_second.
 */
class GradientRoundRectIndicator @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : a_2(context, attrs, defStyleAttr) {

    private val startColor = ResourcesCompat.getColor(context!!.resources, R.color.color_main, null)
    private val endColor = ResourcesCompat.getColor(context!!.resources, R.color.color_second, null)
    private var gradientDrawer: GradientRoundRectDrawer

    init {
        v5.a_2.a(context, attrs, mIndicatorOptions)
        gradientDrawer = GradientRoundRectDrawer(mIndicatorOptions, startColor, endColor)
    }

    override fun d() {
        // The drawer holds the options, so it is rebuilt whenever they may have changed.
        gradientDrawer = GradientRoundRectDrawer(mIndicatorOptions, startColor, endColor)
        super.d()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        gradientDrawer.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass measure runs first, then its result is replaced by the drawer's size,
        // with no padding added.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val iMeasure = gradientDrawer.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(iMeasure.b(), iMeasure.a())
    }

    override fun setIndicatorOptions(options: b_2) {
        super.setIndicatorOptions(options)
        // The drawer is replaced rather than updated, so it uses the options just set.
        gradientDrawer = GradientRoundRectDrawer(mIndicatorOptions, startColor, endColor)
    }

    override fun setOrientation(orientation: Int) {
        mIndicatorOptions.u(orientation)
    }
}
