/*
 * Page indicator drawn by a GradientRectDrawer that blends from the color_main to the color_second
 * resource. The drawer is built over the shared mIndicatorOptions after XML attributes are applied
 * to them. notifyDataChanged and setIndicatorOptions both replace the drawer with a new one built
 * from those options. Measuring and drawing use the drawer's size with no padding, and the base
 * onDraw runs before the drawer paints.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import app.emulator.download.GradientRectDrawer
import com.zhpan.indicator.base.BaseIndicatorView
import com.zhpan.indicator.option.AttrsController
import com.zhpan.indicator.option.IndicatorOptions
import com.xiawaninstall.tool.R

/**
 * Indicator drawn by GradientRectDrawer with a gradient from color_main to color_second.
 */
class GradientRoundRectIndicator @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseIndicatorView(context, attrs, defStyleAttr) {

    /**
     * These are read before init, which needs them, and the !! makes a null context throw here.
     */
    private val startColor = ResourcesCompat.getColor(context!!.resources, R.color.color_main, null)
    private val endColor = ResourcesCompat.getColor(context!!.resources, R.color.color_second, null)
    private var gradientDrawer: GradientRectDrawer

    init {
        AttrsController.initAttrs(context, attrs, mIndicatorOptions)
        gradientDrawer = GradientRectDrawer(mIndicatorOptions, startColor, endColor)
    }

    override fun notifyDataChanged() {
        gradientDrawer = GradientRectDrawer(mIndicatorOptions, startColor, endColor)
        super.notifyDataChanged()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        gradientDrawer.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The base measure runs first, and then the drawer's size overwrites its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val iMeasure = gradientDrawer.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(iMeasure.measureWidth, iMeasure.measureHeight)
    }

    override fun setIndicatorOptions(options: IndicatorOptions) {
        super.setIndicatorOptions(options)
        // A new drawer is built after the base call instead of handing the options to the old one.
        gradientDrawer = GradientRectDrawer(mIndicatorOptions, startColor, endColor)
    }

    override fun setOrientation(orientation: Int) {
        // Nothing is rebuilt or redrawn here.
        mIndicatorOptions.setOrientation(orientation)
    }
}
