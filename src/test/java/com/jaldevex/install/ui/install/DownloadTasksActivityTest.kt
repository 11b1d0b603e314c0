/*
 * Tests the download list screen against the shared DownloadManager. Every test first frees
 * storage, allows package installs and waits for the manager to be ready. The first test holds a
 * download at 0% against a server that accepts connections but never answers. It pauses and
 * resumes the download by tapping the row, switches the app.server property to the stub so it can
 * finish, then deletes it through the confirm dialog. The other tests check that a finished APK
 * starts the package installer from an open list screen, and never from a destroyed one.
 */
package com.jaldevex.install.ui.install

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download2.DownloadManager
import com.jaldevex.install.data.downloaddata
import com.xiawaninstall.tool.R
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import testing.awaitMain
import testing.freeStorage
import com.jaldevex.install.ui.user.StubServerRule

@RunWith(RobolectricTestRunner::class)
class DownloadTasksActivityTest {

    @get:Rule
    val stub = StubServerRule()
    private val url = "https://files1.example/down/1001.apk"
    /**
     * A getter, so each use reads the manager instance at that moment.
     */
    private val manager get() = DownloadManager.getInstance()

    @Before
    fun setUp() {
        // Without free storage and install permission, the manager could stop a task before the
        // install step the tests check.
        freeStorage()
        // the user has let the app install apps
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setCanRequestPackageInstalls(true)
        // Tasks are only added after the manager reports ready.
        awaitMain { manager.ready.value == true }
    }

    /**
     * A new record on each call, so the tests share no task state.
     */
    private fun task() = downloaddata().apply {
        downurl = url
        name = "星海远征"
        gameid = "1001"
    }

    @Test
    fun listsTasksWithProgressATapPausesAndResumesDeleteAsksThenRemoves() {
        // a server that takes the connection and does not answer: the download waits at its start
        val silent = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val held = Collections.synchronizedList(ArrayList<Socket>())
        thread(isDaemon = true) {
            try {
                // Accepted sockets are kept open in held. The loop ends when silent.close() makes
                // accept throw.
                while (true) held.add(silent.accept())
            } catch (ignored: IOException) {
            }
        }
        System.setProperty("app.server", "http://127.0.0.1:${silent.localPort}")
        val task = task()
        // The test expects addTask to return null for this task.
        assertNull(manager.addTask(null, task))
        val activity = Robolectric.buildActivity(DownloadTasksActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.game_recycler)
        fun row() = list.findViewHolderForAdapterPosition(0)!!.itemView
        fun text(id: Int) = row().findViewById<TextView>(id).text.toString()
        awaitMain { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals("星海远征", text(R.id.tv_name))
        assertEquals("0%", text(R.id.tv_progress))
        // While running, the state button offers 暂停; after the tap it offers 继续 and the task's
        // downtype is 2.
        assertEquals("暂停", text(R.id.tv_state))

        row().findViewById<View>(R.id.rl_body).performClick()
        awaitMain { text(R.id.tv_state) == "继续" }
        assertEquals(2, task.downtype)

        // The stub is set before the resume, so the resumed download reaches the stub and can
        // finish.
        System.setProperty("app.server", stub.server.baseUrl())
        row().findViewById<View>(R.id.rl_body).performClick()
        awaitMain { task.downtype == 3 && text(R.id.tv_progress) == "100%" }
        assertEquals("安装", text(R.id.tv_state))
        assertTrue(File(task.filepath).exists())

        row().findViewById<View>(R.id.tv_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog only asks: the task stays counted until the positive button is pressed.
        assertEquals(1, manager.taskCount)
        dialog.findViewById<View>(R.id.positiveButton).performClick()
        awaitMain { list.adapter!!.itemCount == 0 }
        assertEquals(0, manager.taskCount)
        // Removing the task also deletes its downloaded file.
        assertFalse(File(task.filepath).exists())

        // Closing the server ends the accept thread; the held sockets are closed after it.
        silent.close()
        held.forEach { it.close() }
    }

    @Test
    fun aCompletedApkTaskSendsThePackageInstallersIntent() {
        // The screen is opened before the task is added, so it is there when the finished task
        // asks to install.
        val activity = Robolectric.buildActivity(DownloadTasksActivity::class.java).setup().get()
        val task = task()
        manager.addTask(null, task)
        var started: ShadowActivity.IntentForResult? = null
        // nextStartedActivityForResult removes the intent it returns, so the poll keeps the one it
        // finds.
        awaitMain { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }

        assertEquals(10999, started!!.requestCode)
        val intent = started!!.intent
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The APK is handed over as a content URI under the app's file provider authority, named
        // after the downloaded file.
        assertEquals("com.xiawaninstall.tool.xwFileProvider", intent.data!!.authority)
        assertEquals(File(task.filepath).name, intent.data!!.lastPathSegment)
    }

    @Test
    fun aClosedDownloadScreenNoLongerStartsInstalls() {
        // The closed screen is built and destroyed before the task exists, and it must not start
        // an install.
        val closed = Robolectric.buildActivity(DownloadTasksActivity::class.java).setup().destroy().get()
        val open = Robolectric.buildActivity(DownloadTasksActivity::class.java).setup().get()
        manager.addTask(null, task())
        awaitMain { shadowOf(open).nextStartedActivityForResult != null }
        // One more wait on the main thread before checking that nothing reached the closed screen.
        awaitMain { true }
        assertNull(shadowOf(closed).nextStartedActivityForResult)
    }
}
