/*
 * Installs the split APKs unpacked from an xapk as one app. Every .apk file directly in the unzip
 * folder is streamed into a single full-install PackageInstaller session. When the session is
 * committed, the installer's result goes back to the calling activity's own class.
 */
package install.file

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import java.io.File

/**
 * An xapk holding split APKs: they are installed together in one package installer session, whose
 * result returns to the activity.
 */
class MultiApkTask(xapkPath: String, unzipDir: File) : XapkTask(xapkPath, unzipDir) {

    override fun onUnzipped(name: String, context: Activity) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // use closes the session after commit has run, once the block ends.
        installer.openSession(installer.createSession(params)).use { session ->
            getUnzipDir().listFiles()?.filter { it.isFile && it.name.endsWith(".apk") }?.forEach { apk ->
                session.openWrite(apk.name, 0, apk.length()).use { out ->
                    apk.inputStream().use { it.copyTo(out) }
                    session.fsync(out)
                }
            }
            // FLAG_MUTABLE lets the installer add its status extras to this Intent, and
            // FLAG_UPDATE_CURRENT refreshes an earlier PendingIntent with the same request code.
            val result = PendingIntent.getActivity(
                context, 10999, Intent(context, context.javaClass),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            session.commit(result.intentSender)
        }
    }
}
