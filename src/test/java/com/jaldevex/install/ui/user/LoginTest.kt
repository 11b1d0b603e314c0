/*
 * Runs the login, registration and password recovery screens against the stub server by filling
 * their fields and clicking their buttons. The login helper types both fields and clicks login
 * without waiting, so each test waits for its own outcome: the activity finishing, or a toast.
 * After a successful login, the token is checked in UserSession and in UserTokenManager, and
 * checked again after UserSession.init reads the stored session back.
 */
package com.jaldevex.install.ui.user

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.jaldevex.install.data.LoginInfo
import com.jaldevex.install.ui.user.alilogon.AppModifyPassActivity
import com.xiawaninstall.tool.R
import net.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import user.UserSession
import user.UserTokenManager

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val stub = StubServerRule()

    private fun login(username: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_username).setText(username)
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        activity.findViewById<TextView>(R.id.tv_login_button).performClick()
        return activity
    }

    @Test
    fun theRightPasswordLogsInAndKeepsTheToken() {
        val activity = login("tester", "123456")
        // Finishing is awaited first, because the result code is read only after the screen has
        // closed.
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val token = UserSession.loginInfo.token
        assertTrue(token.isNotEmpty())
        assertEquals(token, UserTokenManager.getInstance().token)
        // Initialising the session again from the application context must give back the same
        // token and nickname.
        UserSession.init(RuntimeEnvironment.getApplication()) // a later start reads it back
        assertEquals(token, UserSession.loginInfo.token)
        assertEquals("测试玩家", UserSession.loginInfo.userInfo.nickname)
        assertTrue(UserSession.isLoggedIn())
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val activity = login("tester", "wrong1")
        waitForToast("用户名或密码错误")
        // A failed login keeps the screen open, leaves no session and an empty token, and leaves
        // the button enabled so the user can try again.
        assertFalse(activity.isFinishing)
        assertFalse(UserSession.isLoggedIn())
        assertEquals("", UserSession.loginInfo.token)
        assertTrue(activity.findViewById<TextView>(R.id.tv_login_button).isEnabled)
    }

    @Test
    fun registerWithTheCodeSentToThePhone() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.tv_register).performClick()
        // The register link starts RegisterActivity; its intent is captured and used to build the
        // next screen.
        val intent = shadowOf(login).nextStartedActivity
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_phone).setText("13900000001")
        activity.findViewById<TextView>(R.id.tv_get_verification_code).performClick()
        waitForToast("验证码已发送")
        activity.findViewById<EditText>(R.id.et_verification_code).setText("1234")
        activity.findViewById<EditText>(R.id.et_password).setText("abc123")
        // The code request must succeed, which is awaited through its toast, before the form is
        // submitted.
        activity.findViewById<TextView>(R.id.tv_next_button).performClick()
        waitFor { activity.isFinishing }
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun registerRefusesAnotherPhoneThanTheCodes() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_phone).setText("13900000001")
        activity.findViewById<TextView>(R.id.tv_get_verification_code).performClick()
        waitForToast("验证码已发送")
        // The phone number is changed after the code was sent to the first number.
        activity.findViewById<EditText>(R.id.et_phone).setText("13900000002")
        activity.findViewById<EditText>(R.id.et_verification_code).setText("1234")
        activity.findViewById<EditText>(R.id.et_password).setText("abc123")
        activity.findViewById<TextView>(R.id.tv_next_button).performClick()
        // The refusal is asserted right after the click without waiting, so the screen must show
        // it synchronously.
        assertEquals("填写的手机号与发送验证码的手机号不符，请重新发送验证码", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aForgottenPasswordIsResetWithTheCodeSentToThePhone() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.tv_recover_password).performClick()
        val intent: Intent = shadowOf(login).nextStartedActivity
        // The recovery link's intent is checked by class name before it is used to build
        // AppModifyPassActivity.
        assertEquals(AppModifyPassActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(AppModifyPassActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.appUserName).setText("13800000000")
        activity.findViewById<TextView>(R.id.iv_actioncode).performClick()
        waitForToast("发送成功")
        activity.findViewById<EditText>(R.id.actionCode).setText("1234")
        activity.findViewById<EditText>(R.id.appPassword).setText("newpass1")
        activity.findViewById<TextView>(R.id.appLogin).performClick()
        waitFor { activity.isFinishing }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        // A direct login through ApiClient with the new password must return status 1, showing
        // that the server took the change.
        val relogin = ApiClient.request(mapOf("action" to "login", "username" to "tester", "passwd" to "newpass1"), LoginInfo::class.java)
        assertEquals(1, relogin.status)
    }
}
