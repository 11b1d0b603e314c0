package com.jaldevex.install

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import stubserver.StubServer
import testing.freeStorage
import java.io.File
import java.time.Duration
import testing.returningUser

/**
 * Starts the app (not a test: the name does not match Surefire's *Test pattern):
 *
 *   mvn -q test -Dtest=AppLauncher [-Dapp.agreed=true] [-Dapp.activity=<class>] [-Dapp.data=<uri>]
 *       [-Dapp.extras=k=v,k2=v2] [-Dapp.screenshot=<png>]
 *
 * It starts the server stand-in and points the app at it (app.server), launches the launcher
 * activity (or the activity, deep link and extras given), runs the main looper until the screen
 * stops changing, prints the visible texts of every window and writes a PNG of the screen
 * (target/screenshots/app.png). app.agreed=true starts as a returning user would: the privacy
 * terms agreed to and all files access given; by default it is the first run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {

    @Test
    fun launch() {
        val server = StubServer.start()
        System.setProperty("app.server", server.baseUrl())
        try {
            val app = RuntimeEnvironment.getApplication()
            // the device: a storage volume with room on it
            ShadowEnvironment.addExternalDir("emulated")
            freeStorage()
            if (System.getProperty("app.agreed") == "true") {
                returningUser()
            }

            val intent = launchIntent(app)
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<out Activity>
            println("launch: $intent")
            Robolectric.buildActivity(screen, intent).setup().use { controller ->
                settle()
                // the activity's window first, then the dialogs and popups over it
                val decor = controller.get().window.decorView
                // The activity's window plus every other shown root: dialogs and popups.
                val roots = listOf(decor) + WindowManagerGlobal.getInstance().viewRootNames
                    .map { WindowManagerGlobal.getInstance().getRootView(it) }
                    .filter { it !== decor && it.isShown }
                roots.forEach { dump(it, 0) }
                capture(roots, File(System.getProperty("app.screenshot") ?: "target/screenshots/app.png"))
            }
        } finally {
            // Cleared before the server stops, so nothing later in the run points at a stopped
            // server.
            System.clearProperty("app.server")
            server.stop()
        }
    }

    /** The launcher activity, or the intent that app.activity, app.data and app.extras describe. */
    private fun launchIntent(context: Context): Intent {
        val intent = Intent()
        // A blank value counts as not given.
        System.getProperty("app.data")?.takeIf { it.isNotBlank() }?.let {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(it)
        }
        System.getProperty("app.extras")?.takeIf { it.isNotBlank() }?.split(',')?.forEach {
            // Split at the first '=', so "a=b=c" gives key a and value b=c. An entry with no '='
            // uses itself as both key and value.
            intent.putExtra(it.substringBefore('='), it.substringAfter('='))
        }
        val activity = System.getProperty("app.activity")?.takeIf { it.isNotBlank() }
        // !! fails when the app declares no launcher activity.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component!!
        when {
            activity != null -> intent.setClassName(context, activity)
            // a deep link goes where the manifest's filters send it
            intent.data != null -> intent.component = intent.setPackage(context.packageName)
                .resolveActivity(context.packageManager) ?: launcher
            else -> intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).component = launcher
        }
        return intent
    }

    /**
     * Runs the main looper, its clock going with the real one, until the visible texts have stayed
     * the same for two seconds (at most 30).
     */
    private fun settle() {
        // At most 30 s, however long the screen keeps changing.
        val end = System.currentTimeMillis() + 30_000
        var last = ""
        var since = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            // Advances the looper's clock 50 ms, matching the 50 ms sleep below, so timers keep
            // pace with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val texts = WindowManagerGlobal.getInstance().viewRootNames
                .joinToString("\n") { texts(WindowManagerGlobal.getInstance().getRootView(it)) }
            if (texts != last) {
                last = texts
                since = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - since > 2_000) {
                // The texts have stayed the same for more than two seconds.
                return
            }
            Thread.sleep(50)
        }
    }

    /**
     * A hidden view and everything under it count as no text.
     */
    private fun texts(v: View): String = when {
        !v.isShown -> ""
        v is TextView -> v.text.toString()
        // "|" between children, so a text moving to another view also counts as a change.
        v is ViewGroup -> (0 until v.childCount).joinToString("|") { texts(v.getChildAt(it)) }
        else -> ""
    }

    private fun dump(v: View, depth: Int) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotEmpty()) println("  ".repeat(depth) + v.javaClass.simpleName + ": " + v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    /** Draws the windows in their order (the activity's first) into a PNG of the screen's size. */
    private fun capture(roots: List<View>, file: File) {
        val screen = roots.first()
        // The picture takes the size of the activity's window.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val frame = Rect(0, 0, screen.width, screen.height)
        for (root in roots) {
            val params = root.layoutParams as? WindowManager.LayoutParams
            if (root !== screen && params != null) {
                if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                    // Darkens what is drawn so far, as the device would; a dimAmount of 0.5 gives
                    // alpha 127.
                    canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
                }
                val at = Rect()
                // Gravity 0 is taken as centred. The window is placed in the screen's frame, moved
                // by its x and y.
                Gravity.apply(if (params.gravity == 0) Gravity.CENTER else params.gravity, root.width, root.height, frame, params.x, params.y, at)
                canvas.save()
                canvas.translate(at.left.toFloat(), at.top.toFloat())
                root.draw(canvas)
                canvas.restore()
            } else {
                // The activity's window, or a root with no window params, is drawn at the origin.
                root.draw(canvas)
            }
        }
        // Makes target/screenshots, or the given folder, when it is missing.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath} ${bitmap.width}x${bitmap.height}")
    }
}
