/*
 * Opens the about screen against the stub server. The current version is shown at once, but the
 * newest version arrives from the server, so the test waits for that text before checking it and
 * the update button.
 */
package com.jaldevex.install.ui.user

import android.view.View
import android.widget.TextView
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    @get:Rule
    val stub = StubServerRule()

    @Test
    fun aboutShowsThisVersionAndTheNewerOneOnOffer() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("当前版本：v2.9.1", activity.findViewById<TextView>(R.id.tv_current_version).text.toString())
        val newest = activity.findViewById<TextView>(R.id.tv_newest_version)
        waitFor { newest.text.isNotEmpty() }
        assertEquals("最新版本：v2.9.2", newest.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.tv_update_button).visibility)
    }
}
