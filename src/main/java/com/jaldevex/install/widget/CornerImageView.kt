/*
 * Draws the image with corners shaped by a RoundedCornerDrawer, and can tie its height to its
 * measured width. The radii live in the drawer. Both setCornerRadii and onSizeChanged call the
 * drawer's updatePath with the current size, so the path follows changes to the radii and to the
 * size. When hasRadius is false, drawing is the plain ImageView drawing.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.emulator.download.RoundedCornerDrawer

/**
 * ImageView whose image is drawn with rounded corners. With an aspect ratio (width / height)
 * above 0, the height follows the measured width.
 */
class CornerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val cornerDrawer = RoundedCornerDrawer(0f, 0f, 0f, 0f)

    /**
     * Setting it triggers a new measure, because onMeasure reads it; 0 or below keeps the height
     * as ImageView measured it.
     */
    var aspectRatio = 0f
        set(value) {
            field = value
            requestLayout()
        }

    /**
     * The radii in the order top-left, top-right, bottom-right, bottom-left.
     */
    val corners: FloatArray
        get() = floatArrayOf(
            cornerDrawer.radiusTopLeft,
            cornerDrawer.radiusTopRight,
            cornerDrawer.radiusBottomRight,
            cornerDrawer.radiusBottomLeft
        )

    fun setCorners(radius: Int) = setCorners(radius.toFloat())

    /**
     * Gives all four corners the same radius.
     */
    fun setCorners(radius: Float) = setCornerRadii(radius, radius, radius, radius)

    fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        cornerDrawer.radiusTopLeft = topLeft
        cornerDrawer.radiusTopRight = topRight
        cornerDrawer.radiusBottomRight = bottomRight
        cornerDrawer.radiusBottomLeft = bottomLeft
        // Before the first layout the size passed here is 0 by 0; onSizeChanged calls updatePath
        // again once the real size is known.
        cornerDrawer.updatePath(width, height)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio > 0) {
            // For example, a measured width of 300 with aspectRatio 1.5 gives a height of 200, and
            // toInt truncates any fraction. The height spec is ignored here.
            setMeasuredDimension(measuredWidth, (measuredWidth / aspectRatio).toInt())
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cornerDrawer.updatePath(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        if (!cornerDrawer.hasRadius()) {
            super.onDraw(canvas)
            return
        }
        // The corners are cut out of a layer holding only the image.
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.onDraw(canvas)
        // The drawer paints after the image inside the layer, so its drawing combines only with
        // the image pixels before restoreToCount puts the layer onto the canvas.
        cornerDrawer.draw(canvas)
        canvas.restoreToCount(saveCount)
    }
}
