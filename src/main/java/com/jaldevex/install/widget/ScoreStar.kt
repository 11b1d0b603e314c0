/*
 * Draws a rating as an empty star image, with a full star image clipped over it to a fraction of
 * its width. onMeasure sizes the view from the empty star's intrinsic size, keeping its aspect
 * ratio when a dimension is not exact. It also sets both drawables' bounds to the content area,
 * which onDraw relies on. setStarPercent changes the fraction and redraws.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.xiawaninstall.tool.R
import kotlin.math.abs

/**
 * ScoreStar:
 * 评分星星
 */
class ScoreStar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val emptyStar = ResourcesCompat.getDrawable(
        context.resources,
        R.mipmap.ic_score_star_none, null
    )
    private val fullStar = ResourcesCompat.getDrawable(
        context.resources,
        R.mipmap.ic_score_star_full, null
    )
    /**
     * The empty star's intrinsic size drives measuring for both images; it is 0 when the drawable
     * is missing, and onDraw then draws nothing.
     */
    private var starWidth = ((emptyStar?.intrinsicWidth) ?: 0)
    private var starHeight = ((emptyStar?.intrinsicHeight) ?: 0)
    private var starPercent = 0f // 0 ~ 1.0f

    /**
     * EXACTLY takes the spec size, AT_MOST the smaller of the default and the limit, and
     * UNSPECIFIED the default.
     */
    private fun measureDimension(defaultSize: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            MeasureSpec.EXACTLY -> size
            MeasureSpec.AT_MOST -> {
                defaultSize.coerceAtMost(size)
            }
            else -> {
                defaultSize
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (emptyStar != null && fullStar != null) {
            if (starWidth != 0 && starHeight != 0) {
                // Saved before the padding translate and restored at the end, so the translate is
                // undone.
                val saveCount = canvas.saveCount
                canvas.save()
                canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())

                // 绘制空星星
                emptyStar.draw(canvas)

                // 按比例裁剪后绘制满星星
                if (starPercent > 0) {
                    val contentWidth = width - paddingLeft - paddingRight
                    val contentHeight = height - paddingTop - paddingBottom
                    val saveCount2 = canvas.saveCount
                    canvas.save()
                    // The clip scales the content width: 100 px at 0.35 leaves the left 35 px of
                    // the full star visible.
                    canvas.clipRect(
                        0f, 0f, contentWidth * starPercent,
                        contentHeight.toFloat()
                    )
                    fullStar.draw(canvas)
                    canvas.restoreToCount(saveCount2)
                }
                canvas.restoreToCount(saveCount)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (emptyStar == null || fullStar == null) {
            return
        }

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // Prevent division by zero exceptions for drawables of size zero
        val intrinsicWidth = if (starWidth > 0) starWidth else 1
        val intrinsicHeight = if (starHeight > 0) starHeight else 1
        // Anything but EXACTLY may be adjusted, so AT_MOST and UNSPECIFIED are treated alike.
        val widthNotSpecified = widthMode != MeasureSpec.EXACTLY
        val heightNotSpecified = heightMode != MeasureSpec.EXACTLY
        val intrinsicAspect = intrinsicWidth.toFloat() / intrinsicHeight
        val hPadding = paddingLeft + paddingRight
        val vPadding = paddingTop + paddingBottom

        var width: Int
        var height: Int
        if (widthNotSpecified || heightNotSpecified) {
            width = measureDimension(intrinsicWidth + hPadding, widthMeasureSpec)
            height = measureDimension(intrinsicHeight + vPadding, heightMeasureSpec)
            if (intrinsicAspect == 0.0f) {

                // no intrinsic aspect ratio, use minimum view size
                // width and height already contain the padding
            } else {
                var newWidth: Int
                val newHeightD = (height - vPadding).toFloat()
                var measureDefault = false

                // Reshapes only when the content ratio differs from the drawable's; an exact
                // height of 80, a wrap width limited to 500 and a 40 by 40 star give 40/80 = 0.5
                // against 1.
                if (abs((width - hPadding) / newHeightD - intrinsicAspect) > 0.0000001) {
                    if (widthNotSpecified) {
                        // layout_width="wrap_content" for width and want to calculate width
                        // from height
                        newWidth = (newHeightD * intrinsicAspect).toInt() + hPadding
                        // With an exact height, the width is measured again under its spec; in the
                        // example newWidth 80 fits the 500 limit, so the view is 80 by 80.
                        if (!heightNotSpecified) {
                            width = measureDimension(newWidth, widthMeasureSpec)
                        }
                        // If the width limit is too small, width is pinned to it and the height is
                        // derived from the width instead.
                        if (newWidth > width) {
                            newWidth = width
                            measureDefault = true
                        }
                    } else {
                        newWidth = width
                        measureDefault = true
                    }
                    // An exact width of 120, a wrap height and a 40 by 40 star give a newHeight of
                    // 120, which is used because it fits the height limit.
                    if (measureDefault && heightNotSpecified) {
                        // layout_height="wrap_content" and want to calculate height
                        // from width
                        val newHeight = ((newWidth - hPadding) / intrinsicAspect).toInt() + vPadding
                        if (!widthNotSpecified) {
                            height = measureDimension(newHeight, heightMeasureSpec)
                        }
                        if (newHeight <= height) {
                            height = newHeight
                        }
                    }
                    width = newWidth
                }
            }
        } else {
            // Both dimensions are exact here, so resolveSizeAndState returns the given sizes.
            width = View.resolveSizeAndState(
                (intrinsicWidth + hPadding).coerceAtLeast(suggestedMinimumWidth),
                widthMeasureSpec, 0
            )
            height = View.resolveSizeAndState(
                (intrinsicHeight + vPadding).coerceAtLeast(suggestedMinimumHeight),
                heightMeasureSpec, 0
            )
        }

        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        // Bounds are set during measuring, so both images fill the content area from the last
        // measure.
        emptyStar.setBounds(0, 0, contentWidth, contentHeight)
        fullStar.setBounds(0, 0, contentWidth, contentHeight)
        setMeasuredDimension(width, height)
    }

    fun setStarPercent(percent: Float) {
        // Skips the redraw when nothing changed; 0 leaves only the empty star drawn.
        if (starPercent == percent) {
            return
        }
        starPercent = percent
        invalidate()
    }

}
