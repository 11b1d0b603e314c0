package user

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.jaldevex.install.data.LoginInfo
import com.jaldevex.install.ui.user.LoginActivity

/**
 * The logged-in user, kept in SharedPreferences so that a later start sees it. When logged out,
 * loginInfo is an empty user whose token is "", so requests that send it are refused.
 */
object UserSession {

    /**
     * Stored as one JSON string under this key in its own preferences file, so logout removes the
     * whole login at once.
     */
    private const val PREFS_NAME = "user_session"
    private const val KEY_LOGIN_INFO = "login_info"

    /**
     * A login older than this (from the reply's time, in milliseconds) has expired.
     */
    private const val EXPIRY_MILLIS = 30L * 24 * 60 * 60 * 1000

    /**
     * The logged-out state: with token "", isLoggedIn() is false.
     */
    private val EMPTY = LoginInfo(null, "", LoginInfo.UserInfo("", "", "", "", "", "", 0, false))
    private val gson = Gson()
    private var current: LoginInfo? = null

    val loginInfo: LoginInfo
        get() = current ?: EMPTY

    /**
     * Reads the stored login back.
     */
    fun init(context: Context) {
        // When nothing is stored, current stays null and loginInfo gives EMPTY.
        current = prefs(context).getString(KEY_LOGIN_INFO, null)?.let { gson.fromJson(it, LoginInfo::class.java) }
    }

    fun saveLoginInfo(context: Context, info: LoginInfo) {
        // A copy made by a screen (data class copy) starts with lastLogin 0: it keeps the login's time.
        if (info.lastLogin == 0L) info.lastLogin = current?.lastLogin ?: 0L
        current = info
        // current is set before the write, so reads in this run see the new login at once; apply()
        // writes to disk in the background.
        prefs(context).edit().putString(KEY_LOGIN_INFO, gson.toJson(info)).apply()
    }

    fun logout(context: Context) {
        current = null
        prefs(context).edit().remove(KEY_LOGIN_INFO).apply()
    }

    /**
     * Both are needed: a non-empty token and a login that has not expired.
     */
    fun isLoggedIn(): Boolean = loginInfo.token.isNotEmpty() && !isExpired()

    /**
     * False when logged out. EXPIRY_MILLIS is 30 days, 2,592,000,000 ms after lastLogin.
     */
    fun isExpired(): Boolean = current != null && System.currentTimeMillis() - loginInfo.lastLogin > EXPIRY_MILLIS

    /**
     * The login gate: true when logged in, otherwise opens the login screen and returns false.
     */
    fun isLoggedIn(context: Context): Boolean {
        if (isLoggedIn()) return true
        context.startActivity(Intent(context, LoginActivity::class.java))
        return false
    }

    /**
     * Login reply status 3: the server refused this account (its message has been shown), so no
     * session is kept and the login screen closes.
     */
    fun handleLoginStatus3(activity: Activity) {
        logout(activity)
        activity.finish()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
