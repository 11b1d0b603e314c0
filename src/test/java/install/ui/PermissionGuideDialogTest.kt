/*
 * Checks that confirming PermissionGuideDialog adds the checked apps as tasks in the
 * DownloadManager singleton. The app list is fetched with HttpClient2, taken from data.kaipingtj
 * and parsed with Gson, then handed to the dialog through observe. Unchecking a row lowers the
 * count in the confirm text and leaves that app out of the tasks.
 */
package install.ui

import android.app.AppOpsManager
import android.os.Process
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.download2.DownloadManager
import app.install.HttpClient2
import com.google.gson.Gson
import com.jaldevex.install.data.HomeItemData
import com.xiawaninstall.tool.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import testing.awaitMain
import testing.freeStorage
import com.jaldevex.install.ui.user.StubServerRule

@RunWith(RobolectricTestRunner::class)
class PermissionGuideDialogTest {

    @get:Rule
    val stub = StubServerRule()
    /**
     * A getter, so each use calls DownloadManager.getInstance() again rather than keeping the
     * instance from when the test object was made.
     */
    private val manager get() = DownloadManager.getInstance()

    @Before
    fun setUp() {
        // Registers free external storage, then runs the main looper until the manager reports
        // ready, before any test adds tasks.
        freeStorage()
        awaitMain { manager.ready.value == true }
    }

    @Test
    fun confirmAddsTheCheckedAppsAsTasks() {
        // the host has a storage volume, and the user has given the app all files access to it
        ShadowEnvironment.addExternalDir("emulated")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED
        )
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // the first-run list, read as MainActivity reads it
        val reply = HttpClient2.getInstance().get("https://api.example/installer/opentj").body()!!.string()
        // Only the kaipingtj array under data is kept, turned back into a JSON string for Gson to
        // read as HomeItemData.
        val list = JSONObject(reply).getJSONObject("data").getJSONArray("kaipingtj").toString()
        val apps = Gson().fromJson(list, Array<HomeItemData>::class.java)

        val popup = PermissionGuideDialog(activity, 10001)
        popup.showPopup()
        popup.observe(MutableLiveData(apps))
        val grid = popup.contentView.findViewById<RecyclerView>(R.id.rv_first_run)
        // Rows are bound on the main looper after observe, so the test waits until every app has
        // one.
        awaitMain { grid.childCount == apps.size }
        val confirm = popup.contentView.findViewById<TextView>(R.id.tv_confirm)
        assertTrue(confirm.text.startsWith("确定 (6个, ")) // all are checked at first

        grid.getChildAt(0).performClick() // unchecks the first app
        assertTrue(confirm.text.startsWith("确定 (5个, "))
        confirm.performClick()

        assertFalse(popup.isShowing)
        // Tasks follow the list order without the first app: their download URLs must equal the
        // URLs of apps 2 to 6.
        assertEquals(apps.drop(1).map { it.url }, manager.allTasks.map { it.downurl })
        // downtype 3 may be set after confirm returns, so the test waits for it on the main
        // looper.
        awaitMain { manager.allTasks.all { it.downtype == 3 } }
    }
}
