/*
 * Drives AppBindPhoneActivity and AppUserInfoActivity under Robolectric with StubServerRule
 * applied. It checks what they leave in toasts, in activity results and in UserSession.loginInfo.
 * Each test first logs in with loginAs, then types into fields and clicks views by id.
 * bindPhoneScreen runs the whole bind flow, from asking for a code to submitting it. For player2
 * and 13900000002 that flow binds the number with result code 1; for tester and 13800000000 the
 * same clicks unbind it with result code 2.
 */
package com.jaldevex.install.ui.user.alilogon

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jaldevex.install.ui.user.StubServerRule
import com.jaldevex.install.ui.user.loginAs
import com.jaldevex.install.ui.user.waitFor
import com.jaldevex.install.ui.user.waitForToast
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import user.UserSession

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @get:Rule
    val stub = StubServerRule()

    /**
     * Enters the phone number and asks for a code, then waits for the code-sent toast before
     * typing code 1234 and submitting. It returns only once the screen has finished itself, so
     * callers can read the latest toast and the result code from the returned activity.
     */
    private fun bindPhoneScreen(phone: String): AppBindPhoneActivity {
        val activity = Robolectric.buildActivity(AppBindPhoneActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.appUserName).setText(phone)
        activity.findViewById<TextView>(R.id.iv_actioncode).performClick()
        waitForToast("验证码已发送")
        activity.findViewById<EditText>(R.id.actionCode).setText("1234")
        activity.findViewById<TextView>(R.id.appLogin).performClick()
        waitFor { activity.isFinishing }
        return activity
    }

    @Test
    fun bindAPhoneAndKeepItInTheSession() {
        loginAs("player2", "abcdef")
        val activity = bindPhoneScreen("13900000002")
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        // Result code 1 marks a bind here, against 2 for the unbind in unbindThePhone, and the
        // session's mobile takes the new number.
        assertEquals(1, shadowOf(activity).resultCode)
        assertEquals("13900000002", UserSession.loginInfo.userInfo.mobile)
    }

    @Test
    fun unbindThePhone() {
        loginAs("tester", "123456")
        val activity = bindPhoneScreen("13800000000")
        // For this account the screen's title already reads as the unbind screen, so the same
        // clicks as a bind clear the number instead.
        assertEquals("解绑手机号", activity.findViewById<TextView>(R.id.titleinfo).text.toString())
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, shadowOf(activity).resultCode)
        assertEquals("", UserSession.loginInfo.userInfo.mobile)
    }

    @Test
    fun editTheProfileAndSave() {
        loginAs("tester", "123456")
        val activity = Robolectric.buildActivity(AppUserInfoActivity::class.java).setup().get()
        val nickname = activity.findViewById<EditText>(R.id.iv_user_name2)
        assertEquals("测试玩家", nickname.text.toString())
        assertEquals("1995-06-15", activity.findViewById<TextView>(R.id.iv_user_date).text.toString())
        nickname.setText("新昵称")
        // Clicking radioremale must end as sex 2 in the session once the save is done, as checked
        // below.
        activity.findViewById<TextView>(R.id.radioremale).performClick()
        activity.findViewById<TextView>(R.id.save).performClick()
        waitForToast("资料修改成功")
        assertEquals("新昵称", UserSession.loginInfo.userInfo.nickname)
        assertEquals(2, UserSession.loginInfo.userInfo.sex)
    }

    @Test
    fun aRefusedRenameKeepsTheOldUsername() {
        loginAs("tester", "123456")
        val activity = Robolectric.buildActivity(AppUserInfoActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.iv_user_name).setText("player2") // taken
        activity.findViewById<TextView>(R.id.save).performClick()
        // Both toasts must have been shown: the save is reported as done, yet the rename to a
        // taken name is refused, and the session keeps username tester.
        waitFor { ShadowToast.showedToast("资料修改成功") && ShadowToast.showedToast("用户名已存在") }
        assertEquals("tester", UserSession.loginInfo.userInfo.username)
    }

    @Test
    fun theProfileShowsThePhoneJustBound() {
        loginAs("player2", "abcdef")
        val activity = Robolectric.buildActivity(AppUserInfoActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.iv_line_user_phone).performClick()
        // Tapping the phone row must start the bind screen for a result. The test runs that screen
        // on its own and feeds its result code back with receiveResult, since Robolectric does not
        // pass results between activities by itself.
        val bind = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AppBindPhoneActivity::class.java.name, bind.intent.component!!.className)
        val bound = bindPhoneScreen("13900000002")
        shadowOf(activity).receiveResult(bind.intent, shadowOf(bound).resultCode, null)
        assertEquals("13900000002", activity.findViewById<TextView>(R.id.iv_user_phone).text.toString())
    }
}
