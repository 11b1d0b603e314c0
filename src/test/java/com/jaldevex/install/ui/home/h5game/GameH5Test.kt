/*
 * Covers the online-play screen, whose tabs fragment holds an H5 games list and a small-games
 * list. An H5 game must open its detail with type 0 and its id. The small-games filter popup must
 * narrow the list, and the next page must keep that filter. The small-games list must stop once an
 * empty page shows the no-more-data footer. The title helper scrolls a row into view and reads it,
 * so it can be used before a click on that row.
 */
package com.jaldevex.install.ui.home.h5game

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.galranex.GalraNexGameFragment
import app.galranex.H5GameTabsFragment
import app.galranex.H5OnlineGameFragment
import cn.droidlover.xrecyclerview.XRecyclerView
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
import testing.awaitMainTicking
import testing.clickText
import testing.texts

@RunWith(RobolectricTestRunner::class)
class GameH5Test {

    @get:Rule
    val stub = StubServerRule()

    /** The title shown in the list's row for data position i. */
    private fun title(list: XRecyclerView, i: Int): String {
        // Adapter positions count the header rows first, so data position i is shifted by
        // headerSize.
        val position = list.adapter!!.headerSize + i
        list.scrollToPosition(position)
        // The row's view holder exists only after the scroll has been laid out.
        awaitMainTicking { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString()
    }

    @Test
    fun anH5GameOpensItsDetailAndTheSmallGamesFilterHoldsOnTheNextPage() {
        val activity = Robolectric.buildActivity(GameH5Activity::class.java).setup().get()
        assertEquals("在线玩", activity.binding.includeTitle.tvTitle.text.toString())
        // single() fails when there are zero or several fragments of a type, so each tab must
        // exist exactly once.
        val tabs = activity.supportFragmentManager.fragments.filterIsInstance<H5GameTabsFragment>().single()
        val online = tabs.childFragmentManager.fragments.filterIsInstance<H5OnlineGameFragment>().single()
        val small = tabs.childFragmentManager.fragments.filterIsInstance<GalraNexGameFragment>().single()
        awaitMainTicking { online.isLateInitDone && small.isLateInitDone }

        // H5 games: the banner over the list, a game opens its detail page
        val games = activity.findViewById<XRecyclerView>(R.id.rv_h5_online)
        assertEquals("开心斗地主", title(games, 1)) // after the banner
        // The row was just brought into view by title(), so its view holder is there to click.
        games.findViewHolderForAdapterPosition(games.adapter!!.headerSize + 1)!!.itemView.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(H5DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(0, detail.getIntExtra("type", -1))
        assertEquals("301", detail.getStringExtra("id"))

        // small games: the filter narrows the list, and the next page keeps to it
        clickText(activity.findViewById(R.id.mi_navigator), "小游戏")
        assertEquals(1, activity.findViewById<ViewPager>(R.id.vp_main).currentItem)
        val smallGames = activity.findViewById<XRecyclerView>(R.id.rv_h5_small)
        assertEquals("愤怒的小鸟", title(smallGames, 1))
        activity.findViewById<View>(R.id.iv_filter).performClick()
        // The filter's popup is found through the application shadow, which records the latest
        // popup window shown.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        clickText(popup.contentView, "休闲")
        // Choosing 休闲 reloads from the first page, so its first title replaces the unfiltered one.
        awaitMainTicking { title(smallGames, 1) == "合成大西瓜" }
        assertEquals(10, smallGames.adapter!!.dataCount)

        smallGames.scrollBy(0, 100_000)
        awaitMainTicking { smallGames.adapter!!.dataCount > 10 }
        // Twelve shows the second page was asked for with the 休闲 filter still set.
        assertEquals(12, smallGames.adapter!!.dataCount) // the twelve 休闲 games, not the next page of all
        assertEquals("纸牌接龙", title(smallGames, 11))
    }

    @Test
    fun theSmallGamesListStopsAtItsEnd() {
        val activity = Robolectric.buildActivity(GameH5Activity::class.java).setup().get()
        val tabs = activity.supportFragmentManager.fragments.filterIsInstance<H5GameTabsFragment>().single()
        val small = tabs.childFragmentManager.fragments.filterIsInstance<GalraNexGameFragment>().single()
        awaitMainTicking { small.isLateInitDone }
        clickText(activity.findViewById(R.id.mi_navigator), "小游戏")
        // 21 games, 10 a page: the fourth page is empty
        val list = activity.findViewById<XRecyclerView>(R.id.rv_h5_small)
        // Each poll scrolls again, so the list pages on until the footer shows its no-more-data
        // text.
        awaitMainTicking {
            list.scrollBy(0, 100_000)
            texts(list).contains("没有更多数据")
        }
        // The empty fourth page adds nothing, leaving exactly the twenty-one games of three pages.
        assertEquals(21, list.adapter!!.dataCount)
    }
}
