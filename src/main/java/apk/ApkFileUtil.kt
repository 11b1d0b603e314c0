package apk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import install.file.ApkInstaller
import install.file.StoragePaths
import java.io.File
import java.io.IOException
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Installs APKs and their OBB files. An OBB is copied to Android/obb/<package>/ of external
 * storage, where its game reads it; an APK goes to the package installer through ApkInstaller
 * (request 10999); an XAPK is unpacked (StoragePaths.parseXapk) and its task installs it. Without
 * the user's leave to install unknown apps, the settings page for it opens instead (request
 * 20000), and the screen installs again when it returns.
 */
object ApkFileUtil {

    /** main|patch.<versionCode>.<package>.obb */
    private val OBB_NAME: Pattern = Pattern.compile("^(?:main|patch)\\.(\\d+)\\.(.+)\\.obb$")

    /**
     * The matcher of an OBB file name, group 1 its version code and group 2 its package, or null
     * when name is not an OBB name.
     */
    @JvmStatic
    fun matchObbName(name: String): Matcher? = OBB_NAME.matcher(name).takeIf { it.matches() }

    /** Where the OBB called name belongs, or null when name is not an OBB name. */
    @JvmStatic
    fun getObbFile(name: String): File? {
        val matcher = matchObbName(name) ?: return null
        // Group 2 is the package, so "main.5.a.b.obb" goes to Android/obb/a.b/main.5.a.b.obb under
        // external storage.
        return File(Environment.getExternalStorageDirectory(), "Android/obb/${matcher.group(2)}/$name")
    }

    /** Copies the OBB at path to where it belongs; false when its name is not an OBB name or the copy fails. */
    @JvmStatic
    fun copyObb(path: String): Boolean {
        val source = File(path)
        val target = getObbFile(source.name) ?: return false
        return try {
            // The package folder may not exist yet. mkdirs' result is ignored, so a folder that
            // cannot be made shows up as the copy's IOException.
            target.parentFile?.mkdirs()
            // Overwrite is on, so an OBB already at the target is replaced.
            source.copyTo(target, true)
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun installApkWithObb(activity: FragmentActivity, apk: File, obbPaths: Array<String>?) {
        openInstaller(activity, apk, obbPaths)
    }

    @JvmStatic
    fun installApk(activity: FragmentActivity, apk: File) {
        install(activity, apk)
    }

    /** Copies each OBB, then opens the installer for the APK. */
    @JvmStatic
    fun openInstaller(activity: Activity, apk: File, obbPaths: Array<String>?) {
        // Every OBB is copied before the installer opens. A copy that fails is not reported and
        // does not stop the install.
        obbPaths?.forEach { copyObb(it) }
        install(activity, apk)
    }

    @JvmStatic
    fun install(activity: Activity, apk: File) {
        // Below API 26 there is no per-app permission to check, so the install goes straight
        // ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
            activity.startActivityForResult(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}")),
                20000
            )
            return
        }
        // The suffix match is case-sensitive, so ".XAPK" goes to ApkInstaller. When parseXapk
        // returns null, nothing is installed.
        if (apk.name.endsWith(".xapk")) StoragePaths.parseXapk(apk.path)?.run(activity)
        else ApkInstaller.install(apk, activity)
    }
}
