/*
 * Exercises MainActivity end to end against the stub server. It covers the first-run privacy
 * dialogs, a returning user's start, the five tabs, a deep link into a tab's page, and intents
 * that open an APK, an XAPK or a download. The @Before device() step gives every test a storage
 * volume with free space, and start() builds and resumes the activity from an optional intent.
 * Tests that skip the first-run dialogs call returningUser() first, and results that arrive later
 * on the main looper are polled with awaitMain or awaitMainTicking.
 */
package com.jaldevex.install.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.download2.DownloadManager
import app.emulator.download.DialogFactory
import com.google.gson.JsonParser
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.user.StubServerRule
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import testing.awaitMain
import testing.freeStorage
import java.io.File
import java.time.Duration
import testing.awaitMainTicking
import testing.texts
import testing.returningUser

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val server = StubServerRule()

    /**
     * A getter, so each use fetches the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Every game title in the stand-in's data. */
    private val titles by lazy {
        // Read once from the test resources, this set lets a tab be checked for showing any server
        // title.
        JsonParser.parseString(javaClass.classLoader!!.getResource("data.json")!!.readText())
            .asJsonObject["games"].asJsonArray.map { it.asJsonObject["title"].asString }.toSet()
    }

    @Before
    fun device() {
        // the device has a storage volume with room on it
        ShadowEnvironment.addExternalDir("emulated")
        freeStorage()
    }

    /**
     * setup() runs create, start and resume, so dialogs shown on start are already up when it
     * returns.
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * Fails with a cast error if the latest dialog is not a DialogFactory.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as DialogFactory

    private fun DialogFactory.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theFirstRunShowsThePrivacyDialog() {
        start()
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("用户协议及隐私提醒", dialog.text(R.id.title))
        assertTrue(dialog.text(R.id.tv_message).contains("《隐私政策》和《用户协议》"))
    }

    @Test
    fun agreeingShowsTheFirstRunPopupWithTheServersApps() {
        val activity = start()
        // Agreeing must store the privacy flag and then show the permission popup.
        latestDialog().findViewById<View>(R.id.positiveButton).performClick()

        assertTrue(app.getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE).getBoolean("SP_PRIVACY_KEY", false))
        val popup = activity.permissionDialog!!
        assertTrue(popup.isShowing)
        val grid = popup.contentView.findViewById<RecyclerView>(R.id.rv_first_run)
        // The popup's grid fills asynchronously from the server with six apps.
        awaitMain { grid.childCount == 6 }
    }

    @Test
    fun decliningShowsTheMustAgreeDialogWhoseCancelQuits() {
        val activity = start()
        latestDialog().findViewById<View>(R.id.negativeButton).performClick()

        val mustAgree = latestDialog()
        assertEquals("您需要同意隐私协议，才可以继续使用。", mustAgree.text(R.id.message))
        // The permission popup exists only after the user agrees.
        assertNull(activity.permissionDialog)
        mustAgree.findViewById<View>(R.id.negativeButton).performClick()
        // Cancelling the must-agree dialog finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLaterStartSkipsTheDialogs() {
        returningUser()
        val activity = start()
        // Runs pending main-looper work so that any posted dialog would show before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getShownDialogs().none { it is DialogFactory })
        assertNull(activity.permissionDialog)
    }

    @Test
    fun eachTabShowsItsContent() {
        returningUser()
        // a package on the device for the install tab
        val apk = File(Environment.getExternalStorageDirectory(), "星海远征.apk").apply { writeBytes(ByteArray(2048)) }
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The archive's bytes are blank; the package manager is told which package the file holds
        // so the install tab can list it.
        shadowOf(app.packageManager).setPackageArchiveInfo(apk.absolutePath, PackageInfo().apply { packageName = "com.example.star" })
        val activity = start()
        val tabs = listOf(R.id.tv_navigation_0, R.id.tv_navigation_1, R.id.tv_navigation_2, R.id.tv_navigation_3, R.id.tv_navigation_4)
        for ((index, tab) in tabs.withIndex()) {
            activity.findViewById<View>(tab).performClick()
            // currentIndex follows the clicked tab, counting from 0.
            assertEquals(index, activity.currentIndex)
            // the games the server (or, on the install tab, the device) lists; the user's page
            val shown = if (index == 4) setOf("我的收藏") else titles
            // Polls until the fragment is visible and at least one of its texts is an expected
            // title.
            awaitMainTicking { activity.fragments[index]!!.isVisible && texts(activity.fragments[index]!!.view).any { it in shown } }
        }
    }

    @Test
    fun aLinkWithNavAndNav2OpensThatTabAtThatPage() {
        returningUser()
        // nav selects the emulator tab (index 3), and nav2 selects the GBA page inside it.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("xwlink://page/main?nav=emulator&nav2=GBA"), app, MainActivity::class.java)
        val activity = start(link)

        assertEquals(3, activity.currentIndex)
        assertFalse(activity.fragments[0]!!.isVisible) // the start tab is hidden under it
        // The pager's adapter is set asynchronously, so the poll below checks it before the page.
        val pager = activity.fragments[3]!!.requireView().findViewById<ViewPager2>(R.id.vp_game)
        awaitMainTicking { pager.adapter != null && pager.currentItem == 3 } // NES, GG, GBC, GBA
    }

    @Test
    fun anApkFileOpenedWithTheAppIsInstalled() {
        returningUser()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val apk = File(Environment.getExternalStorageDirectory(), "Download/demo.apk").apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(4096))
        }
        // A view intent for the file with the APK MIME type, sent straight to MainActivity.
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
            .setClass(app, MainActivity::class.java)
        val activity = start(view)

        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        awaitMain { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }
        assertEquals(10999, started!!.requestCode)
        assertEquals("application/vnd.android.package-archive", started!!.intent.type)
        assertEquals("demo.apk", started!!.intent.data!!.lastPathSegment)
    }

    @Test
    fun anXapkOpenedWithTheAppIsUnpackedItsObbCopiedAndItsApksInstalledInOneSession() {
        returningUser()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val root = Environment.getExternalStorageDirectory()
        val xapk = File(root, "Download/demo.xapk").apply { parentFile!!.mkdirs() }
        val obb = "Android/obb/com.example.demo/main.7.com.example.demo.obb"
        // The XAPK is a zip with two APKs, an icon and an OBB under Android/obb. Each entry holds
        // its own name so the copied OBB can be checked by text.
        java.util.zip.ZipOutputStream(xapk.outputStream()).use { zip ->
            for (name in listOf("com.example.demo.apk", "config.arm64_v8a.apk", "icon.png", obb)) {
                zip.putNextEntry(java.util.zip.ZipEntry(name))
                zip.write(name.toByteArray())
            }
        }
        val view = Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(xapk)).setClass(app, MainActivity::class.java)
        start(view)

        val installer = app.packageManager.packageInstaller
        awaitMain { installer.allSessions.isNotEmpty() }
        // Both APKs must go into one install session, not one session each.
        assertEquals(1, installer.allSessions.size)
        // The archive is unpacked under Download/fernapp into a folder named after the file
        // without its extension.
        val unpacked = File(root, "Download/fernapp/demo")
        assertTrue(File(unpacked, "com.example.demo.apk").isFile && File(unpacked, "config.arm64_v8a.apk").isFile)
        // The OBB is copied to the same relative path in external storage.
        assertEquals(obb, File(root, obb).readText())
    }

    @Test
    fun downloadExtrasAddATaskAndOpenTheTaskList() {
        returningUser()
        val url = "https://files1.example/down/1001.apk"
        // The name, downurl, id and filesize extras ask MainActivity to queue a download.
        val intent = Intent(app, MainActivity::class.java)
            .putExtra("name", "星海远征").putExtra("downurl", url).putExtra("id", "1001").putExtra("filesize", "200KB")
        val activity = start(intent)

        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        awaitMain { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }
        // The task list is opened for a result.
        assertEquals(DownloadTasksActivity::class.java.name, started!!.intent.component!!.className)
        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast())
        // Tasks are looked up by their download URL.
        val task = DownloadManager.getInstance().getTask(url)
        assertNotNull(task)
        assertEquals("1001", task!!.gameid)
        // the download ends here, so no later test finds it still going
        awaitMain { task.downtype == 3 }
    }
}
