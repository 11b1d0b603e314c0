/*
 * Draws a circle with the current page number and the page count centred in it, using
 * BaseIndicatorView's pageSize and currentPosition. The view is always a square twice the radius
 * across, whatever its specs.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import app.emulator.DensityUtils
import com.zhpan.indicator.base.BaseIndicatorView

/**
 * Banner indicator that shows the page as a figure, "2/5", on a translucent round badge.
 */
class FigureIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseIndicatorView(context, attrs, defStyleAttr) {

    private val radius = DensityUtils.dpToPx(context, 16f)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = DensityUtils.spToPx(context, 11f)
        textAlign = Paint.Align.CENTER
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both sides come from the radius and ignore the parent's specs; toInt drops any
        // fractional pixel.
        val size = (radius * 2).toInt()
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A single page needs no indicator.
        if (pageSize <= 1) return
        paint.color = Color.parseColor("#66000000")
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
        paint.color = Color.WHITE
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the glyphs. For example, with height 32, ascent -10 and descent 3, the
        // baseline is 16 + 3.5 = 19.5.
        val baseline = height / 2f - (paint.descent() + paint.ascent()) / 2
        // currentPosition counts from zero, so the first page reads 1/n.
        canvas.drawText("${currentPosition + 1}/$pageSize", width / 2f, baseline, paint)
    }
}
