/*
 * Robolectric tests of the game detail page, opened the way a deep link opens it, against the stub
 * server. open() builds the page through the stored controller and waits until both
 * LateInitFragment tabs report isLateInitDone, so later assertions see loaded data. Keeping the
 * controller lets a test later drive the page through pause, stop and destroy. The tests cover the
 * header, screenshots, gift packs, collecting, reserving, download-button states up to the install
 * intent, sharing and the comments tab. Server-side state is read back with InstallerApi, and
 * asynchronous results are awaited with awaitMainTicking.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.detail.comment.DetailPageDetailsFragment
import app.detail.comment.GiftPackKeyDialog
import app.detail.comment.InstallerApi
import app.download2.DownloadManager
import app.ui.base.LateInitFragment
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.ui.user.StubServerRule
import com.jaldevex.install.ui.user.loginAs
import com.jaldevex.install.ui.user.waitFor
import com.xiawaninstall.tool.R
import app.download.DownloadListener
import app.download.DownloadManager as DownloadEngine
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.freeStorage
import testing.awaitMainTicking
import testing.downloadListenersOf

@RunWith(RobolectricTestRunner::class)
class DetailPageTest {

    @get:Rule
    val stub = StubServerRule()

    /**
     * A getter, so the application is looked up on each use rather than once when the test object
     * is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Set only by open(); the test that destroys the page relies on open() having run first.
     */
    private lateinit var controller: ActivityController<DetailPageActivity>

    /** The detail page as a link opens it, once its two tabs have loaded. */
    private fun open(id: String): DetailPageActivity {
        // An ACTION_VIEW intent with an xwlink URI and an explicit class, so the page must read
        // the game id from the link's query rather than from a parcelable extra.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("xwlink://page/game?id=$id"))
            .setClass(app, DetailPageActivity::class.java)
        controller = Robolectric.buildActivity(DetailPageActivity::class.java, intent).setup()
        val activity = controller.get()
        // Keeps ticking the main looper until exactly two LateInitFragment tabs exist and each is
        // done; fewer tabs, or any tab still loading, keeps it polling.
        awaitMainTicking {
            activity.supportFragmentManager.fragments.filterIsInstance<LateInitFragment>()
                .let { tabs -> tabs.size == 2 && tabs.all { it.isLateInitDone } }
        }
        return activity
    }

    private fun DetailPageActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Asks the server with the fixed token "tok-tester". Below, type 1 checks a collected game and
     * type 2 a reservation; a data value of 1 counts as set.
     */
    private fun collected(type: Int, id: String) =
        InstallerApi.getCollectionStatus("tok-tester", type, id).data == 1

    @Test
    fun showsTheGamesInfoScreenshotsDescriptionGiftPacksAndRecommendLines() {
        val activity = open("1001")
        assertEquals("星海远征", activity.text(R.id.tv_name))
        assertEquals("角色扮演", activity.text(R.id.tv_type))
        assertEquals("1.21GB", activity.text(R.id.tv_size))
        val tags = activity.findViewById<LinearLayout>(R.id.ll_tags)
        // The tag texts are read child by child in layout order, so both their order and their
        // count are checked.
        assertEquals(listOf("二次元", "联机"), (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })
        assertEquals("下载 (1.21GB)", activity.text(R.id.tv_install))

        val screenshots = activity.findViewById<RecyclerView>(R.id.rv_screenshot)
        assertEquals(3, screenshots.adapter!!.itemCount)
        // The view holder at position 1 must be bound right after setup; tapping it must start
        // ShowScreenshotActivity.
        screenshots.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(ShowScreenshotActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        assertTrue(activity.text(R.id.tv_detailed_introduction).contains("开放世界冒险，自由探索广阔大陆"))

        val packs = activity.findViewById<LinearLayout>(R.id.ll_gift_pack_info)
        assertEquals(2, packs.childCount)
        assertEquals("星海远征新手礼包", packs.getChildAt(0).findViewById<TextView>(R.id.tv_gift_title).text.toString())
        assertEquals("已发放30%", packs.getChildAt(0).findViewById<TextView>(R.id.tv_gift_progress).text.toString())

        // a game of the 精品推荐 line opens its own detail page
        val recommend = activity.findViewById<View>(R.id.rl_recommend).findViewById<RecyclerView>(R.id.rv_recommend)
        // The name is read before the tap so it can be compared with the name in the GameItemData
        // "data" extra of the detail page that gets started.
        val first = recommend.findViewHolderForAdapterPosition(0)!!.itemView
        val name = first.findViewById<TextView>(R.id.tv_recommend_item_name).text.toString()
        first.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailPageActivity::class.java.name, started.component!!.className)
        assertEquals(name, started.getParcelableExtra<GameItemData>("data")!!.name)
    }

    @Test
    fun aGiftPackIsDrawnAfterLoginAndItsKeyShown() {
        val activity = open("1001")
        val receive = activity.findViewById<LinearLayout>(R.id.ll_gift_pack_info).getChildAt(0)
            .findViewById<TextView>(R.id.tv_gift_receive)
        // While logged out, the tap starts LoginActivity instead of drawing the pack. After
        // loginAs, the same view is tapped again and the draw goes through.
        receive.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        loginAs("tester", "123456")
        receive.performClick()
        // The key arrives asynchronously and is shown in a GiftPackKeyDialog, so the test waits
        // until that is the latest dialog before reading tv_key.
        awaitMainTicking { ShadowDialog.getLatestDialog() is GiftPackKeyDialog }
        assertEquals("XW3001-0031", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_key).text.toString())
    }

    @Test
    fun collectingNeedsLoginThenCollectsAndUncollects() {
        val activity = open("1001")
        val collect = activity.findViewById<ImageView>(R.id.iv_collection)
        // Reads the resource id the shadow drawable was created from, so the collected state is
        // checked through the on and off mipmaps.
        fun icon() = shadowOf(collect.drawable).createdFromResId
        collect.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        loginAs("tester", "123456")
        collect.performClick()
        awaitMainTicking { icon() == R.mipmap.ic_collection_on }
        // The icon alone is not enough: each toggle must also change the collection status the
        // server reports for type 1.
        assertTrue(collected(1, "1001"))
        collect.performClick()
        awaitMainTicking { icon() == R.mipmap.ic_collection_off }
        assertFalse(collected(1, "1001"))
    }

    @Test
    fun aGameWithoutDownloadIsReserved() {
        loginAs("tester", "123456")
        // Game 1022 has no download, so its button offers 预约. After the tap the button reads 已预约
        // and is disabled, and the server lists the game as collection type 2.
        val activity = open("1022")
        val button = activity.findViewById<TextView>(R.id.tv_install)
        assertEquals("预约", button.text.toString())
        button.performClick()
        awaitMainTicking { button.text.toString() == "已预约" }
        assertFalse(button.isEnabled)
        assertTrue(collected(2, "1022"))
    }

    @Test
    fun downloadPauseResumeThenInstall() {
        // Sets up free storage and install permission, then waits for the download manager's ready
        // flag before the page opens.
        freeStorage()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        awaitMainTicking { DownloadManager.getInstance().ready.value == true }
        val activity = open("1001")
        val button = activity.findViewById<TextView>(R.id.tv_install)

        button.performClick()
        assertTrue(button.text.startsWith("暂停"))
        assertEquals("1", activity.text(R.id.tv_download_number))
        // the network is slow: the download stays at its first bytes until the user has tapped
        val engine = DownloadEngine.getInstance()
        val reached = AtomicBoolean()
        val tapped = CountDownLatch(1)
        // onProgress blocks the download thread on the latch for up to ten seconds. This holds the
        // download at its first progress event, while reached tells the test the download has
        // started, so the pause tap lands mid-download.
        engine.addListener(stub.server.baseUrl() + "/down/1001.apk",
            object : DownloadListener {
                override fun onProgress(url: String, total: Long, downloaded: Long) {
                    reached.set(true)
                    tapped.await(10, TimeUnit.SECONDS)
                }
            })
        awaitMainTicking { reached.get() }
        button.performClick()
        // The latch is released only after the pause tap. Reversing these two lines could let the
        // download finish before the pause, and then 继续 would never appear.
        tapped.countDown()
        awaitMainTicking { button.text.startsWith("继续") }
        assertTrue(button.isEnabled)

        button.performClick()
        assertTrue(button.text.startsWith("暂停"))
        // After resuming, the text changing to 安装 means the download completed.
        awaitMainTicking { button.text.toString() == "安装" }

        button.performClick()
        var started: Intent? = null
        // The install intent may be recorded a little after the tap, so the poll captures it into
        // started; it must be ACTION_VIEW with the APK MIME type and point at 1001.apk.
        awaitMainTicking { shadowOf(activity).nextStartedActivityForResult?.also { started = it.intent } != null }
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        assertEquals("application/vnd.android.package-archive", started!!.type)
        assertEquals("1001.apk", started!!.data!!.lastPathSegment)
    }

    @Test
    fun sharingSendsTheGamesNameAndAddress() {
        val activity = open("1001")
        activity.findViewById<View>(R.id.iv_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared intent is wrapped in a chooser and carried in EXTRA_INTENT; its text must
        // begin with the game's name.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("名称：星海远征"))
    }

    @Test
    fun theCommentsTabListsCommentsThatAreLikedAndRepliedTo() {
        loginAs("tester", "123456")
        val activity = open("1001")
        // Switches to the comments tab by tapping the view whose text contains 评论 in the switch
        // bar.
        activity.findViewById<View>(R.id.mi_switch_details_comment).findViewWithText("评论")!!.performClick()
        val list = activity.findViewById<XRecyclerView>(R.id.xrv_comment)
        awaitMainTicking { list.findViewHolderForAdapterPosition(0) != null }
        // Calls queryLikeList before fetching the server list, then uses the server's first
        // comment as the expected first row.
        GameCommentData.queryLikeList()
        val newest = InstallerApi.getCommentList("1001", 1).data!!.list!!.first()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(newest.comment, row.findViewById<TextView>(R.id.tv_content).text.toString())

        row.findViewById<View>(R.id.iv_like).performClick()
        val likes = { list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_like_count).text.toString() }
        // The like must raise that row's count to the server's earlier likeCount plus one, for
        // example 3 becomes 4. The row is looked up again on each poll because the list may rebind
        // it.
        awaitMainTicking { likes() == (newest.likeCount + 1).toString() }

        row.findViewById<View>(R.id.iv_reply).performClick()
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<EditText>(R.id.et_reply).setText("同感")
        popup.contentView.findViewById<TextView>(R.id.tv_send).performClick()
        awaitMainTicking { !popup.isShowing }
        // the list reloads with the reply under the comment
        awaitMainTicking { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewWithText("同感") != null }
        assertEquals("同感", InstallerApi.getCommentList("1001", 1).data!!.list!!.first { it.id == newest.id }.replyList!!.last().comment)

        // on the comments tab the bottom bar writes a comment
        activity.findViewById<View>(R.id.rv_comment).performClick()
        val post = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PostCommentActivity::class.java.name, post.intent.component!!.className)
        // The bottom bar starts PostCommentActivity for result with the same request code 11001
        // that the comment test passes to its start helper.
        assertEquals(11001, post.requestCode)
    }

    @Test
    fun anEmptyCommentsTabStopsRefreshingWhenAPostedCommentIsNotListedYet() {
        loginAs("tester", "123456")
        // Game 1004 has an empty comments list. RESULT_OK is fed back without anything being
        // posted, so the reload finds the list still empty, and the refresh indicator must still
        // stop within 5000 ms.
        val activity = open("1004")
        activity.findViewById<View>(R.id.mi_switch_details_comment).findViewWithText("评论")!!.performClick()
        activity.findViewById<View>(R.id.rv_comment).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.srl_comment)
        assertTrue(refresh.isRefreshing)
        awaitMainTicking(5_000) { !refresh.isRefreshing }
    }

    @Test
    fun aClosedDetailPageGetsNoMoreDownloadEvents() {
        open("1001")
        val owners = listOf(DetailPageActivity::class.java, DetailPageDetailsFragment::class.java)
        // downloadListenersOf counts the download listeners registered per owner class: one each
        // for the activity and its details fragment while the page is open, none after destroy.
        assertEquals(listOf(1, 1), owners.map { downloadListenersOf(it) })
        controller.pause().stop().destroy()
        assertEquals(listOf(0, 0), owners.map { downloadListenersOf(it) })
    }

    /** The first view under this one whose text is or contains text. */
    private fun View.findViewWithText(text: String): View? {
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches text containing the string, ignoring
        // case; null is returned when nothing matches.
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull()
    }
}
