/*
 * Drives the category screen from a view link carrying a title and an id, with the stub server
 * answering its requests. The title bar must show the link's title, and the list must hold a first
 * page of ten. Scrolling to the end must load one more item. Tapping a row must open the detail
 * screen for that game, with the category as its channel. The screen's download listener must
 * exist only while the screen is alive.
 */
package com.jaldevex.install.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.user.StubServerRule
import com.jaldevex.install.ui.user.waitFor
import com.xiawaninstall.tool.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.downloadListenersOf

@RunWith(RobolectricTestRunner::class)
class HomeGameCategoryTest {

    @get:Rule
    val stub = StubServerRule()

    @Test
    fun aTagsLinkListsItsGamesPageByPage() {
        // setClass pins the component, so Robolectric builds the category screen with this link as
        // its intent; the title and id come from the query.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("xwlink://page/category?title=单机&id=13"))
            .setClass(RuntimeEnvironment.getApplication(), HomeGameCategoryActivity::class.java)
        val controller = Robolectric.buildActivity(HomeGameCategoryActivity::class.java, intent).setup()
        val activity = controller.get()
        assertEquals("单机", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        val list = activity.findViewById<XRecyclerView>(R.id.rv_list)
        // Counts the items of the inner adapter, not of the list's own adapter, so the list's
        // extra rows stay out of the count.
        fun count() = list.adapter!!.getAdapter().itemCount
        waitFor { count() > 0 }
        assertEquals(10, count())

        // A scroll far past the end reaches the last row and asks for the next page. Idling the
        // main looper on each poll lets the posted load run. Eleven means the second page added
        // exactly one item.
        list.scrollBy(0, 100_000)
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            count() == 11
        }

        // The first row needs a layout pass after the scroll back before its view holder exists.
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val name = row.findViewById<TextView>(R.id.tv_name).text.toString()
        row.findViewById<View>(R.id.cl_body).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailPageActivity::class.java.name, started.component!!.className)
        assertEquals(name, started.getParcelableExtra<GameItemData>("data")!!.name)
        assertEquals("单机", started.getStringExtra("channel"))

        // One listener while open and none after destroy, so the screen must unregister on
        // teardown or it leaks into later tests.
        assertEquals(1, downloadListenersOf(HomeGameCategoryActivity::class.java))
        controller.pause().stop().destroy()
        assertEquals(0, downloadListenersOf(HomeGameCategoryActivity::class.java))
    }
}
