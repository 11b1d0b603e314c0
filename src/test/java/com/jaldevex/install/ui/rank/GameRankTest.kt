/*
 * Builds GameRankActivity against the stub server and navigates its nested fragments. The
 * activity's rankFragment holds RankTypeFragments told apart by their group argument, and each of
 * those holds RankDetailFragments told apart by their period argument. Tests wait for a detail
 * fragment's isLateInitDone before reading its podium or list. They also check the pages the tabs
 * select, check that closing the screen drops its download listeners, and take a row's download
 * button from a started download to opening the installer.
 */
package com.jaldevex.install.ui.rank

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.download2.DownloadManager
import app.rank.RankDetailFragment
import app.rank.RankTypeFragment
import app.ui.base.FragmentHostActivity
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.DetailPageActivity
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
import org.robolectric.shadows.ShadowActivity
import testing.awaitMain
import testing.awaitMainTicking
import testing.downloadListenersOf
import testing.clickText
import testing.freeStorage

@RunWith(RobolectricTestRunner::class)
class GameRankTest {

    @get:Rule
    val stub = StubServerRule()

    /**
     * first throws NoSuchElementException when no child fragment has the given group, so a test
     * fails here if that fragment does not exist yet.
     */
    private fun type(activity: GameRankActivity, group: String) = activity.rankFragment.childFragmentManager.fragments
        .filterIsInstance<RankTypeFragment>().first { it.requireArguments().getString("group") == group }

    private fun detail(type: RankTypeFragment, period: String) = type.childFragmentManager.fragments
        .filterIsInstance<RankDetailFragment>().first { it.requireArguments().getString("period") == period }

    /** The names on the podium, first to third. */
    private fun podium(detail: RankDetailFragment) = listOf(R.id.ic_first, R.id.ic_second, R.id.ic_third)
        .map { detail.requireView().findViewById<View>(it).findViewById<TextView>(R.id.tv_name).text.toString() }

    @Test
    fun ranksSwitchBetweenGamesAndAppsAndAllAndMonthAndARowOpensTheDetailPage() {
        val activity = Robolectric.buildActivity(GameRankActivity::class.java).setup().get()
        assertEquals("排行榜", activity.binding.includeTitle.tvTitle.text.toString())
        val games = type(activity, "game")
        // Each detail fragment is awaited through isLateInitDone before its podium or rows are
        // read.
        awaitMainTicking { detail(games, "all").isLateInitDone }
        val periods = games.requireView().findViewById<ViewPager>(R.id.vp_detail)
        assertEquals(0, periods.currentItem) // 总榜, downloads of all time
        assertEquals(listOf("方块消消乐", "星海远征", "极速狂飙"), podium(detail(games, "all")))

        // The period tab moves the pager at once, which is asserted without waiting, while the
        // month fragment's content still has to be awaited.
        games.requireView().findViewById<View>(R.id.tv_month).performClick()
        assertEquals(1, periods.currentItem)
        awaitMainTicking { detail(games, "month").isLateInitDone }
        assertEquals(listOf("方块消消乐", "赛博侦探", "足球经理"), podium(detail(games, "month")))
        games.requireView().findViewById<View>(R.id.tv_all).performClick()
        assertEquals(0, periods.currentItem)

        // Selecting the apps tab moves the outer pager to page 1, where the soft group's fragment
        // is found.
        clickText(activity.findViewById(R.id.mi_navigator), "软件排行榜")
        assertEquals(1, activity.findViewById<ViewPager>(R.id.vp_main).currentItem)
        val apps = type(activity, "soft")
        awaitMainTicking { detail(apps, "all").isLateInitDone }
        assertEquals(listOf("文件管家", "音乐盒子", "视频剪辑助手"), podium(detail(apps, "all")))

        // the list goes on from the fourth
        val list = detail(games, "all").requireView().findViewById<XRecyclerView>(R.id.rv_rank)
        // Adapter position 1 holds the first row after the podium, ranked 4. The games list is
        // read through the fragment reference found before switching to apps.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("4", row.findViewById<TextView>(R.id.tv_rank).text.toString())
        assertEquals("末日求生", row.findViewById<TextView>(R.id.tv_game_name).text.toString())
        row.findViewById<View>(R.id.ll_game_info).performClick()
        // The detail page receives the row's game as parcelable data, together with this screen's
        // own channel.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(DetailPageActivity::class.java.name, opened.component!!.className)
        assertEquals("末日求生", opened.getParcelableExtra<GameItemData>("data")!!.name)
        assertEquals("排行榜", opened.getStringExtra("channel"))
    }

    @Test
    fun aClosedRankScreenNoLongerListensToDownloads() {
        val controller = Robolectric.buildActivity(GameRankActivity::class.java).setup()
        awaitMainTicking { detail(type(controller.get(), "game"), "all").isLateInitDone }
        // the title bar's task count and the ranks' download buttons
        val owners = listOf(FragmentHostActivity::class.java, RankDetailFragment::class.java)
        // Both owners must hold at least one listener while the screen is open, or the zero counts
        // after destroy would prove nothing.
        assertTrue(owners.all { downloadListenersOf(it) > 0 })
        // The full pause, stop and destroy sequence runs the same lifecycle callbacks as a user
        // leaving the screen.
        controller.pause().stop().destroy()
        assertEquals(listOf(0, 0), owners.map { downloadListenersOf(it) })
    }

    @Test
    fun aRowLabelledInstallStartsTheInstall() {
        freeStorage()
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        val manager = DownloadManager.getInstance()
        awaitMainTicking { manager.ready.value == true }
        // Reads each of the two activities the same way: it waits for that activity's games/all
        // fragment and returns the download button at adapter position 1, the fourth-ranked game.
        fun fourth(activity: GameRankActivity): TextView {
            val games = type(activity, "game")
            awaitMainTicking { detail(games, "all").isLateInitDone }
            val list = detail(games, "all").requireView().findViewById<XRecyclerView>(R.id.rv_rank)
            return list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.tv_game_download)
        }
        fourth(Robolectric.buildActivity(GameRankActivity::class.java).setup().get()).performClick()
        // single() also fails if any other task exists, so this relies on the manager starting
        // with no tasks.
        val task = manager.allTasks.single()
        awaitMain { task.downtype == 3 }
        task.downtype = 4 // as the downloads page leaves it once it has opened the installer

        // A new activity binds its rows from the task's changed state, so its button shows the
        // install label.
        val activity = Robolectric.buildActivity(GameRankActivity::class.java).setup().get()
        val button = fourth(activity)
        assertEquals("安装", button.text.toString())
        button.performClick()
        var started: ShadowActivity.IntentForResult? = null
        awaitMain { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }
        // The install request is an activity started for a result, with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", started!!.intent.type)
        // The task is removed so that the manager keeps no leftover task for later tests.
        manager.removeTask(task.downurl)
    }
}
