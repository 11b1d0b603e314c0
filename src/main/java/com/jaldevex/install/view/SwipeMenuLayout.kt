package com.jaldevex.install.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * List row whose first child is the content, as wide as the row, and whose other children are
 * menu buttons to its right, shown by swiping the row left. Swiping is off until
 * setSwipeEnable(true). Only one row is open at a time: getViewCache() is the open one.
 */
class SwipeMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private var swipeEnable = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false

    /**
     * This is the sum of the visible buttons' measured widths, so it is 0 before the first
     * measure.
     */
    private val menuWidth: Int
        get() {
            var width = 0
            for (i in 1 until childCount) {
                val child = getChildAt(i)
                if (child.visibility != View.GONE) width += child.measuredWidth
            }
            return width
        }

    fun setSwipeEnable(enable: Boolean) {
        swipeEnable = enable
    }

    fun closeMenu() {
        scrollTo(0, 0)
        // The shared open row is cleared only when it is this one, so closing some other row never
        // loses track of the open one.
        if (getViewCache() === this) openRow = null
    }

    private fun openMenu() {
        // Any other open row is closed first, so at most one menu is ever open.
        getViewCache()?.let { if (it !== this) it.closeMenu() }
        scrollTo(menuWidth, 0)
        openRow = WeakReference(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0
        if (childCount > 0) {
            val content = getChildAt(0)
            // The content alone sizes the row; the menu buttons never add to its width.
            measureChild(content, widthMeasureSpec, heightMeasureSpec)
            width = content.measuredWidth
            height = content.measuredHeight
        }
        // Menu buttons take the content's height.
        val menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            // Button widths follow their own layout params, resolved against the row's width spec.
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.layoutParams.width), menuHeightSpec)
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // The content takes the row's full width, which leaves the buttons past the right edge
            // until the row scrolls.
            val width = if (i == 0) r - l else child.measuredWidth
            child.layout(left, 0, left + width, child.measuredHeight)
            left += width
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnable) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
                dragging = false
                // A touch on any row closes another row's open menu.
                getViewCache()?.let { if (it !== this) it.closeMenu() }
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop) {
                dragging = true
                // Past the slop, the list may no longer take this gesture for its own scrolling.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        // Until the slop is passed, touches go to the children, so taps on the content and the
        // buttons still work.
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnable) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
                // Claiming DOWN is what delivers the MOVE and UP events that follow.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // A leftward finger scrolls the row right, clamped to 0..menuWidth. For example,
                // scrollX 40 with the finger going from 300 to 260 gives 80.
                val x = (scrollX + lastX - ev.x).toInt().coerceIn(0, menuWidth)
                scrollTo(x, 0)
                lastX = ev.x
            }
            // For example, with a 200 px menu, releasing at scrollX 101 opens it and releasing at
            // 100 closes it.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // Past half the menu's width it opens, otherwise it springs back.
                if (scrollX > menuWidth / 2) openMenu() else closeMenu()
            }
        }
        return true
    }

    companion object {
        /**
         * Held weakly, so an open row does not keep its screen alive.
         */
        private var openRow: WeakReference<SwipeMenuLayout>? = null

        /**
         * The row whose menu is open, or null.
         */
        @JvmStatic
        fun getViewCache(): SwipeMenuLayout? = openRow?.get()
    }
}
