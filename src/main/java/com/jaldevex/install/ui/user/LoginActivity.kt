/*
 * Sign-in screen that sends a signed username/password login request, stores the returned session
 * and offers registration, password recovery and Weibo authorization. onCreate binds the click
 * handlers. The login button calls login(), which disables every sign-in control, runs
 * ApiClient.request on Dispatchers.IO and then acts on the status code: 0 re-enables the controls,
 * 3 goes to UserSession, and otherwise non-null data is saved and the screen closes with
 * RESULT_OK. finish() clears AppManager state before the activity closes with a slide-out
 * animation.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.emulator.Md5Utils
import app.ui.base.ScopedActivity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.jaldevex.install.data.LoginInfo
import com.jaldevex.install.ui.user.alilogon.AppModifyPassActivity
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import net.ApiClient
import user.UserSession
import user.UserTokenManager
import x1.AppManager

class LoginActivity : ScopedActivity() {

    private val noOpValue by lazy { }

    /**
     * Built and registered with the SDK on first access, which only authorizeWeibo triggers, so
     * password logins never initialize the Weibo client.
     */
    private val weiboApi: IWBAPI by lazy {
        val weiboAuthorizeInfo = AuthInfo(
            this@LoginActivity,
            "YOUR_WEIBO_APP_KEY",
            "https://api.weibo.com/oauth2/default.html",
            ""
        )
        val api = WBAPIFactory.createWBAPI(this@LoginActivity)
        api.registerApp(applicationContext, weiboAuthorizeInfo)
        api
    }

    /**
     * Passed to ApiClient.request. LoginInfo is read with the adapter that a default Gson builds
     * for that type, registered explicitly on this builder.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(LoginInfo::class.java, Gson().getAdapter(object : TypeToken<LoginInfo>() {}))
        .create()

    /**
     * AppManager is cleared before super.finish(). The transition uses 0 for the enter animation,
     * so only the closing screen animates, sliding out to the right.
     */
    override fun finish() {
        AppManager.get().clearAll()
        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }


    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClicked(it) }
        findViewById<TextView>(R.id.tv_register).setOnClickListener { onRegisterClicked(it) }
        findViewById<TextView>(R.id.tv_recover_password).setOnClickListener { onRecoverPasswordClicked(it) }
        findViewById<TextView>(R.id.tv_login_button).setOnClickListener { onLoginClicked(it) }

        // Only records the application context and this activity's class in AppManager. No request
        // is made from this handler.
        val wxClickHandler: (View) -> Unit = {
            AppManager.get().setContext(applicationContext)
            AppManager.get().setMainClass(javaClass)
        }
        findViewById<ImageView>(R.id.iv_wx_login).setOnClickListener(wxClickHandler)
        findViewById<TextView>(R.id.tv_wx_login).setOnClickListener(wxClickHandler)

        val qqClickHandler: (View) -> Unit = { }
        findViewById<ImageView>(R.id.iv_qq_login).setOnClickListener(qqClickHandler)
        findViewById<TextView>(R.id.tv_qq_login).setOnClickListener(qqClickHandler)

        val wbClickHandler: (View) -> Unit = { authorizeWeibo() }
        findViewById<ImageView>(R.id.iv_wb_login).setOnClickListener(wbClickHandler)
        findViewById<TextView>(R.id.tv_wb_login).setOnClickListener(wbClickHandler)
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onRegisterClicked(view: View) {
        // Starts registration for a result under REQUEST_CODE_REGISTER, then slides the new screen
        // in from the right.
        startActivityForResult(
            Intent(this@LoginActivity, RegisterActivity::class.java),
            REQUEST_CODE_REGISTER
        )
        overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
    }

    private fun onRecoverPasswordClicked(view: View) {
        startActivity(Intent(this@LoginActivity, AppModifyPassActivity::class.java))
        overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
    }

    private fun onLoginClicked(view: View) {
        login(
            findViewById<EditText>(R.id.et_username).text.toString(),
            findViewById<EditText>(R.id.et_password).text.toString()
        )
        // login() returns at once because the request is launched in a coroutine, so this
        // transition runs before any response arrives.
        overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val REQUEST_CODE_REGISTER = 20000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        bindClickListeners()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * The login, QQ, WeChat and Weibo controls are toggled as one group, so no second sign-in can
     * start while a request is pending.
     */
    private fun setLoginButtonsEnabled(enabled: Boolean) {
        findViewById<TextView>(R.id.tv_login_button).isEnabled = enabled
        findViewById<TextView>(R.id.tv_qq_login).isEnabled = enabled
        findViewById<ImageView>(R.id.iv_qq_login).isEnabled = enabled
        findViewById<TextView>(R.id.tv_wx_login).isEnabled = enabled
        findViewById<ImageView>(R.id.iv_wx_login).isEnabled = enabled
        findViewById<TextView>(R.id.tv_wb_login).isEnabled = enabled
        findViewById<ImageView>(R.id.iv_wb_login).isEnabled = enabled
    }

    private fun login(username: String, password: String) {
        val params = HashMap<String, String>()
        // Timestamp in seconds (milliseconds with the last three digits cut off)
        val now = System.currentTimeMillis().toString()
        val time = now.substring(0, now.length - 3)
        // The digest covers username, time, password, source and action in this fixed order, with
        // dash separators and a trailing salt. The same values go into params below, so changing
        // one without the other makes the signature disagree with the fields.
        val signature = Md5Utils.md5(
            "username-$username-time-$time-passwd-$password-from-feedearn-action-loginYOUR_SIGNING_SALT"
        )
        params["action"] = "login"
        params["username"] = username
        params["passwd"] = password
        params["time"] = time
        params["from"] = "feedearn"
        // If md5 returns null, no request is sent and the controls stay enabled.
        signature?.let {
            params["signature"] = it
            setLoginButtonsEnabled(false)
            launch {
                // Taken before the request starts, so lastLogin records when the request began,
                // not when the reply arrived.
                val responseTime = System.currentTimeMillis()
                // The blocking request runs on the IO dispatcher. The code after await continues
                // in the launching coroutine's context, where it touches views.
                val response = async(Dispatchers.IO) {
                    ApiClient.request(params, LoginInfo::class.java, gson)
                }.await()
                response.data?.let { it.lastLogin = responseTime }
                // The server message is shown for every status, including success.
                Toast.makeText(this@LoginActivity, response.msg, Toast.LENGTH_LONG).show()
                // Status 0 is the only path that re-enables the controls so the user can retry.
                if (response.status == 0) {
                    setLoginButtonsEnabled(true)
                    return@launch
                }
                // Status 3 is handed to UserSession, and the controls remain disabled.
                if (response.status == 3) {
                    UserSession.handleLoginStatus3(this@LoginActivity)
                    return@launch
                }
                // For any other status, the token is set first, then the full login info is saved
                // and the caller receives RESULT_OK. If data is null here, the controls stay
                // disabled and the screen stays open.
                if (response.data != null) {
                    UserTokenManager.getInstance().token = response.data!!.token
                    UserSession.saveLoginInfo(this@LoginActivity, response.data!!)
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    private fun authorizeWeibo() {
        // Each outcome only shows a short toast. The token passed to onComplete is not stored or
        // used for a login request.
        weiboApi.authorize(object : WbAuthListener {
            override fun onError(error: UiError) {
                Toast.makeText(this@LoginActivity, "微博授权失败", Toast.LENGTH_SHORT).show()
            }

            override fun onCancel() {
                Toast.makeText(this@LoginActivity, "微博授权取消", Toast.LENGTH_SHORT).show()
            }

            override fun onComplete(info: Oauth2AccessToken) {
                Toast.makeText(this@LoginActivity, "微博授权成功", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
