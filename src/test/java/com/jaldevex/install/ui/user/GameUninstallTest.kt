package com.jaldevex.install.ui.user

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.Settings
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

    @Test
    fun afterUsageAccessIsGrantedAnInstalledGameIsListedAndUninstalled() {
        val apk = File(app.filesDir, "starsea.apk").apply { writeBytes(ByteArray(3072)) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = game
            applicationInfo = ApplicationInfo().apply { packageName = game; nonLocalizedLabel = "星海远征"; sourceDir = apk.path }
        })
        val activity = Robolectric.buildActivity(GameUninstallActivity::class.java).setup().get()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.action)

        // the user grants usage access in Settings: the system then shares its usage records
        val now = System.currentTimeMillis()
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
            UsageStatsBuilder.newBuilder().setPackageName(game).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).build())
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        val list = activity.findViewById<RecyclerView>(R.id.rv_uninstall)
        waitFor { row(list, "星海远征")?.findViewById<TextView>(R.id.tv_size)?.text == "占用存储: 3.00KB" }

        row(list, "星海远征")!!.findViewById<TextView>(R.id.tv_uninstall).performClick()
        val delete = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_DELETE, delete.intent.action)
        assertEquals(Uri.parse("package:$game"), delete.intent.data)
        shadowOf(app.packageManager).removePackage(game) // the user confirms
        shadowOf(activity).receiveResult(delete.intent, Activity.RESULT_OK, null)
        waitFor { row(list, "星海远征") == null }
    }
}
