/*
 * ViewPager whose swiping can be switched off. While scrollable is false, it neither intercepts
 * nor handles touch or hover events, so those events go to its children or its parents and touch
 * cannot change the page.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class InterceptTouchViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    /**
     * Starts false, so paging by touch stays off until this is set to true.
     */
    var scrollable = false

    override fun onInterceptHoverEvent(event: MotionEvent): Boolean {
        if (!scrollable) {
            return false
        }
        return super.onInterceptHoverEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!scrollable) {
            return false
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!scrollable) {
            // Returning false declines the gesture, so this view gets no further events from it.
            return false
        }
        return super.onTouchEvent(event)
    }
}
