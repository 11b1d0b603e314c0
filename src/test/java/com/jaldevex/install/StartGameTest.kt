/*
 * Checks StartGameActivity opened with a game path and type. It lists recommended games from the
 * stub server. Its start button launches the installed emulator with the path and opens
 * MainActivity, its quit button opens MainActivity, and both finish the screen. start() builds the
 * activity with the two extras the screen reads.
 */
package com.jaldevex.install

import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.user.StubServerRule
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
import testing.awaitMainTicking

/**
 * The emulator start screen, as an emulator shortcut opens it with the game's path and type.
 */
@RunWith(RobolectricTestRunner::class)
class StartGameTest {

    @get:Rule
    val stub = StubServerRule()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The GBA type is what makes the start button choose the GBA emulator registered in the first
     * test.
     */
    private fun start() = Robolectric.buildActivity(
        StartGameActivity::class.java,
        Intent(app, StartGameActivity::class.java)
            .putExtra("OPEN_EMULATOR_GAME_PATH", "/sdcard/25493.gba")
            .putExtra("OPEN_EMULATOR_GAME_TYPE", "GBA")
    ).setup().get()

    @Test
    fun startOpensTheMainScreenAndTheGameInItsEmulator() {
        // Registers an installed emulator activity so the start intent has a component to resolve
        // to.
        val emulator = ComponentName("com.fastemulator.gba.xw", "com.xiawaninstall.tool.QuickStartActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(emulator)
        val activity = start()
        val recommended = activity.findViewById<RecyclerView>(R.id.rv_recommend)
        // Recommended games load asynchronously, so the test polls until the first row is bound.
        awaitMainTicking { recommended.findViewHolderForAdapterPosition(0) != null }
        assertEquals("魂斗罗", recommended.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.tv_name).text.toString())

        activity.findViewById<TextView>(R.id.tv_start_game).performClick()
        val game = shadowOf(activity).nextStartedActivity // the latest first
        assertEquals(emulator, game.component)
        assertEquals("/sdcard/25493.gba", game.getStringExtra("path"))
        // Popping again gives the earlier start, which shows MainActivity was opened before the
        // emulator.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Starting a game must also finish this screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun quitGoesBackToTheMainScreen() {
        val activity = start()
        activity.findViewById<TextView>(R.id.tv_quit_game).performClick()
        // Quitting opens MainActivity and finishes this screen.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
