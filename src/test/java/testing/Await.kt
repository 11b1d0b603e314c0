package testing

import android.app.AppOpsManager
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.download2.DownloadManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/**
 * Runs the main looper, as the app's main thread would, until condition holds while the
 * background work (downloads, installs) goes on; fails after timeoutMs.
 */
fun awaitMain(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    // Wall-clock time, because idle() below does not move the looper's clock.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs only tasks already due. Delayed posts wait for awaitMainTicking.
        shadowOf(Looper.getMainLooper()).idle()
        // A condition already true returns after a single pass.
        if (condition()) return
        // Throws IllegalStateException("timed out") once the wall clock passes the end.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Leaves the background threads time to progress between passes.
        Thread.sleep(10)
    }
}

/** The bytes the server stand-in serves for a file: byte i is (i * 31 + seed) % 251. */
fun served(length: Int, seed: Int): ByteArray = ByteArray(length) { ((it * 31L + seed) % 251).toByte() }

/** The host's external storage has room (about 4 GB free), as a device would. */
fun freeStorage() {
    // ShadowStatFs counts 4096-byte blocks, so 1,000,000 blocks × 4096 ≈ 4.1 GB total, free and
    // available.
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000)
}

/** A returning user: the privacy terms agreed to on an earlier start, all files access given. */
fun returningUser() {
    val app = RuntimeEnvironment.getApplication()
    // commit() rather than apply(), so the write is done before an activity built right after
    // reads it.
    app.getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE).edit().putBoolean("SP_PRIVACY_KEY", true).commit()
    shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED
    )
}

/**
 * As awaitMain, with the main looper's clock going on by stepMs each round, as a device's would:
 * work the screens post with a delay (a list page's short wait before it loads) comes due.
 */
fun awaitMainTicking(timeoutMs: Long = 30_000, stepMs: Long = 50, condition: () -> Boolean) =
    awaitMain(timeoutMs) {
        // Each round moves the looper clock by stepMs and runs what came due. A post delayed 300
        // ms runs on round 6 at 50 ms steps. The timeout is still measured in wall-clock time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMs))
        condition()
    }

/** The texts of the shown text views under v, in layout order. */
fun texts(v: View?): List<String> = when {
    // A view that is not shown, itself or through a hidden ancestor, yields nothing, and its
    // children are skipped.
    v == null || !v.isShown -> emptyList()
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** Taps the first text view under root that shows text. */
fun clickText(root: View, text: String) {
    // Unlike texts, this also matches hidden views. The match is exact, depth first, in child
    // order.
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    // Throws NullPointerException when no view under root shows the text.
    find(root)!!.performClick()
}

/** How many listeners the download manager still holds that the class owner (or a class in it) made. */
fun downloadListenersOf(owner: Class<*>): Int = DownloadManager.getInstance().run {
    (listeners + stateListeners).count { it.get()?.javaClass?.name?.startsWith(owner.name + "$") == true }
}
