/*
 * Draws a mask that gives a view's content rounded corners, with a separate radius for each
 * corner. updatePath must run with the current size before draw, because both paths start empty.
 * Below API 27 the rounded rectangle is drawn with DST_IN, which keeps content only inside it.
 * From API 27 the area outside the rectangle is drawn with DST_OUT, which clears the corners.
 */
package app.emulator.download

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build

class RoundedCornerDrawer(
    var radiusTopLeft: Float,
    var radiusTopRight: Float,
    var radiusBottomLeft: Float,
    var radiusBottomRight: Float,
) {

    private val roundPath: Path = Path()
    private var cutoutPath: Path = Path()

    private var paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        xfermode = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        } else {
            PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
    }

    fun draw(canvas: Canvas) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            // 在API 27以上采用区域去除法绘制,以下采用圆角裁减法绘制
            canvas.drawPath(roundPath, paint)
        } else {
            // 区域去除法
            canvas.drawPath(cutoutPath, paint)
        }
    }

    fun updatePath(width: Int, height: Int) {
        roundPath.reset()
        // The radii array goes clockwise from top-left, with one x and y pair per corner, so a
        // top-left radius of 8 sets entries 0 and 1 to 8.
        roundPath.addRoundRect(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            floatArrayOf(
                radiusTopLeft, radiusTopLeft,
                radiusTopRight, radiusTopRight,
                radiusBottomRight, radiusBottomRight,
                radiusBottomLeft, radiusBottomLeft
            ),
            Path.Direction.CW
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // 区域去除法采用负向圆角,其他采用正向圆角
            cutoutPath.reset()
            // The outer rectangle reaches one pixel past each edge, so the cut-out area also spans
            // the view's border pixels.
            cutoutPath.addRect(
                -1f,
                -1f,
                width.toFloat() + 1,
                height.toFloat() + 1,
                Path.Direction.CW
            )
            cutoutPath.op(roundPath, Path.Op.DIFFERENCE)
        }
    }

    fun hasRadius(): Boolean {
        return radiusTopLeft > 0 || radiusTopRight > 0 || radiusBottomLeft > 0 || radiusBottomRight > 0
    }
}
