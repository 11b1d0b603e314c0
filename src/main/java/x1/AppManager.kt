package x1

import android.content.Context

/**
 * What a third-party login is told of the screen it was started from. No third-party login in
 * this build reads it back, so nothing is kept.
 */
class AppManager private constructor() {

    /**
     * Does nothing: the context is not held.
     */
    fun setContext(context: Context) {
    }

    fun setMainClass(mainClass: Class<*>) {
    }

    fun clearAll() {
    }

    companion object {
        /**
         * One shared instance, made on the first get().
         */
        private val INSTANCE by lazy { AppManager() }

        @JvmStatic
        fun get(): AppManager = INSTANCE
    }
}
