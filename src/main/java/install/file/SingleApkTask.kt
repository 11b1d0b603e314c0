package install.file

import android.app.Activity
import java.io.File

/**
 * An xapk holding one APK: it goes to the package installer.
 */
class SingleApkTask(xapkPath: String, unzipDir: File) : XapkTask(xapkPath, unzipDir) {

    override fun onUnzipped(name: String, context: Activity) {
        // The first .apk found; null when there is none or the folder cannot be listed.
        val apk = getUnzipDir().listFiles()?.firstOrNull { it.isFile && it.name.endsWith(".apk") }
        ApkInstaller.install(apk, context)
    }
}
