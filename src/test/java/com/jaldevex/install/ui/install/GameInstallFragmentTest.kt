/*
 * Drives the main screen's install tab against files written to Robolectric's external storage.
 * setUp writes two APKs with package archive info, an XAPK and a text file, and grants storage and
 * install permissions. It then builds MainActivity, switches to the tab and waits for its two APK
 * rows. Each test reads rows straight from the RecyclerView's attached children through the small
 * helpers, clicks the sort and type controls, or swipes a row open to reach its delete
 * confirmation. The last two tests change the files on disk and force a rescan through
 * XRecyclerView.onRefresh while a confirmation is open or while sorting is under way.
 */
package com.jaldevex.install.ui.install

import android.Manifest
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download2.FileSelectDialog
import app.emulator.download.DialogFactory
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.user.StubServerRule
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import testing.awaitMain
import java.io.File
import testing.returningUser

/** The install tab (tab 2) of the main screen, over the packages on the device's storage. */
@RunWith(RobolectricTestRunner::class)
class GameInstallFragmentTest {

    @get:Rule
    val server = StubServerRule()

    /**
     * Both are getters, so each use reads the application and the storage directory again instead
     * of keeping values taken before setUp has run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val root get() = Environment.getExternalStorageDirectory()
    private lateinit var activity: MainActivity

    /**
     * Writes size zero bytes to a file under root, replacing any content it had, and returns the
     * file so callers can register package info for its absolute path.
     */
    private fun file(name: String, size: Int) = File(root, name).apply { writeBytes(ByteArray(size)) }

    @Before
    fun setUp() {
        // a returning user who lets the app read storage and install apps
        ShadowEnvironment.addExternalDir("emulated")
        // The permissions and files the tab reads on its first scan are all set up before the
        // activity is built at the end of setUp.
        returningUser()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The sizes differ so that sorting has a visible effect: 3072 bytes is 3.00KB and 1024
        // bytes is 1.00KB. Alphabetical order puts alpha first, while ascending size puts beta
        // first.
        for ((name, size) in listOf("alpha.apk" to 3072, "beta.apk" to 1024)) {
            val apk = file(name, size)
            shadowOf(app.packageManager).setPackageArchiveInfo(apk.absolutePath, PackageInfo().apply {
                packageName = "com.example." + apk.nameWithoutExtension
            })
        }
        // The XAPK is expected only once the type filter is switched to XAPK, and the text file
        // appears in no asserted list.
        file("gamma.xapk", 2048)
        file("notes.txt", 512)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_navigation_2).performClick()
        awaitMain { rows().size == 2 }
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.xrv_game_list)

    /**
     * Only children currently attached to the list are returned, so the result reflects what is
     * laid out, not the adapter's full data.
     */
    private fun rows() = list().let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun titles() = rows().map { it.findViewById<TextView>(R.id.title).text.toString() }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun awaitInstallOf(name: String) {
        var started: ShadowActivity.IntentForResult? = null
        awaitMain { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }
        assertEquals(10999, started!!.requestCode)
        assertEquals(name, started!!.intent.data!!.lastPathSegment)
    }

    @Test
    fun listsTheApksByNameThenSortsBySizeAndFiltersByType() {
        // The default listing holds only the two APKs, alpha then beta, and 3072 bytes is
        // formatted as 3.00KB in the size label.
        assertEquals(listOf("alpha", "beta"), titles())
        assertEquals("大小：3.00KB", rows()[0].findViewById<TextView>(R.id.filesize).text.toString())

        // The first click sorts by ascending size, beta (1024) before alpha (3072); the second
        // click reverses that order.
        click(R.id.ll_sort_by_size)
        awaitMain { titles() == listOf("beta", "alpha") }
        click(R.id.ll_sort_by_size) // again: largest first
        awaitMain { titles() == listOf("alpha", "beta") }

        click(R.id.ll_select_type)
        click(R.id.rb_xapk)
        awaitMain { titles() == listOf("gamma") }
        assertEquals("XAPK", activity.findViewById<TextView>(R.id.tv_select_type).text.toString())
    }

    /** Swipes the row open and taps its delete: the confirmation it shows. */
    private fun askDelete(row: View): DialogFactory {
        // All three events share one down time. The pointer moves from x=300 to x=100 at y=20, a
        // 200-pixel drag to the left, before the delete area is tapped.
        val time = SystemClock.uptimeMillis()
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300f, 20f, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100f, 20f, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100f, 20f, 0))
        row.findViewById<View>(R.id.ll_delete).performClick()
        // The cast throws ClassCastException if the latest dialog is of another type.
        return ShadowDialog.getLatestDialog() as DialogFactory
    }

    private fun pickType(id: Int) {
        click(R.id.ll_select_type)
        click(id)
    }

    @Test
    fun aSwipedRowsDeleteAsksThenRemovesTheFile() {
        val confirm = askDelete(rows()[0])
        assertEquals("确认删除该文件吗？", confirm.findViewById<TextView>(R.id.message).text.toString())
        confirm.findViewById<View>(R.id.positiveButton).performClick()
        awaitMain { titles() == listOf("beta") }
        assertFalse(File(root, "alpha.apk").exists())

        // and it stays gone when the list is filtered again
        pickType(R.id.rb_xapk)
        awaitMain { titles() == listOf("gamma") }
        pickType(R.id.rb_apk)
        // Waiting for the list to differ from the XAPK result lets the rescan finish before the
        // test checks that alpha.apk did not come back.
        awaitMain { titles() != listOf("gamma") }
        assertEquals(listOf("beta"), titles())
    }

    @Test
    fun aDeleteConfirmedAfterTheListWasRescannedDeletesTheFileAskedFor() {
        // The confirmation is opened on alpha at row 0. The refresh then puts aardvark at row 0
        // and moves alpha to row 1, so confirming must delete the file the dialog was opened for,
        // not whatever now sits first.
        val confirm = askDelete(rows()[0])
        file("aardvark.apk", 512) // a file that arrives meanwhile, listed first
        (list() as XRecyclerView).onRefresh()
        awaitMain { titles() == listOf("aardvark", "alpha", "beta") }

        confirm.findViewById<View>(R.id.positiveButton).performClick()
        awaitMain { titles().size == 2 }
        assertEquals(listOf("aardvark", "beta"), titles())
        assertFalse(File(root, "alpha.apk").exists())
    }

    @Test
    fun sortingWhileTheListIsRescannedKeepsEveryFileOnce() {
        val waiting = activity.findViewById<View>(R.id.pb_waiting)
        // The initial scan must have finished first, so that the progress view being visible marks
        // only the refresh started below.
        awaitMain { waiting.visibility != View.VISIBLE }
        for (i in 100..299) file("pack$i.apk", 100)
        (list() as XRecyclerView).onRefresh()
        // the user keeps sorting while the scan runs
        val end = System.currentTimeMillis() + 30_000
        // Sorting is clicked in bursts of 50, with the main looper drained after each burst, until
        // the indicator hides or 30 seconds pass.
        while (waiting.visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            repeat(50) { click(R.id.ll_sort_by_size) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        awaitMain { titles().any { it.startsWith("pack") } }
        // Only attached rows are compared, so this checks that no file is shown twice among them.
        assertEquals(titles().distinct(), titles())
    }
}
