/*
 * Logs in as tester through loginAs, opens the collections screen or the reservations screen, and
 * waits for the server's rows. It then swipes the first row, taps its delete area and expects one
 * row fewer.
 */
package com.jaldevex.install.ui.user

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** My collections and my reservations of the stand-in's user tester. */
@RunWith(RobolectricTestRunner::class)
class CollectionsTest {

    @get:Rule
    val server = StubServerRule()

    private fun RecyclerView.titles() =
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_game_name).text.toString() }

    /** Swipes the row left past its threshold, as a finger would, and taps the delete area it shows. */
    private fun deleteRow(row: View) {
        // Down at x=300, then a move and an up at x=100, all at y=20 and within 100 ms, make a
        // 200-pixel drag to the left before the delete tap.
        val time = SystemClock.uptimeMillis()
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300f, 20f, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100f, 20f, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100f, 20f, 0))
        row.findViewById<View>(R.id.ll_delete).performClick()
    }

    @Test
    fun myCollectionsListTheCollectedGamesAndDeleteOne() {
        loginAs("tester", "123456")
        val activity = Robolectric.buildActivity(MyCollectionActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_collection)
        // The rows come from the server, so the child count is awaited instead of being read right
        // after setup.
        waitFor { list.childCount == 2 }
        assertEquals(listOf("方块消消乐", "像素勇者"), list.titles()) // newest first

        deleteRow(list.getChildAt(0))
        // The deletion shows as the list shrinking to the remaining game; no confirmation dialog
        // is tapped here.
        waitFor { list.childCount == 1 }
        assertEquals(listOf("像素勇者"), list.titles())
    }

    @Test
    fun mySubscriptionsListTheReservedGamesAndDeleteOne() {
        loginAs("tester", "123456")
        val activity = Robolectric.buildActivity(MySubscribeActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_subscribe)
        waitFor { list.childCount == 1 }
        assertEquals(listOf("龙之纪元"), list.titles())

        deleteRow(list.getChildAt(0))
        // Deleting the only reservation leaves the list with no children.
        waitFor { list.childCount == 0 }
    }
}
