/*
 * Exercises FileSelectDialog as the install tab opens it, on Robolectric's external storage. The
 * first test sets the package info the package manager gives for an APK, then picks that APK and
 * its OBB. It checks that startInstallFile copies the OBB into Android/obb/<package> and starts
 * the installer for a result. The second test lists forty APKs, picks the first and scrolls so row
 * views are rebound. It then checks that no other row shows white, the picked colour.
 */
package app.download2

import android.content.pm.PackageInfo
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.xiawaninstall.tool.R
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import android.graphics.Color
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import testing.awaitMain
import testing.served

@RunWith(RobolectricTestRunner::class)
class FileSelectDialogTest {

    @Test
    fun anApkAndObbPairCopiesTheObbAndInstallsTheApk() {
        val root = Environment.getExternalStorageDirectory()
        val apk = File(root, "game.apk").apply { writeBytes(served(4096, 1)) }
        val obb = File(root, "main.5.com.example.game.obb").apply { writeBytes(served(8192, 2)) }
        // the host reads the APK as package com.example.game, version 5, and lets the app install it
        val packageManager = RuntimeEnvironment.getApplication().packageManager
        shadowOf(packageManager).setPackageArchiveInfo(apk.absolutePath, PackageInfo().apply {
            packageName = "com.example.game"
            @Suppress("DEPRECATION")
            versionCode = 5
            versionName = "1.0"
        })
        shadowOf(packageManager).setCanRequestPackageInstalls(true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        // as the install tab opens it
        val dialog = FileSelectDialog()
            .setFileFilter { it.isDirectory || it.name.endsWith(".apk") || it.name.endsWith(".obb") }
            .setSelectListener { fragment, files ->
                fragment.dismiss()
                DownloadManager.getInstance().startInstallFile(activity, files[0].absolutePath, files[1].absolutePath)
            }
        dialog.show(activity.supportFragmentManager, "SELECT_FILE")
        // Waits until the list has bound two rows.
        awaitMain { dialog.view?.findViewById<RecyclerView>(R.id.rv_select_file)?.childCount == 2 }
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_select_file)
        // Rows are found by their name text, so the test does not depend on the list's order.
        fun row(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_file_name).text == name }
        // The version label shows the versionName given to the shadow package manager.
        assertEquals("版本：1.0", row("game.apk").findViewById<TextView>(R.id.tv_version).text.toString())

        // The APK is picked first and the OBB second, matching the listener's use of files[0] as
        // the APK and files[1] as the OBB.
        row("game.apk").performClick()
        row(obb.name).performClick()
        dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        var started: ShadowActivity.IntentForResult? = null
        // The installer starts after the click returns, so the test polls until it can take the
        // started intent.
        awaitMain { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }

        // The OBB is copied byte for byte into a folder named for the APK's package.
        assertArrayEquals(obb.readBytes(), File(root, "Android/obb/com.example.game/${obb.name}").readBytes())
        assertEquals(10999, started!!.requestCode)
        // The installer intent carries the APK as its data, typed as a package archive.
        assertEquals("application/vnd.android.package-archive", started!!.intent.type)
        assertEquals("game.apk", started!!.intent.data!!.lastPathSegment)
    }

    @Test
    fun aPickedRowsColoursDoNotFollowItsViewToAnotherRow() {
        val root = Environment.getExternalStorageDirectory()
        // Forty APKs, more than fit on screen, so scrolling reuses row views.
        for (i in 10..49) File(root, "app$i.apk").writeBytes(ByteArray(8))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = FileSelectDialog().setFileFilter { it.name.endsWith(".apk") }.setSelectListener { _, _ -> }
        dialog.show(activity.supportFragmentManager, "SELECT_FILE")
        awaitMain { (dialog.view?.findViewById<RecyclerView>(R.id.rv_select_file)?.childCount ?: 0) > 0 }
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_select_file)
        fun name(row: View) = row.findViewById<TextView>(R.id.tv_file_name)
        val picked = name(list.getChildAt(0)).text.toString()
        list.getChildAt(0).performClick()

        // scrolled a row at a time, as a finger would: the picked row's view comes back for another row
        repeat(8) {
            // Scrolls one row height at a time, so the picked row's view leaves the top and is
            // rebound to a row further down.
            list.scrollBy(0, list.getChildAt(0).height)
            // Lets queued main-thread work such as layout run before the rows are read.
            awaitMain { true }
            for (row in (0 until list.childCount).map { list.getChildAt(it) }) {
                // Only rows with other names are checked, and none of them may keep the picked
                // row's white.
                if (name(row).text.toString() != picked) assertNotEquals(Color.WHITE, name(row).currentTextColor)
            }
        }
    }
}
