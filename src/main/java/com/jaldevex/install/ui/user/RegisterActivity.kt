/*
 * Registers a user by phone number in two steps. First, sendCheckCode asks the server to send a
 * code to the phone entered. Then register submits the phone, password and code with an MD5
 * signature. Both network calls run on Dispatchers.IO inside coroutines launched from this
 * activity, and each server reply's msg is shown as a toast. The steps share
 * mVerificationCodePhone, which is set only after a code request returns a non-zero status. Until
 * then register refuses to run, and it rejects a phone field edited since. Each button is disabled
 * while its request is in flight.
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
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import net.ApiClient

class RegisterActivity : ScopedActivity() {
    /**
     * Holds the phone text from the last code request that returned a non-zero status, and stays
     * uninitialized until then.
     */
    private lateinit var mVerificationCodePhone: String // 获取验证码的手机号

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        bindViews()
    }

    /**
     * Plays the exit slide animation on every finish, both from the back button and after
     * registration succeeds.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    /**
     * 返回按钮被点击
     */
    fun onBackClicked(view: View?) {
        finish()
    }

    /**
     * 获取验证码按钮被点击
     */
    fun onGetCodeClicked(view: View?) {
        sendCheckCode()
    }

    /**
     * 注册按钮被点击
     */
    fun onNextClicked(view: View?) {
        register()
    }

    /**
     * 隐私政策被点击
     */
    fun onPrivacyClicked(view: View?) {
        startActivity(Intent(this, PrivacyPolicyActivity::class.java))
    }

    /**
     * 用戶協議按鈕被點擊
     */
    fun onAgreementClicked(view: View?) {
        startActivity(Intent(this, UserAgreementActivity::class.java))
    }

    /**
     * Must run after setContentView in onCreate so the ids resolve to views in the inflated
     * layout.
     */
    fun bindViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClicked(it) }
        findViewById<TextView>(R.id.tv_get_verification_code).setOnClickListener { onGetCodeClicked(it) }
        findViewById<TextView>(R.id.tv_next_button).setOnClickListener { onNextClicked(it) }
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener { onPrivacyClicked(it) }
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener { onAgreementClicked(it) }
    }

    fun register() {
        // Reading the lateinit field before any successful code request would throw, so this check
        // comes first.
        if (!this::mVerificationCodePhone.isInitialized) {
            Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show()
            return
        }

        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val password = findViewById<EditText>(R.id.et_password).text.toString()
        val verificationCode = findViewById<EditText>(R.id.et_verification_code).text.toString()

        // 验证获取验证码和注册时用到的手机号是否相同
        if (phone != mVerificationCodePhone) {
            Toast.makeText(this, "填写的手机号与发送验证码的手机号不符，请重新发送验证码", Toast.LENGTH_LONG).show()
            return
        }

        // 验证用户密码长度
        if (password.length < 6 || password.length > 20) {
            Toast.makeText(this, "密码长度需要在6-20位之间", Toast.LENGTH_LONG).show()
            return
        }

        // 注册按钮禁用
        findViewById<TextView>(R.id.tv_next_button).isEnabled = false

        // The button stays disabled until the server replies, and it is re-enabled only on a
        // status 0 reply, because any other status closes the activity.
        launch {
            val currentTime = System.currentTimeMillis()
            // The login request's form: seconds, the app's name and a signature over the fields.
            val time = (currentTime / 1000).toString()
            val params: MutableMap<String?, Any?> = HashMap<String?, Any?>()
            params["action"] = "register"
            params["phone"] = phone
            params["password"] = password
            params["code"] = verificationCode
            params["time"] = time
            params["from"] = "feedearn"
            // The signed string lists the same fields as params in a fixed order with a trailing
            // constant, so the two must change together; e.g. phone 12345678901 and time 1000
            // start it as "phone-12345678901-time-1000-password-".
            params["signature"] = Md5Utils.md5(
                "phone-$phone-time-$time-password-$password-code-$verificationCode-from-feedearn-action-registerYOUR_SIGNING_SALT"
            )
            // The coroutine suspends here while ApiClient.request runs on the IO dispatcher, and
            // msg is shown whatever the status.
            val result = async(Dispatchers.IO) { ApiClient.request(params, Any::class.java) }.await()
            Toast.makeText(this@RegisterActivity, result.msg, Toast.LENGTH_LONG).show()
            if (result.status == 0) {
                findViewById<TextView>(R.id.tv_next_button).isEnabled = true
                return@launch
            }
            // Any non-zero status counts as success here: the caller receives RESULT_OK and the
            // activity closes through the animated finish.
            setResult(RESULT_OK)
            finish()
        }
    }

    fun sendCheckCode() {
        // This is the live Editable, so the later toString calls read the field as it is when the
        // coroutine runs, not at the click.
        val phone = findViewById<EditText>(R.id.et_phone).text

        // 验证手机号是否正确
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }
        findViewById<TextView>(R.id.tv_get_verification_code).isEnabled = false

        launch {
            val data = async(Dispatchers.IO) {
                val params: MutableMap<String?, Any?> = HashMap<String?, Any?>()
                params["action"] = "register_sendcode"
                params["phone"] = phone.toString()
                ApiClient.request(
                    params,
                    Any::class.java
                )
            }
            val result = data.await()
            Toast.makeText(this@RegisterActivity, result.msg, Toast.LENGTH_LONG).show()
            // Re-enabled whatever the reply, so the user can ask for a new code.
            findViewById<TextView>(R.id.tv_get_verification_code).isEnabled = true
            // A non-zero status records the phone and unlocks register, while status 0 keeps any
            // phone recorded earlier.
            if (result.status != 0) {
                mVerificationCodePhone = phone.toString()
            }
        }
    }
}
