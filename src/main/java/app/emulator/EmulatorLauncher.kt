/*
 * Starts an external emulator app for a game file, picking the emulator from the game's type
 * string. launch checks its inputs, and shows a toast and stops when either is missing. It then
 * hands off to one launcher per emulator, each of which fires an explicit intent at a fixed
 * package and activity. That intent carries the game's path, or a content URI for arcade games.
 * When that activity is not installed, the launcher looks in the "sp1" preferences under its own
 * key, e1 to e5, for an APK saved earlier, and installs it if the file still exists; otherwise
 * showDownloadDialog fetches the APK, records its path under that key and installs it, so later
 * failures reuse the download.
 */
package app.emulator

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import apk.ApkFileUtil
import app.emulator.download.EmulatorDownloadDialog
import app.files.extension
import com.jaldevex.install.data.EmulatorGameItemData
import com.xiawaninstall.tool.R
import java.io.File

object EmulatorLauncher {

    fun launch(activity: Activity, type: String?, gameSrc: String?) {
        if (type.isNullOrEmpty()) {
            ToastUtils.makeText("缺少游戏类型").show()
            return
        }
        if (gameSrc.isNullOrEmpty()) {
            ToastUtils.makeText("找不到游戏文件，请尝试重新下载").show()
            return
        }

        // NES, GG and GBC share one emulator, and any type without a case here ends at the else
        // toast asking the user to update the app.
        when (EmulatorGameItemData.Type.forName(type)) {
            EmulatorGameItemData.Type.NES, EmulatorGameItemData.Type.GG, EmulatorGameItemData.Type.GBC -> launchNostalgia(activity, gameSrc)
            EmulatorGameItemData.Type.GBA -> launchGba(activity, gameSrc)
            EmulatorGameItemData.Type.NDS -> launchDrastic(activity, gameSrc)
            EmulatorGameItemData.Type.ARCADE -> launchMame(activity, gameSrc)
            EmulatorGameItemData.Type.PSP -> launchPpsspp(activity, gameSrc)
            else -> ToastUtils.makeText("暂不支持该类型游戏，请检查${activity.getString(R.string.app_name)}是否为最新版本").show()
        }
    }

    fun launchNostalgia(activity: Activity, gameSrc: String) {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            val component = ComponentName("com.xiawaninstall.tool.emu1", "nostalgia.emu.EmuStartActivity")
            intent.component = component
            intent.putExtra("path", gameSrc)
            intent.putExtra("slot", 0)
            // The emulator also gets the lowercased extension, so "Mario.NES" sends "nes", and a
            // name without a dot sends an empty string.
            intent.putExtra("type", File(gameSrc).extension.lowercase())
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val sp = activity.getSharedPreferences("sp1", Context.MODE_PRIVATE)
            val apk = sp.getString("e1", "")
            // A saved path whose file has been deleted counts as absent, so the APK is downloaded
            // again.
            if (!apk.isNullOrEmpty() && File(apk).exists()) {
                ApkFileUtil.install(activity, File(apk))
            } else {
                showDownloadDialog(activity, "https://files1.example/android2/mnq/nes_gg_gbc_emulator.apk", "e1")
            }
        }
    }

    fun launchGba(activity: Activity, gameSrc: String) {
        try {
            val intent = Intent()
            // Unlike the NES launcher, no action is set here, and the explicit component alone
            // picks the activity.
            val component = ComponentName("com.fastemulator.gba.xw", "com.xiawaninstall.tool.QuickStartActivity")
            intent.component = component
            intent.putExtra("path", gameSrc)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val sp = activity.getSharedPreferences("sp1", Context.MODE_PRIVATE)
            val apk = sp.getString("e2", "")
            if (!apk.isNullOrEmpty() && File(apk).exists()) {
                ApkFileUtil.install(activity, File(apk))
            } else {
                showDownloadDialog(activity, "https://files2.example/android3/mnq/GBAEmulator.apk", "e2")
            }
        }
    }

    fun launchDrastic(activity: Activity, gameSrc: String) {
        try {
            val intent = Intent()
            val component = ComponentName("com.dsemu.drastic.xw", "com.xiawaninstall.tool.QuickStartActivity")
            intent.component = component
            intent.putExtra("path", gameSrc)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val sp = activity.getSharedPreferences("sp1", Context.MODE_PRIVATE)
            val apk = sp.getString("e3", "")
            if (!apk.isNullOrEmpty() && File(apk).exists()) {
                ApkFileUtil.install(activity, File(apk))
            } else {
                showDownloadDialog(activity, "https://files2.example/android3/mnq/NDSEmulator.apk", "e3")
            }
        }
    }

    fun launchMame(activity: Activity, gameSrc: String) {
        try {
            val intent = Intent()
            val component = ComponentName("com.mame.xw", "com.seleuco.mame4droid.MAME4droid")
            intent.component = component
            // The arcade emulator reads the game from intent data under a view action rather than
            // from a path extra.
            intent.action = Intent.ACTION_VIEW
            // The file is exposed as a content URI through this app's FileProvider, whose
            // authority is the package name plus ".xwFileProvider"; only a missing activity is
            // caught below.
            intent.data = FileProvider.getUriForFile(activity, activity.packageName + ".xwFileProvider", File(gameSrc))
            // These flags grant the emulator temporary read and write access to that URI.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val sp = activity.getSharedPreferences("sp1", Context.MODE_PRIVATE)
            val apk = sp.getString("e4", "")
            if (!apk.isNullOrEmpty() && File(apk).exists()) {
                ApkFileUtil.install(activity, File(apk))
            } else {
                showDownloadDialog(activity, "https://files1.example/android2/mnq/ArcadeEmulator.apk", "e4")
            }
        }
    }

    fun launchPpsspp(activity: Activity, gameSrc: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.component = ComponentName("org.ppsspp.ppsspp", "org.ppsspp.ppsspp.PpssppActivity")
            // PPSSPP takes the game path from this named extra rather than from intent data.
            intent.putExtra("org.ppsspp.ppsspp.Shortcuts", gameSrc)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            val sp = activity.getSharedPreferences("sp1", Context.MODE_PRIVATE)
            val apk = sp.getString("e5", "")
            if (!apk.isNullOrEmpty() && File(apk).exists()) {
                ApkFileUtil.install(activity, File(apk))
            } else {
                showDownloadDialog(activity, "https://www.ppsspp.org/files/1_11_3/ppsspp.apk", "e5")
            }
        }
    }

    /**
     * The callback receives the downloaded APK's local path, which is saved under key before
     * installing so the matching launcher finds it on its next failure.
     */
    fun showDownloadDialog(activity: Activity, apkUrl: String, key: String) {
        val dialog = EmulatorDownloadDialog(apkUrl, activity) { path ->
            val sp = activity.getSharedPreferences("sp1", Context.MODE_PRIVATE)
            sp.edit().putString(key, path).apply()
            ApkFileUtil.install(activity, File(path))
        }
        dialog.show()
    }
}
