/*
 * Opens the H5 game detail through H5DetailActivity.start from a host screen, then builds it from
 * the intent the host recorded. A loaded detail must show its name, type, score, introduction and
 * two screenshots. Its start button must open the web screen on the game's play page. A detail
 * whose load fails must start nothing. A missing id must show 参数错误 and finish.
 */
package com.jaldevex.install.ui.home.h5game

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.ui.WebActivity
import com.jaldevex.install.ui.user.FeedbackActivity
import com.jaldevex.install.ui.user.StubServerRule
import com.jaldevex.install.ui.user.waitFor
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class H5DetailTest {

    @get:Rule
    val stub = StubServerRule()

    /**
     * A screen in the build to open the detail from: its callers, the H5 lists, join the build later.
     */
    private fun host() = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()

    @Test
    fun anH5GamesDetailIsShownAndStartsTheGame() {
        val host = host()
        // start only fires an intent from the host; the detail is built from that recorded intent
        // so it gets exactly start's extras.
        H5DetailActivity.start(host, 0, "302")
        val activity = Robolectric.buildActivity(H5DetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val name = activity.findViewById<TextView>(R.id.tv_name)
        // The detail loads after setup, and the name stays empty until it has arrived.
        waitFor { name.text.isNotEmpty() }
        assertEquals("欢乐麻将", name.text.toString())
        assertEquals("棋牌", activity.findViewById<TextView>(R.id.tv_type).text.toString())
        assertEquals("9.1分", activity.findViewById<TextView>(R.id.tv_score).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tv_introduction).text.startsWith("欢乐麻将"))
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rv_picture).adapter!!.itemCount)

        activity.findViewById<TextView>(R.id.tv_start).performClick()
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The play address is built from the stub's base URL and the game id.
        assertEquals(stub.server.baseUrl() + "/h5/play/302.html", shadowOf(web.findViewById<WebView>(R.id.wv_content)).lastLoadedUrl)
    }

    @Test
    fun startDoesNothingWhileTheDetailHasNotLoaded() {
        val host = host()
        H5DetailActivity.start(host, 0, "999")
        val activity = Robolectric.buildActivity(H5DetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // With id 999, the load ends in the retry view rather than the detail.
        waitFor { activity.findViewById<View>(R.id.tv_late_init_retry).visibility == View.VISIBLE }
        activity.findViewById<TextView>(R.id.tv_start).performClick()
        // Without loaded detail data the start button opens nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aDetailWithoutAnIdSaysTheParametersAreWrong() {
        // The intent carries a type but no id, and setup alone must end in the toast and
        // finishing.
        val intent = Intent(RuntimeEnvironment.getApplication(), H5DetailActivity::class.java).putExtra("type", 0)
        val activity = Robolectric.buildActivity(H5DetailActivity::class.java, intent).setup().get()
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
