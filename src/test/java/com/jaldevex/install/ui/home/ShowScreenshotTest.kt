/*
 * Opens an H5 game's detail for id 302 and taps its second screenshot, which starts the screenshot
 * viewer. The viewer must hold both pictures, open at the tapped one, go back one page on a
 * rightward swipe, and finish when a picture is tapped.
 */
package com.jaldevex.install.ui.home

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jaldevex.install.ui.home.h5game.H5DetailActivity
import com.jaldevex.install.ui.user.StubServerRule
import com.jaldevex.install.ui.user.waitFor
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

@RunWith(RobolectricTestRunner::class)
class ShowScreenshotTest {

    @get:Rule
    val stub = StubServerRule()

    @Test
    fun screenshotsOpenAtTheTappedOneSwipeAndCloseOnATap() {
        val detail = Robolectric.buildActivity(H5DetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), H5DetailActivity::class.java).putExtra("type", 0).putExtra("id", "302")).setup().get()
        val pictures = detail.findViewById<RecyclerView>(R.id.rv_picture)
        // Pictures load after setup, so the test waits until the second picture has a view holder.
        waitFor { pictures.findViewHolderForAdapterPosition(1) != null }
        pictures.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        // The viewer is built from the intent the detail started, so it gets exactly the extras
        // the tap produced.
        val activity = Robolectric.buildActivity(ShowScreenshotActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.vp_screenshot)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)

        // a swipe to the right, back to the first picture
        pager.beginFakeDrag()
        // A drag of 70% of the width to the right passes the threshold for the previous page;
        // idling afterwards lets the settle scroll finish.
        pager.fakeDragBy(pager.width * 0.7f)
        pager.endFakeDrag()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, pager.currentItem)

        (pager.adapter as ShowScreenshotActivity.ScreenshotPagerAdapter).list[0].performClick()
        assertTrue(activity.isFinishing)
    }
}
