package x1

import android.content.Context

/**
 * What a third-party login needs until it returns: the context it was started from and the screen
 * class to come back to. clearAll() forgets both.
 */
class AppManager private constructor() {

    private var context: Context? = null
    private var mainClass: Class<*>? = null

    fun setContext(context: Context) {
        this.context = context
    }

    fun setMainClass(mainClass: Class<*>) {
        this.mainClass = mainClass
    }

    fun clearAll() {
        context = null
        mainClass = null
    }

    companion object {
        private val INSTANCE by lazy { AppManager() }

        @JvmStatic
        fun get(): AppManager = INSTANCE
    }
}
