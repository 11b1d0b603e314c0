/*
 * Text view that paints a rounded pill behind its text and fills it from the left in proportion to
 * a progress value from 0 to 100. setProgress switches the fill and text colours between the
 * in-progress and finished pairs, then redraws. onLayout sizes the pill one dp inside the view's
 * edges, and onDraw clips the fill to the progress fraction before the text draws on top. The four
 * colours start from resource or fixed values, and styled XML attributes read in init can replace
 * them.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.emulator.DensityUtils
import com.xiawaninstall.tool.R

class DownloadProgressTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    // 下载完成后的文字颜色
    private var finishTextColor = Color.WHITE
    private var finishBackgroundColor = ResourcesCompat.getColor(resources, R.color.color_main, null)

    // 下载中的文字颜色
    private var progressingTextColor = ResourcesCompat.getColor(resources, R.color.color_main, null)
    private var progressingBackgroundColor = Color.parseColor("#33FF461C")

    /**
     * Assigned in init as one dp in pixels, and the pill sits this far inside each edge.
     */
    private val inset: Float
    private val bounds: RectF =
        RectF()
    /**
     * A percentage, where 100 or more counts as finished.
     */
    private var progress = 0
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = progressingBackgroundColor
    }

    /**
     * The value is stored as given, so a negative value clips the whole fill away and one above
     * 100 clips past the pill's right edge.
     */
    fun setProgress(value: Int) {
        progress = value

        if (progress >= 100) {
            paint.color = finishBackgroundColor

            setTextColor(finishTextColor)
        } else if (progress < 100) {
            paint.color = progressingBackgroundColor

            setTextColor(progressingTextColor)
        }

        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Example: a 200 px wide view with a 3 px inset gives a pill from x 3 to 197.
        bounds.set(inset, inset, width - inset, height - inset)
    }

    override fun onDraw(canvas: Canvas) {
        val saveCount = canvas.save()

        // The clip width scales bounds.right; e.g. right 197 and progress 50 keep x from 0 to
        // 98.5.
        canvas.clipRect(0f, 0f, bounds.right * progress / 100, bounds.bottom)
        // The corner radius is half of bounds.bottom, e.g. 23.5 for a 48 px tall view with a 1 px
        // inset.
        canvas.drawRoundRect(bounds, bounds.bottom / 2, bounds.bottom / 2, paint)
        canvas.restoreToCount(saveCount)

        // The base draws after the restore, so the text is neither clipped nor covered by the
        // fill.
        super.onDraw(canvas)
    }

    init {
        inset = DensityUtils.dpToPx(context, 1f)

        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressTextView)
        finishTextColor =
            typedArray.getColor(R.styleable.DownloadProgressTextView_finishTextColor, finishTextColor)
        finishBackgroundColor =
            typedArray.getColor(R.styleable.DownloadProgressTextView_finishBackgroundColor, finishBackgroundColor)
        progressingTextColor =
            typedArray.getColor(R.styleable.DownloadProgressTextView_progressingTextColor, progressingTextColor)
        progressingBackgroundColor =
            typedArray.getColor(R.styleable.DownloadProgressTextView_progressingBackgroundColor, progressingBackgroundColor)
        // Recycled after all four colours are read.
        typedArray.recycle()
    }
}
