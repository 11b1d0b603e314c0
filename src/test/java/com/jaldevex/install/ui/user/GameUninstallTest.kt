/*
 * Tests the uninstall screen with packages registered in Robolectric's package manager and a usage
 * record added for one of them. openWithUsageAccess builds the activity, checks that it asked for
 * the usage access settings for a result, adds the record, runs an optional hook and then delivers
 * the result. Tests then find rows by title, follow the uninstall button to the ACTION_DELETE
 * intent it starts, or record the adapter's insert notifications.
 */
package com.jaldevex.install.ui.user

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GameUninstallTest {

    private val app = RuntimeEnvironment.getApplication()
    private val game = "com.example.starsea"

    private fun row(list: RecyclerView, title: String) = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.tv_title).text == title }

    /**
     * Registers an installed package labelled with the given text; sourceDir points at apk when
     * one is given and stays null otherwise.
     */
    private fun install(name: String, label: String, apk: File? = null) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = name
        applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label; sourceDir = apk?.path }
    })

    /** Opens the screen, which asks for usage access; the user grants it in Settings and comes back. */
    private fun openWithUsageAccess(beforeReturn: (GameUninstallActivity) -> Unit = {}): GameUninstallActivity {
        val activity = Robolectric.buildActivity(GameUninstallActivity::class.java).setup().get()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.action)
        // the system then shares its usage records
        val now = System.currentTimeMillis()
        // Only the game package gets a usage record, covering the last minute.
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
            UsageStatsBuilder.newBuilder().setPackageName(game).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).build())
        // The hook runs before the result is delivered, so an observer registered there sees every
        // insert that follows the return.
        beforeReturn(activity)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        return activity
    }

    /** The package a row's uninstall button asks to remove. */
    private fun packageOf(row: View): String {
        row.findViewById<TextView>(R.id.tv_uninstall).performClick()
        // The started intent's data is a package URI, so schemeSpecificPart gives the package
        // name: package:com.example.game12 yields com.example.game12.
        return shadowOf(row.context as Activity).nextStartedActivityForResult.intent.data!!.schemeSpecificPart
    }

    @Test
    fun afterUsageAccessIsGrantedAnInstalledGameIsListedAndUninstalled() {
        install(game, "星海远征", File(app.filesDir, "starsea.apk").apply { writeBytes(ByteArray(3072)) })
        val activity = openWithUsageAccess()
        val list = activity.findViewById<RecyclerView>(R.id.rv_uninstall)
        // The 3072-byte apk at sourceDir is formatted as 3.00KB; the size label is awaited rather
        // than read at once.
        waitFor { row(list, "星海远征")?.findViewById<TextView>(R.id.tv_size)?.text == "占用存储: 3.00KB" }

        row(list, "星海远征")!!.findViewById<TextView>(R.id.tv_uninstall).performClick()
        val delete = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_DELETE, delete.intent.action)
        assertEquals(Uri.parse("package:$game"), delete.intent.data)
        // The package is removed before the result arrives, so when the screen handles RESULT_OK
        // the package manager no longer lists it and the row is expected to disappear.
        shadowOf(app.packageManager).removePackage(game) // the user confirms
        shadowOf(activity).receiveResult(delete.intent, Activity.RESULT_OK, null)
        waitFor { row(list, "星海远征") == null }
    }

    @Test
    fun eachAppIsInsertedAtItsOwnRow() {
        (1..3).forEach { install("com.example.game$it", "游戏$it") }
        val inserted = ArrayList<Int>()
        openWithUsageAccess {
            it.findViewById<RecyclerView>(R.id.rv_uninstall).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart }
            })
        }
        // Three installs must produce three separate insert notifications at positions 0, 1 and 2,
        // not a single range or three inserts at 0.
        assertEquals(listOf(0, 1, 2), inserted) // the rows the list is told of, as each app is added
    }

    @Test
    fun aScrolledRowShowsOnlyItsOwnApp() {
        (10..39).forEach { install("com.example.game$it", "游戏$it") }
        val list = openWithUsageAccess().findViewById<RecyclerView>(R.id.rv_uninstall)
        // the user scrolls down and back up before the names have loaded, so rows are reused
        list.scrollBy(0, 5_000)
        list.scrollBy(0, -5_000)
        waitFor { true } // the loads start
        Thread.sleep(500)
        waitFor { true } // and their results arrive
        // Every attached row's uninstall target must match its title; for example,
        // com.example.game12 must sit in the row titled 游戏12.
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            assertEquals("游戏" + packageOf(row).removePrefix("com.example.game"), row.findViewById<TextView>(R.id.tv_title).text.toString())
        }
    }
}
