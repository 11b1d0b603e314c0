/*
 * Starts PrivacyPolicyActivity under Robolectric with StubServerRule applied and checks its title.
 * It then polls with waitFor until the message view has text, since the text may be filled in
 * after setup() returns, and checks that it contains the expected sentence.
 */
package com.jaldevex.install.ui.user

import android.widget.TextView
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyTest {

    @get:Rule
    val stub = StubServerRule()

    @Test
    fun thePrivacyPolicyFromTheServerIsShown() {
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        assertEquals("隐私政策", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        val message = activity.findViewById<TextView>(R.id.tv_message)
        waitFor { message.text.isNotEmpty() }
        assertTrue(message.text.contains("本应用尊重并保护所有用户的个人隐私。"))
    }
}
