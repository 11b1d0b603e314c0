/*
 * Checks the game, app and news home screens against the stub server's data, and the download
 * badge in their title bar. Each home page hosts child list fragments told apart by their "type"
 * argument. Two helpers find a list by that type and read the item names from its adapter. Tests
 * wait on isLateInitDone before reading a page, because lists fill after setup returns. Paging is
 * checked by scrolling far past the end and waiting for the second page of ten.
 */
package com.jaldevex.install.ui.home

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.adapter.GameListAdapter
import app.base.BaseRecyclerAdapter
import app.detail.comment.GameHomeFragment
import app.detail.comment.HomeGameListFragment
import app.download2.DownloadManager
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.NewsListItemData
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.user.StubServerRule
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import testing.awaitMainTicking
import testing.freeStorage
import testing.clickText
import testing.texts
import testing.downloadListenersOf

/**
 * The pages the feed links to under their title bar: game and app home, news, and the title bar's
 * download badge.
 */
@RunWith(RobolectricTestRunner::class)
class HomePagesTest {

    @get:Rule
    val stub = StubServerRule()

    /**
     * first throws when no child list has the given type, so a missing tab fails here rather than
     * as a null later.
     */
    private fun list(page: GameHomeFragment, type: String) = page.childFragmentManager.fragments
        .filterIsInstance<HomeGameListFragment>().first { it.requireArguments().getString("type") == type }

    /**
     * Reads names from the GameListAdapter behind the list's wrapper: data order, independent of
     * which rows are laid out.
     */
    private fun names(list: HomeGameListFragment) =
        (list.mBinding.rvList.adapter!!.adapter as GameListAdapter).items.map { it.name }

    @Test
    fun aNavItemOnTheFeedOpensItsPage() {
        val main = startApp()
        val nav = main.findViewById<ViewGroup>(R.id.ll_navigation)
        // The feed's nav items arrive after startup, so clicking before they show would find
        // nothing.
        awaitMainTicking { "应用" in texts(nav) }

        clickText(nav, "应用")
        // The nav item sends a view link rather than an explicit screen. Resolving the link
        // through the package manager proves the manifest maps it to HomeApplicationActivity. The
        // same intent then builds that screen.
        val link = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("xwlink://page/app", link.dataString)
        val page = main.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(HomeApplicationActivity::class.java.name, page.name)
        val opened = Robolectric.buildActivity(HomeApplicationActivity::class.java, link).setup().get()
        assertEquals("应用", opened.binding.includeTitle.tvTitle.text.toString())
    }

    @Test
    fun gameHomeShowsTheBannerSwitchesListsAndLoadsMore() {
        val activity = Robolectric.buildActivity(HomeGameActivity::class.java).setup().get()
        val page = activity.gameFragment
        awaitMainTicking { page.isLateInitDone && list(page, "hot").isLateInitDone && list(page, "new").isLateInitDone }
        assertTrue("星海远征" in texts(activity.findViewById(R.id.bv_top)))
        // Tab order is pro, new, hot, so clicking 最热 moves the pager to page 2.
        assertEquals(listOf("推荐", "最新", "最热"), texts(activity.findViewById(R.id.mi_game_navigator)))
        assertEquals("星海远征", names(list(page, "pro"))[0])

        clickText(activity.findViewById(R.id.mi_game_navigator), "最热")
        val pager = activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_game)
        assertEquals(2, pager.currentItem)
        assertEquals("方块消消乐", names(list(page, "hot"))[0])

