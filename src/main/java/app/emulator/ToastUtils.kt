/*
 * Builds long-duration toasts on the application context that init stores; init must run before
 * any makeText or makeTextRes call, since reading the lateinit context before then throws.
 */
package app.emulator

import android.app.Application
import android.content.Context
import android.widget.Toast

object ToastUtils {

    lateinit var mApplicationContext: Context

    fun init(app: Application) {
        this.mApplicationContext = app
    }

    fun makeTextRes(resId: Int, duration: Int = Toast.LENGTH_LONG): Toast {
        val text = mApplicationContext.resources.getText(resId)
        return makeText(text, duration)
    }

    fun makeText(text: CharSequence, duration: Int = Toast.LENGTH_LONG): Toast {
        return Toast.makeText(mApplicationContext, text, duration)
    }
}
