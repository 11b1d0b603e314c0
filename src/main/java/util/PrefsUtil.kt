package util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's plain settings (SharedPreferences "app_prefs"); init() runs at the app's start.
 */
object PrefsUtil {

    /**
     * Any call before init() throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun putString(key: String, value: String) {
        // apply() writes in the background; a read straight after still sees the new value.
        prefs.edit().putString(key, value).apply()
    }

    /**
     * The stored text, or "" when there is none.
     */
    @JvmStatic
    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    @JvmStatic
    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
