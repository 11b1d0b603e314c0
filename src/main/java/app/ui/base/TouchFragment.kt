/*
 * Fragment base whose touch-intercept hook declines every event unless a subclass overrides it.
 */
package app.ui.base

import android.view.MotionEvent
import androidx.fragment.app.Fragment

open class TouchFragment : Fragment() {
    open fun onTouchIntercept(event: MotionEvent): Boolean {
        return false
    }
}
