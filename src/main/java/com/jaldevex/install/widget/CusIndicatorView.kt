/*
 * Page indicator view that hands measuring, layout and drawing to a DrawerProxy built from the
 * shared mIndicatorOptions. Those options are filled from XML attributes before the first proxy is
 * created. notifyDataChanged rebuilds the proxy so option changes take effect, while
 * setIndicatorOptions passes new options to the existing one. Drawing is shifted by the padding
 * plus a small fixed offset, and measuring adds the padding around the proxy's size.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.zhpan.indicator.base.BaseIndicatorView
import com.zhpan.indicator.drawer.DrawerProxy
import com.zhpan.indicator.option.AttrsController
import com.zhpan.indicator.option.IndicatorOptions

class CusIndicatorView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseIndicatorView(context, attrs, defStyleAttr) {
    /**
     * Replaced in notifyDataChanged, and drawing, layout and measuring all go through whichever
     * instance is current.
     */
    var indicatorDrawer: DrawerProxy

    init {
        AttrsController.initAttrs(context, attrs, mIndicatorOptions)
        indicatorDrawer = DrawerProxy(mIndicatorOptions)
    }

    override fun notifyDataChanged() {
        // Rebuilt before the base method runs, so the drawer matches the current options by then.
        indicatorDrawer = DrawerProxy(mIndicatorOptions)
        super.notifyDataChanged()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Saved and restored so the shift stays out of later drawing on this canvas; e.g.
        // paddingLeft 4 and paddingTop 0 move the origin to (6, 1).
        val saveCount = canvas.save()
        canvas.translate(
            (paddingLeft + 2).toFloat(),
            (paddingTop + 1).toFloat() //在此处微调了坐标
        )
        indicatorDrawer.onDraw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The base onLayout is not called, so the drawer alone handles layout.
        indicatorDrawer.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val iMeasure = indicatorDrawer.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Padding is added on both axes around the drawer's measured size.
        setMeasuredDimension(
            iMeasure.measureWidth + paddingLeft + paddingRight,
            iMeasure.measureHeight + paddingTop + paddingBottom
        )
    }

    override fun setIndicatorOptions(options: IndicatorOptions) {
        super.setIndicatorOptions(options)
        indicatorDrawer.setIndicatorOptions(options)
    }

    override fun setOrientation(orientation: Int) {
        mIndicatorOptions.setOrientation(orientation)
    }
}
