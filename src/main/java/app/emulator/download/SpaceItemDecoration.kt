/*
 * Adds fixed spacing between RecyclerView items and can paint that spacing in a solid color.
 * getItemOffsets reserves space below each item for a vertical list, or to its right otherwise,
 * and also before the first item when asked. onDraw paints only for vertical lists, and only when
 * a color was given.
 */
package app.emulator.download

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * 兼容orientation的同时可在分割线上绘制颜色
 */
open class SpaceItemDecoration(
    @Px private val dividerSize: Int,
    // orientation为0时按纵向列表处理，分割线位于item下方
    private val orientation: Int = 0,
    private val drawFirstDivider: Boolean = true,
    private val drawLastDivider: Boolean = true,
    @ColorInt private val color: Int? = null
) : RecyclerView.ItemDecoration() {
    /**
     * Lazy, so the non-null assertion on color runs only when drawing, and onDraw draws only when
     * a color is set.
     */
    private val paint by lazy {
        Paint().apply {
            this.color = this@SpaceItemDecoration.color!!
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Example: dividerSize 8, five items and drawLastDivider false give positions 0 to 3 a
        // space of 8 below, and position 4 none.
        if (parent.getChildAdapterPosition(view) != state.itemCount - 1 || drawLastDivider) { // 最后一项不绘制分割
            if (orientation == 0) {
                outRect.bottom = dividerSize
            } else {
                outRect.right = dividerSize
            }
        }
        if (drawFirstDivider && parent.getChildAdapterPosition(view) == 0) {
            if (orientation == 0) {
                outRect.top = dividerSize
            } else {
                outRect.left = dividerSize
            }
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (color == null) {
            return  // 重写绘制只在传入color时
        }
        if (orientation == 0) {
            drawDividers(canvas, parent)
        }
    }

    /**
     * 纵向排列绘制分割线
     */
    private fun drawDividers(canvas: Canvas, parent: RecyclerView) {
        val parentLeft: Int = parent.paddingLeft
        val parentRight: Int = parent.width - parent.paddingRight
        // This counts attached child views, not adapter items; with drawLastDivider false, the
        // last attached child gets no band.
        var childCount: Int = parent.childCount
        if (!drawLastDivider) {
            childCount--
        }
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val view = parent.getChildAt(i)
                val params: RecyclerView.LayoutParams = view.layoutParams as RecyclerView.LayoutParams
                // The margin and translationY are added so the band sits right under the item's
                // drawn position, even while the item is animated.
                val top = view.bottom + params.bottomMargin + view.translationY.roundToInt()
                val bottom: Int = top + dividerSize
                canvas.drawRect(
                    parentLeft.toFloat(),
                    top.toFloat(),
                    parentRight.toFloat(),
                    bottom.toFloat(),
                    paint
                )
            }
        }
        if (drawFirstDivider) {
            // The first band is drawn at the parent's top edge, from y 0 to dividerSize.
            val bottom = dividerSize
            canvas.drawRect(
                parentLeft.toFloat(),
                0f,
                parentRight.toFloat(),
                bottom.toFloat(),
                paint
            )
        }
    }

    companion object
}
