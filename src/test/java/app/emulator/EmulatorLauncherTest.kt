/*
 * Checks that launching a game whose emulator is not installed shows EmulatorDownloadDialog,
 * downloads an emulator package chosen by the game's type, and hands that package to the package
 * installer. Each test builds a host activity with host(), calls EmulatorLauncher.launch, and then
 * uses awaitInstall to wait on the main looper for the install intent. The StubServerRule supplies
 * the downloads, and setUp frees storage before every test.
 */
package app.emulator

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import app.emulator.download.EmulatorDownloadDialog
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
import testing.served
import com.jaldevex.install.ui.user.StubServerRule

@RunWith(RobolectricTestRunner::class)
class EmulatorLauncherTest {

    /**
     * The stub server the downloads come from; JUnit applies the rule around each test method.
     */
    @get:Rule
    val stub = StubServerRule()

    @Before
    fun setUp() {
        // Runs before every test so the device has room, since the launch writes files to external
        // storage.
        freeStorage()
    }

    /** The host: no emulators, a package installer, and leave to install apps; a screen. */
    private fun host(): AppCompatActivity {
        val app = RuntimeEnvironment.getApplication()
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so the installer registered below is what lets the install intent through.
        shadowOf(app).checkActivities(true)
        val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        shadowOf(app.packageManager).addActivityIfNotPresent(installer)
        // The filter matches ACTION_VIEW on the APK MIME type in the default category, which is
        // the type awaitInstall checks for.
        shadowOf(app.packageManager).addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("application/vnd.android.package-archive")
        })
        // Lets PackageManager.canRequestPackageInstalls() report true for the app.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // setup() takes the activity through create, start and resume so it can show dialogs.
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Waits on the main looper until the activity has started something for a result, checks that
     * it is an APK install, and returns its intent.
     */
    private fun awaitInstall(activity: AppCompatActivity): Intent {
        var started: ShadowActivity.IntentForResult? = null
        // nextStartedActivityForResult removes the intent it returns, so the also block keeps the
        // first non-null one instead of polling for it again.
        awaitMain { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }
        assertEquals("application/vnd.android.package-archive", started!!.intent.type)
        return started!!.intent
    }

    @Test
    fun launchingAGameWhoseEmulatorIsMissingDownloadsTheEmulatorFirst() {
        val activity = host()
        // A game file in external storage whose bytes come from served.
        val game = File(Environment.getExternalStorageDirectory(), "25017.gba").apply { writeBytes(served(12288, 168)) }

        EmulatorLauncher.launch(activity, "GBA", game.absolutePath)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is EmulatorDownloadDialog && dialog.isShowing)
        val started = awaitInstall(activity)

        // Reads the saved package's path back from the preferences the launcher writes, so its
        // bytes can be compared with what the server served.
        val apk = File(activity.getSharedPreferences("sp1", Context.MODE_PRIVATE).getString("e2", "")!!)
        assertArrayEquals(served(36864, 29), apk.readBytes())
        // For a GBA game, the installer intent's data URI must end in the GBA emulator's file
        // name.
        assertEquals("GBAEmulator.apk", started.data!!.lastPathSegment)
        awaitMain { !dialog.isShowing }
    }

    @Test
    fun aPspGameGetsThePspEmulatorThoughTheGbaOneWasSaved() {
        val activity = host()
        val root = Environment.getExternalStorageDirectory()
        // A GBA emulator already on disk with its path recorded, as the first test leaves it.
        val gba = File(root, "GBAEmulator.apk").apply { writeBytes(served(36864, 29)) }
        activity.getSharedPreferences("sp1", Context.MODE_PRIVATE).edit().putString("e2", gba.absolutePath).commit()
        val game = File(root, "30001.iso").apply { writeBytes(served(4096, 7)) }

        EmulatorLauncher.launch(activity, "PSP", game.absolutePath)
        // The PSP game must still install ppsspp.apk and not reuse the saved GBA package.
        assertEquals("ppsspp.apk", awaitInstall(activity).data!!.lastPathSegment)
        awaitMain { !ShadowDialog.getLatestDialog().isShowing }
    }
}
