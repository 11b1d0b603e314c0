/*
 * Robolectric tests of the main screen's home feed against the stub server. startApp is public and
 * top-level, so any test in the module can call it. It sets up a returning user with storage, then
 * waits until the late-init progress view is GONE, which marks the feed as shown. The tests check
 * the feed's sections, the banner, paged evaluations, a feed item's download button, the
 * daily-find pager and a scroll section's list, building each started screen from the intent its
 * parent's shadow recorded. Several end by checking that a screen's download listeners are removed
 * when it closes.
 */
package com.jaldevex.install.ui.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.detail.comment.HomeContainerFragment
import app.download2.DownloadManager
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.user.StubServerRule
import com.xiawaninstall.tool.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import testing.awaitMain
import testing.freeStorage
import testing.texts
import testing.awaitMainTicking
import testing.returningUser
import testing.downloadListenersOf

/**
 * Starts the app as a returning user would (the terms agreed to, all files access given, a
 * storage volume with room) and waits until the game tab's feed is shown.
 */
fun startApp(): MainActivity {
    ShadowEnvironment.addExternalDir("emulated")
    freeStorage()
    returningUser()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The progress view becoming GONE is the signal that late init has finished and the feed's
    // views hold server data.
    awaitMainTicking { activity.findViewById<View>(R.id.fl_late_init_progress).visibility == View.GONE }
    return activity
}

