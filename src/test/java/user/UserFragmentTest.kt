/*
 * Tests the user tab of MainActivity under Robolectric with StubServerRule applied. It checks that
 * each row starts its own screen and that the shown name follows login and logout. userTab opens
 * MainActivity as a returning user, clicks the fourth navigation item and waits for that tab's
 * view. Screens started for a result are not run: the test does what they would do, loginAs or
 * UserSession.logout, then hands MainActivity the result with receiveResult and reads tv_username.
 */
package user

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.user.AboutActivity
import com.jaldevex.install.ui.user.FeedbackActivity
import com.jaldevex.install.ui.user.GameUninstallActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.ui.user.MyCollectionActivity
import com.jaldevex.install.ui.user.MyEmulatorActivity
import com.jaldevex.install.ui.user.MyGiftPackActivity
import com.jaldevex.install.ui.user.MySubscribeActivity
import com.jaldevex.install.ui.user.PrivacyPolicyActivity
import com.jaldevex.install.ui.user.StubServerRule
import com.jaldevex.install.ui.user.UserAgreementActivity
import com.jaldevex.install.ui.user.alilogon.AppUserInfoActivity
import com.jaldevex.install.ui.user.loginAs
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import testing.awaitMain

/** The user tab (tab 4) of the main screen. */
@RunWith(RobolectricTestRunner::class)
class UserFragmentTest {

    @get:Rule
    val server = StubServerRule()

    /**
     * A getter, so each use reads the application Robolectric made for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The main screen of a returning user, on the user tab. */
    private fun userTab(): MainActivity {
        // Stores the same flag as testing.returningUser, the privacy terms agreed to. commit
        // writes it at once, before MainActivity is built.
        app.getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE).edit().putBoolean("SP_PRIVACY_KEY", true).commit()
        // Adds an external storage directory, so the host appears to have a storage volume, as in
        // PermissionGuideDialogTest.
        ShadowEnvironment.addExternalDir("emulated")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_navigation_4).performClick()
        // Waiting for fragments[4] to have a view makes sure the tab's layout exists before tests
        // look up its views by id.
        awaitMain { activity.fragments[4]?.view != null }
        return activity
    }

    /**
     * Reads the shown name: 点击登录 when logged out, and the nickname 测试玩家 for tester.
     */
    private fun Activity.name() = findViewById<TextView>(R.id.tv_username).text.toString()

    @Test
    fun eachRowOpensItsScreen() {
        val activity = userTab()
        val rows = mapOf(
            R.id.tv_collection to MyCollectionActivity::class.java,
            R.id.tv_emulator to MyEmulatorActivity::class.java,
            R.id.tv_gift to MyGiftPackActivity::class.java,
            R.id.tv_subscribe to MySubscribeActivity::class.java,
            R.id.ll_download_manage to DownloadTasksActivity::class.java,
            R.id.ll_uninstall to GameUninstallActivity::class.java,
            R.id.ll_feedback to FeedbackActivity::class.java,
            R.id.ll_about to AboutActivity::class.java,
            R.id.ll_privacy_policy to PrivacyPolicyActivity::class.java,
            R.id.ll_user_agreement to UserAgreementActivity::class.java,
        )
        // Each click must start exactly the mapped screen. nextStartedActivity also takes the
        // intent off Robolectric's queue, so each row is checked against its own start.
        for ((row, screen) in rows) {
            activity.findViewById<View>(row).performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun loggedOutTheAvatarOpensLoginAndTheUserShowsAfterIt() {
        val activity = userTab()
        assertEquals("点击登录", activity.name())

        activity.findViewById<View>(R.id.iv_user).performClick()
        // The avatar must start LoginActivity for a result; that screen is not run, so the login
        // is done with loginAs before the result is delivered.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        loginAs("tester", "123456")
        // After RESULT_OK the tab must show the session's new user, tester's nickname.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null)
        assertEquals("测试玩家", activity.name())
    }

    @Test
    fun loggedInTheNameOpensTheProfileAndALogoutThereShowsAfterIt() {
        loginAs("tester", "123456")
        val activity = userTab()
        assertEquals("测试玩家", activity.name())

        activity.findViewById<View>(R.id.tv_username).performClick()
        val profile = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AppUserInfoActivity::class.java.name, profile.intent.component!!.className)
        UserSession.logout(app) // what the profile's logout does
        // With the session logged out, the profile's RESULT_OK must bring the name back to 点击登录.
        shadowOf(activity).receiveResult(profile.intent, Activity.RESULT_OK, null)
        assertEquals("点击登录", activity.name())
    }
}
