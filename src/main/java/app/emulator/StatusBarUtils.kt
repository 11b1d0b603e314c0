package app.emulator

import android.app.Activity
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object StatusBarUtils {

    /**
     * Paints the status bar with a colour resource; a transparent one lets the window's own
     * background show through it.
     */
    @JvmStatic
    fun setStatusBarColor(activity: Activity, @ColorRes colorRes: Int) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }
}