@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {

    @get:Rule
    val stub = StubServerRule()

    @Test
    fun theFeedShowsTheServersSectionsAndABannerTapOpensTheDetailPage() {
        val activity = startApp()
        // texts gathers all text under ll_body; containsAll ignores order and any extra texts, so
        // only these section titles and item names must be present.
        assertTrue(texts(activity.findViewById(R.id.ll_body)).containsAll(listOf(
            "游戏", "应用", "排行", "资讯", "在线玩", "模拟器", // the nav grid
            "《星海远征》新版本前瞻：全新玩法曝光", "《像素勇者》新版本前瞻：全新玩法曝光", // the news cards
            "主机移植", "赛博侦探", // a recommend line
            "排行榜", "方块消消乐", "末日求生", // the rank: podium and rows
            "海外精选", "小编推荐", // the scroll sections
            "热门精品", "塔防三国", // the score pager
            "新游上线", "龙之纪元", // the timeline
            "角色扮演", "休闲益智", "料理达人", // the lines by type
            "游戏评测", "迷宫探险家评测：值得一玩吗？", // the evaluations
        )))
        // The search box's hint is checked as a game name, 星海远征.
        assertEquals("星海远征", activity.findViewById<EditText>(R.id.et_search).hint.toString())

        // the banner's first page: the server's own banners come first
        val pager = activity.findViewById<ViewGroup>(R.id.bv_top).getChildAt(0) as ViewPager2
        // Moves the banner back to the nearest lower multiple of 5, for example 7 becomes 5,
        // treating its pages as a cycle of five. No animation is used, so the move takes effect at
        // once.
        pager.setCurrentItem(pager.currentItem - pager.currentItem % 5, false)
        // Idling the main looper runs the queued layout, so the view holder at currentItem is
        // bound before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        assertEquals("山海异闻录", page.findViewById<TextView>(R.id.tv_title).text.toString())
        page.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DetailPageActivity::class.java.name, started.intent.component!!.className)
        // The banner passes the game as a GameItemData "data" extra, here with id 1011.
        assertEquals("1011", started.intent.getParcelableExtra<GameItemData>("data")!!.id)

        // closed, the feed gets no more download events
        assertEquals(1, downloadListenersOf(HomeRecommendFragment::class.java))
        // Removing HomeContainerFragment with commitNow runs its teardown synchronously, so the
        // listener count can be checked on the next line.
        val feed = activity.supportFragmentManager.fragments.first { it is HomeContainerFragment }
        activity.supportFragmentManager.beginTransaction().remove(feed).commitNow()
        assertEquals(0, downloadListenersOf(HomeRecommendFragment::class.java))
    }

    @Test
    fun evaluationsLoadMoreAsTheListReachesItsEndUntilTheServerHasNoMore() {
        val activity = startApp()
        val list = activity.findViewById<RecyclerView>(R.id.rv_evaluation)
        assertEquals(5 + 1, list.adapter!!.itemCount) // a page and the footer
        // the last evaluation comes into view
        fun scrollToLast() = list.scrollToPosition(list.adapter!!.itemCount - 2)
        // itemCount minus 2 is the last evaluation, because the last position is the footer;
        // bringing it into view asks for the next page.
        scrollToLast()
        // The list grows from 5 to 10 and then to 13 evaluations: two full pages of five, then a
        // page of three.
        awaitMainTicking { list.adapter!!.itemCount == 10 + 1 }
        scrollToLast()
        awaitMainTicking { list.adapter!!.itemCount == 13 + 1 }
        scrollToLast()
        // After the third scroll the looper is idled, so the request for a fourth page runs;
        // scrolling to position 13 then shows the footer, which must report no more data.
        shadowOf(Looper.getMainLooper()).idle()
        list.scrollToPosition(13) // the footer
        awaitMainTicking { texts(list).contains("没有更多数据") }
    }

    @Test
    fun aFeedItemsDownloadButtonAddsATaskAndTheWidgetFollowsItsState() {
        val activity = startApp()
        awaitMain { DownloadManager.getInstance().ready.value == true }
        val button = activity.findViewById<View>(R.id.ic_first).findViewById<TextView>(R.id.tv_download)
        assertEquals("方块消消乐", activity.findViewById<View>(R.id.ic_first).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("下载", button.text.toString())

        button.performClick()
        // single() fails the test unless the tap added exactly one task, and that task must belong
        // to game 1005.
        assertEquals("1005", DownloadManager.getInstance().tasks.values.single().gameid)
        // The button follows the task to 安装 once the download is complete, and the download
        // counter reads 1.
        awaitMainTicking { button.text.toString() == "安装" }
        assertEquals("1", activity.findViewById<TextView>(R.id.tv_download_number).text.toString())
    }

    @Test
    fun dailyFindPagesThroughTheDaysGames() {
        val activity = startApp()
        activity.findViewById<View>(R.id.iv_daily_find).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val daily = Robolectric.buildActivity(DailyFindActivity::class.java, started.intent).setup().get()
        val pager = daily.findViewById<ViewPager2>(R.id.vp_detail)
        // Reads the title of the page currently shown by looking up the bound holder at
        // currentItem in the pager's inner RecyclerView.
        fun title() = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!
            .itemView.findViewById<TextView>(R.id.tv_title).text.toString()
        assertEquals("迷宫探险家", title())

        val nav = daily.findViewById<RecyclerView>(R.id.rv_nav)
        // The nav row has one icon for each of the five daily games.
        assertEquals(5, nav.adapter!!.itemCount)
        // the icons show side by side, the third among them without a scroll
        awaitMainTicking { nav.findViewHolderForAdapterPosition(2) != null }
        nav.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.iv_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the third icon must move the pager to index 2 and show that game's title.
        assertEquals(2, pager.currentItem)
        assertEquals("萌宠物语", title())
    }

    @Test
    fun dailyFindShowsEachPagesOwnStateAndInstallsAScannedGame() {
        val activity = startApp()
        val manager = DownloadManager.getInstance()
        awaitMain { manager.ready.value == true }
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        // Takes the second daily-find game from the cached home data and adds it as a download
        // task directly, without going through the UI.
        val second = HomeRepository.cachedHomeData!!.dailyFind!![1]
        manager.addTask(null, second.toDownloadData())
        // Waits for the task's downtype to reach 3 after adding it, then overwrites it with 4 by
        // hand.
        awaitMainTicking { manager.getTask(second.downloadUrl).downtype == 3 }
        manager.getTask(second.downloadUrl).downtype = 4 // scanned, as the install tab marks it

        activity.findViewById<View>(R.id.iv_daily_find).performClick()
        val controller = Robolectric.buildActivity(DailyFindActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup()
        val daily = controller.get()
        val pager = daily.findViewById<ViewPager2>(R.id.vp_detail)
        pager.currentItem = 1
        // Returns null until page 1 is bound, which is why the next line polls for it.
        fun button() = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.tv_download)
        awaitMainTicking { button() != null }
        assertEquals("安装", button()!!.text.toString())
        button()!!.performClick()
        var started: Intent? = null
        awaitMainTicking { shadowOf(daily).nextStartedActivityForResult?.also { started = it.intent } != null }
        // The install intent must point at 1019.apk, the file of the task added above.
        assertEquals("1019.apk", started!!.data!!.lastPathSegment)

        assertEquals(1, downloadListenersOf(DailyFindActivity::class.java))
        controller.pause().stop().destroy()
        assertEquals(0, downloadListenersOf(DailyFindActivity::class.java))
        // The task added by hand is removed through the same download URL it was looked up by.
        manager.removeTask(second.downloadUrl)
    }

    @Test
    fun aScrollSectionOpensItsListOfGames() {
        val activity = startApp()
        val preview = activity.findViewById<View>(R.id.ic_overseas).findViewById<View>(R.id.rsv_recommend_scroll_preview)
        awaitMainTicking { preview.hasOnClickListeners() } // its pictures are in
        preview.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val detail = Robolectric.buildActivity(RecommendScrollDetailActivity::class.java, started.intent).setup().get()
        assertEquals("海外精选", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        val list = detail.findViewById<RecyclerView>(R.id.rv_recommend_scroll_container)
        // The scroll section's list holds six games, with 极速狂飙 first; tapping that row's body
        // opens the detail page for game 1004.
        assertEquals(6, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("极速狂飙", row.findViewById<TextView>(R.id.tv_name).text.toString())

        row.findViewById<View>(R.id.cl_body).performClick()
        val game = shadowOf(detail).nextStartedActivityForResult
        assertEquals(DetailPageActivity::class.java.name, game.intent.component!!.className)
        assertEquals("1004", game.intent.getParcelableExtra<GameItemData>("data")!!.id)
    }
}