        clickText(activity.findViewById(R.id.mi_game_navigator), "最新")
        val newest = list(page, "new")
        // Ten is one page. The scroll to the end must bring the list to twenty, and index 10 is
        // the first item of the second page.
        assertEquals(10, names(newest).size)
        newest.mBinding.rvList.scrollBy(0, 100_000)
        awaitMainTicking { names(newest).size == 20 }
        assertEquals("山海异闻录", names(newest)[10]) // the eleventh newest
    }

    @Test
    fun gameHomeLeavesNoListenerWhenClosedAndComesBackAfterTheProcessWasKilled() {
        val controller = Robolectric.buildActivity(HomeGameActivity::class.java).setup()
        val page = controller.get().gameFragment
        // All three child lists must have finished, so each has had the chance to register its
        // listener before the count.
        awaitMainTicking { page.isLateInitDone && page.mFragments.all { it.isLateInitDone } }
        // One listener per child list fragment.
        assertEquals(3, downloadListenersOf(HomeGameListFragment::class.java))
        // State is saved while the screen is still open, so it can seed the second build below.
        val saved = Bundle().also { controller.saveInstanceState(it) }
        controller.pause().stop().destroy()
        assertEquals(0, downloadListenersOf(HomeGameListFragment::class.java))

        // the saved state comes back from a parcel, as after the process was killed
        val parcel = Parcel.obtain().apply { writeBundle(saved); setDataPosition(0) }
        // The restored bundle is passed to setup as saved state, so the fragment manager
        // re-creates the child fragments from it. The check on the pro list shows that a
        // re-created list still loads its data.
        val again = Robolectric.buildActivity(HomeGameActivity::class.java).setup(parcel.readBundle(javaClass.classLoader))
        awaitMainTicking { again.get().gameFragment.isLateInitDone && list(again.get().gameFragment, "pro").isLateInitDone }
        assertEquals("星海远征", names(list(again.get().gameFragment, "pro"))[0])
    }

    @Test
    fun appHomeShowsTheAppsBannerAndLists() {
        val activity = Robolectric.buildActivity(HomeApplicationActivity::class.java).setup().get()
        val page = activity.applicationFragment
        awaitMainTicking { page.isLateInitDone && list(page, "new").isLateInitDone }
        assertEquals("应用", activity.binding.includeTitle.tvTitle.text.toString())
        assertTrue("视频剪辑助手" in texts(activity.findViewById(R.id.bv_top)))
        assertEquals(listOf("文件管家", "音乐盒子"), names(list(page, "pro")).take(2))

        clickText(activity.findViewById(R.id.mi_game_navigator), "最新")
        // On the app page, 最新 is tab 1, as on the game page.
        assertEquals(1, activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_game).currentItem)
        assertEquals(listOf("文件管家", "极简相机"), names(list(page, "new")).take(2))
    }

    @Test
    fun newsLoadsMoreAfterTheLastItemAndAnItemOpensItsArticle() {
        val activity = Robolectric.buildActivity(HomeNewsActivity::class.java).setup().get()
        val list = activity.findViewById<XRecyclerView>(R.id.rv_news)
        // dataCount leaves out header and footer rows, so ten means one page of news.
        awaitMainTicking { list.adapter?.dataCount == 10 }
        assertEquals("资讯", activity.binding.includeTitle.tvTitle.text.toString())
        assertTrue("《幻境之城》新版本前瞻：全新玩法曝光" in texts(list)) // the banner over the list

        list.scrollBy(0, 100_000)
        awaitMainTicking { list.adapter!!.dataCount == 20 }
        @Suppress("UNCHECKED_CAST")
        val items = (list.adapter!!.adapter as BaseRecyclerAdapter<NewsListItemData, *>).items
        // Index 10 is the first item of the second page. Twenty distinct ids show the second page
        // repeats nothing from the first.
        assertEquals("《山海异闻录》新版本前瞻：全新玩法曝光", items[10].title) // the page after the tenth
        assertEquals(20, items.map { it.id }.distinct().size)

        // Adapter positions include the header rows, so data index 19 sits at headerSize + 19.
        list.scrollToPosition(list.adapter!!.headerSize + 19)
        awaitMainTicking { list.findViewHolderForAdapterPosition(list.adapter!!.headerSize + 19) != null }
        list.findViewHolderForAdapterPosition(list.adapter!!.headerSize + 19)!!.itemView.performClick()
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(NewsWebActivity::class.java.name, article.component!!.className)
        // The article link is built from the item's sid, not its id.
        assertTrue(article.getStringExtra("url")!!.endsWith("id=" + items[19].sid))
    }

    @Test
    fun theTitleBarsBadgeFollowsADownloadAddedAndFinished() {
        // Storage is freed and the manager must be ready before the download button adds a task.
        freeStorage()
        val manager = DownloadManager.getInstance()
        awaitMainTicking { manager.ready.value == true }
        val activity = Robolectric.buildActivity(HomeGameActivity::class.java).setup().get()
        val badge = activity.binding.includeTitle.tvDownloadNumber
        awaitMainTicking { activity.gameFragment.isLateInitDone && list(activity.gameFragment, "pro").isLateInitDone }
        val first = list(activity.gameFragment, "pro")
        // With no tasks, the badge is hidden.
        assertEquals(View.GONE, badge.visibility)

        // the first game's download button
        val row = first.mBinding.rvList.findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.tv_game_download).performClick()
        awaitMainTicking { badge.visibility == View.VISIBLE }
        assertEquals("1", badge.text.toString())

        val url = (first.mBinding.rvList.adapter!!.adapter as GameListAdapter).items[0].downloadUrl!!
        // The badge keeps counting the task after it reaches downtype 3 and the row's button shows
        // 安装.
        awaitMainTicking { manager.getTask(url).downtype == 3 }
        awaitMainTicking { row.findViewById<TextView>(R.id.tv_game_download).text.toString() == "安装" }
        assertEquals("1", badge.text.toString()) // a finished task stays in the list until removed

        // Only removing the task from the manager hides the badge again.
        manager.removeTask(url)
        awaitMainTicking { badge.visibility == View.GONE }
    }
}
