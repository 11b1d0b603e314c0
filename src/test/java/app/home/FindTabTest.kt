/*
 * Drives the find tab of MainActivity against the stub server: filtering by the category popup,
 * loading pages by scrolling, and dropping download listeners when the activity is destroyed.
 * openFindTab clicks the tab and polls until the list inside HomeFragment's first child fragment
 * has bound rows. names reads the titles only of rows that currently have view holders, so it sees
 * laid-out items and not the whole adapter.
 */
package app.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FindGameAdapter
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import com.jaldevex.install.ui.MainActivity
import testing.awaitMainTicking
import testing.downloadListenersOf
import com.jaldevex.install.ui.home.startApp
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
import testing.returningUser

@RunWith(RobolectricTestRunner::class)
class FindTabTest {

    @get:Rule
    val stub = StubServerRule()

    /** Opens the find tab and waits for its first list. */
    private fun openFindTab(activity: MainActivity): RecyclerView {
        activity.findViewById<View>(R.id.tv_navigation_1).performClick()
        var list: RecyclerView? = null
        // Polls until the list exists and has bound rows, because the fragment, its child and
        // their data arrive asynchronously.
        awaitMainTicking {
            val tab = activity.supportFragmentManager.fragments.firstOrNull { it is HomeFragment }
            // The list lives in the tab's first child fragment, not in HomeFragment itself.
            list = tab?.childFragmentManager?.fragments?.firstOrNull()?.view?.findViewById(R.id.rv_list)
            list?.let { names(it).isNotEmpty() } == true
        }
        return list!!
    }

    /** The games the list holds, by name. */
    private fun names(list: RecyclerView): List<String> {
        // XRecyclerAdapter wraps the game adapter; a missing or different adapter counts as no
        // games.
        val games = (list.adapter as? XRecyclerAdapter)?.adapter ?: return emptyList()
        // Positions with no view holder, whether off screen or not yet laid out, are skipped.
        return (0 until games.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it) }
            .map { it.itemView.findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    @Test
    fun theCategoryPopupFiltersTheList() {
        val activity = startApp()
        val list = openFindTab(activity)
        assertEquals("方块消消乐", names(list).first()) // the most played game

        val tab = activity.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        tab.findViewById<View>(R.id.iv_classify).performClick()
        // The popup's category tags are TextViews inside lwl_classify, and clicking the one with
        // the wanted label picks that category.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val tags = popup.contentView.findViewById<ViewGroup>(R.id.lwl_classify)
        (0 until tags.childCount).map { tags.getChildAt(it) as TextView }.first { it.text == "动作冒险" }.performClick()

        // The list reloads asynchronously, so the test waits for the new first game.
        awaitMainTicking { names(list).firstOrNull() == "末日求生" }
        assertEquals("动作冒险", tab.findViewById<TextView>(R.id.tv_title).text.toString())
        // itemCount and items read the adapter's full data, not just the bound rows that names
        // sees.
        assertEquals(6, (list.adapter as XRecyclerAdapter).adapter.itemCount)
        val games = (list.adapter as XRecyclerAdapter).adapter as FindGameAdapter
        assertEquals(listOf("末日求生", "古墓秘境", "暗影刺客"), games.items.take(3).map { it!!.title })
    }

    @Test
    fun scrollingToTheEndLoadsEveryPage() {
        val list = openFindTab(startApp())
        val games = (list.adapter as XRecyclerAdapter).adapter
        // 24 games, 10 a page: the third page holds the last 4
        awaitMainTicking {
            // Each round scrolls to the bottom so that the list asks for the next page; polling
            // stops once all 24 games are loaded.
            list.scrollBy(0, 100_000)
            games.itemCount == 24
        }
    }

    @Test
    fun closedFindListsNoLongerListenToDownloads() {
        // This test builds MainActivity itself rather than calling startApp, so it first sets up
        // the storage volume and the returning-user state.
        ShadowEnvironment.addExternalDir("emulated")
        returningUser()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        openFindTab(controller.get())
        // Opening the tab must register at least one FindListFragment download listener.
        assertTrue(downloadListenersOf(FindListFragment::class.java) > 0)
        // Running the lifecycle through destroy must leave no such listener.
        controller.pause().stop().destroy()
        assertEquals(0, downloadListenersOf(FindListFragment::class.java))
    }
}
