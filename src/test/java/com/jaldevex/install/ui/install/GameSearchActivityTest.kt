/*
 * Opens the game search screen with a search text and a channel extra, waits for the stub server's
 * results, and checks the result rows. It also checks the detail page a row opens and the download
 * its button starts. rows() skips list children that have no title view, so only result rows are
 * counted.
 */
package com.jaldevex.install.ui.install

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download2.DownloadManager
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.user.StubServerRule
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.awaitMain
import testing.freeStorage

@RunWith(RobolectricTestRunner::class)
class GameSearchActivityTest {

    @get:Rule
    val server = StubServerRule()

    private fun search(text: String) = Robolectric.buildActivity(
        GameSearchActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), GameSearchActivity::class.java).putExtra("search", text).putExtra("channel", "搜索")
    ).setup().get()

    private fun GameSearchActivity.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.xrv_search)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.title) != null }
    }

    private fun View.title() = findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun findsTheGamesWhoseTitleHoldsTheText() {
        val activity = search("物语")
        // Three titles containing the text come back in the order the assertion fixes. Typing new
        // text and clicking the search button replaces them with the single new match.
        awaitMain { activity.rows().size == 3 }
        assertEquals(listOf("萌宠物语", "农场物语", "热血物语"), activity.rows().map { it.title() })

        activity.findViewById<EditText>(R.id.et_search).setText("勇者")
        activity.findViewById<View>(R.id.tv_search).performClick()
        awaitMain { activity.rows().map { it.title() } == listOf("像素勇者") }
    }

    @Test
    fun aRowOpensTheGamesPageAndItsButtonDownloadsIt() {
        freeStorage()
        val activity = search("勇者")
        awaitMain { activity.rows().size == 1 }
        val row = activity.rows()[0]

        row.findViewById<View>(R.id.ll_game_info).performClick()
        // The intent the row started is captured here; the channel given to search() reaches the
        // page unchanged as its channel extra.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(DetailPageActivity::class.java.name, page.component!!.className)
        assertEquals("1002", page.getParcelableExtra<GameItemData>("data")!!.id)
        assertEquals("搜索", page.getStringExtra("channel"))

        // The install click is made only after the manager reports ready. The assertions then
        // expect exactly one task, carrying the row's game id 1002.
        awaitMain { DownloadManager.getInstance().ready.value == true }
        row.findViewById<View>(R.id.install).performClick()
        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast())
        val task = DownloadManager.getInstance().allTasks.single()
        assertEquals("1002", task.gameid)
        // the download ends here, so no later test finds it still going
        awaitMain { task.downtype == 3 }
    }
}
