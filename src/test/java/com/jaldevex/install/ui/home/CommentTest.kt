/*
 * Robolectric tests of the game comment screens against the stub server: a comment's detail with
 * likes and replies, posting a new comment, and the logged-out path through login. Tests log in
 * with loginAs where needed and start screens from a FeedbackActivity host. Each started activity
 * is built from the intent recorded on the host's shadow. Results are checked in the views and
 * again by fetching the comment list through InstallerApi, which shows that a like, reply or post
 * reached the server's data. Asynchronous updates are awaited with waitFor.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.detail.comment.InstallerApi
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.user.FeedbackActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.ui.user.StubServerRule
import com.jaldevex.install.ui.user.loginAs
import com.jaldevex.install.ui.user.waitFor
import com.xiawaninstall.tool.R
import db.CommentLikeDao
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

@RunWith(RobolectricTestRunner::class)
class CommentTest {

    @get:Rule
    val stub = StubServerRule()

    /**
     * Only the id 1001 and the name matter to these tests; the other constructor arguments are
     * empty, zero or null.
     */
    private val game = GameItemData("1001", "", "星海远征", null, 0, null, null, null)

    /**
     * A screen in the build to start the comment screens from: their own caller, the detail page,
     * joins the build later.
     */
    private fun host() = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()

    /**
     * Fetches page 1 of game 1001's comments. The !! operators make the test fail outright if the
     * response has no data or no list.
     */
    private fun comments(): List<GameCommentData> {
        GameCommentData.queryLikeList() // as the comment tab does before it asks
        return InstallerApi.getCommentList("1001", 1).data!!.list!!
    }

    @Test
    fun aCommentsDetailIsLikedAndRepliedTo() {
        loginAs("tester", "123456")
        val host = host()
        // CommentDetailActivity.start takes a Fragment, so a view-less Fragment is attached to the
        // host. commitNow attaches it synchronously, and the start is then recorded as a
        // for-result start on the host's shadow.
        val fragment = Fragment()
        host.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        // Comment 7001 is picked by id from the server list, so the test does not depend on its
        // position; 12000 is the request code passed along.
        CommentDetailActivity.start(fragment, game, comments().first { it.id == "7001" }, 12000)
        val started = shadowOf(host).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(CommentDetailActivity::class.java, started.intent).setup().get()
        assertEquals("画面很棒，玩了一下午停不下来", activity.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(5, activity.findViewById<LinearLayout>(R.id.ll_reply_preview).childCount) // a divider, four replies
        activity.findViewById<TextView>(R.id.tv_see_more).performClick()
        assertEquals(5, activity.findViewById<LinearLayout>(R.id.ll_reply_preview).childCount) // shown afresh, not again

        activity.findViewById<ImageView>(R.id.iv_like).performClick()
        val likes = activity.findViewById<TextView>(R.id.tv_like_count)
        // The like is sent asynchronously, so the test waits for the count to read 1 and then
        // requires a matching record in the local CommentLikeDao under both game id and comment
        // id.
        waitFor { likes.text.toString() == "1" }
        assertTrue(CommentLikeDao.getInstance().queryAll().any { it.gameId == "1001" && it.commentId == "7001" })

        activity.findViewById<ImageView>(R.id.iv_reply).performClick()
        // The reply box is a PopupWindow, not a view of the activity, so the test reaches it
        // through the application shadow's latest popup.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<EditText>(R.id.et_reply).setText("一起组队吧")
        popup.contentView.findViewById<TextView>(R.id.tv_send).performClick()
        // The popup closing marks the end of the send. The screen must then have set RESULT_OK,
        // and the server's reply list for 7001 must end with the new text.
        waitFor { !popup.isShowing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("一起组队吧", comments().first { it.id == "7001" }.replyList!!.last().comment)
    }

    @Test
    fun aPostedCommentComesFirstInTheList() {
        loginAs("tester", "123456")
        val host = host()
        // 11001 is the request code; the host's shadow records this start as a for-result start.
        PostCommentActivity.start(host, "1001", "星海远征", 11001)
        val started = shadowOf(host).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(PostCommentActivity::class.java, started.intent).setup().get()
        activity.findViewById<EditText>(R.id.et_content).setText("剧情很有意思")
        activity.findViewById<TextView>(R.id.tv_post).performClick()
        // Posting finishes the screen, so the test waits for isFinishing. A successful post must
        // have set RESULT_OK and put the new comment at the head of page 1.
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("剧情很有意思", comments().first().comment)
    }

    @Test
    fun postingLoggedOutGoesToLoginAndClosesWhenItIsLeft() {
        val host = host()
        PostCommentActivity.start(host, "1001", "星海远征", 11001)
        // With no login, creating the screen starts LoginActivity for result with request code
        // 10000 and does not finish yet. Only a RESULT_CANCELED delivered back from login closes
        // the screen.
        val activity = Robolectric.buildActivity(PostCommentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        assertEquals(10000, login.requestCode)
        assertFalse(activity.isFinishing)
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
    }
}
