/*
 * Flows children into rows. measureLines measures each shown child with its margins and decides
 * where rows break. layoutLines applies the same break rule to place the children, so the two must
 * stay in step. The companion functions accept any ViewGroup whose children carry
 * MarginLayoutParams, which lets LineWrapRadioGroup reuse them; this layout meets that rule by
 * creating its own LayoutParams. GONE children are skipped in both passes.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out left to right with their margins, starting a new line when the next
 * child would pass the right edge.
 */
class LineWrapLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * As a MarginLayoutParams subclass it reads margins from XML, and the cast in forEachShown
     * succeeds.
     */
    class LayoutParams : MarginLayoutParams {
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val (width, height) = measureLines(this, widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutLines(this, r - l)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams = LayoutParams(p)

    /**
     * Returning false for other types makes the framework convert them through
     * generateLayoutParams(p), which keeps the margin cast valid.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    companion object {

        /**
         * Measures the children of a group whose children all have MarginLayoutParams and returns
         * the group's size: its widest line and the height of its lines, within the specs.
         */
        internal fun measureLines(group: ViewGroup, widthSpec: Int, heightSpec: Int): Pair<Int, Int> {
            // Space for children inside the padding; it is only checked when the width mode is not
            // UNSPECIFIED.
            val maxWidth = MeasureSpec.getSize(widthSpec) - group.paddingLeft - group.paddingRight
            // With no width limit, every child stays on a single line.
            val unlimited = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
            var lineWidth = 0
            var lineHeight = 0
            var widest = 0
            var height = 0
            forEachShown(group) { child, lp ->
                val usedWidth = group.paddingLeft + group.paddingRight + lp.leftMargin + lp.rightMargin
                val usedHeight = group.paddingTop + group.paddingBottom + lp.topMargin + lp.bottomMargin
                child.measure(
                    getChildMeasureSpec(widthSpec, usedWidth, lp.width),
                    getChildMeasureSpec(heightSpec, usedHeight, lp.height)
                )
                val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
                val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
                // The lineWidth > 0 test keeps a child wider than maxWidth on its own line instead
                // of opening an empty line first. For example, with maxWidth 100 and children 60
                // and 50 wide, 60 fits but 60 + 50 = 110 overflows, so the second child starts a
                // new line and height grows by the first line's height.
                if (lineWidth > 0 && !unlimited && lineWidth + w > maxWidth) {
                    height += lineHeight
                    lineWidth = 0
                    lineHeight = 0
                }
                lineWidth += w
                lineHeight = maxOf(lineHeight, h)
                widest = maxOf(widest, lineWidth)
            }
            // Adds the last line, which the loop never closes; with no shown children, height
            // stays 0.
            height += lineHeight
            // resolveSize lets an EXACTLY spec replace the content size and caps it under AT_MOST.
            return View.resolveSize(widest + group.paddingLeft + group.paddingRight, widthSpec) to
                View.resolveSize(height + group.paddingTop + group.paddingBottom, heightSpec)
        }

        /**
         * Places the children measured by measureLines within the given width.
         */
        internal fun layoutLines(group: ViewGroup, width: Int) {
            // Right edge inside the padding; it matches maxWidth from measureLines when the
            // laid-out width equals the measured width.
            val right = width - group.paddingRight
            var x = group.paddingLeft
            var y = group.paddingTop
            var lineHeight = 0
            forEachShown(group) { child, lp ->
                val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
                // Same break rule as in measureLines: a child that starts a line stays there, even
                // if it overflows.
                if (x > group.paddingLeft && x + w > right) {
                    x = group.paddingLeft
                    y += lineHeight
                    lineHeight = 0
                }
                val left = x + lp.leftMargin
                val top = y + lp.topMargin
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
                x += w
                // Includes the vertical margins, the same h that measureLines adds up, so rows
                // land where the measured height counted them.
                lineHeight = maxOf(lineHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
            }
        }

        private inline fun forEachShown(group: ViewGroup, action: (View, MarginLayoutParams) -> Unit) {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                // The cast throws ClassCastException for a child whose layout params are not
                // MarginLayoutParams.
                if (child.visibility != View.GONE) action(child, child.layoutParams as MarginLayoutParams)
            }
        }
    }
}
