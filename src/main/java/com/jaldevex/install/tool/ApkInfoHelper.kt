package com.jaldevex.install.tool

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import java.io.File

/**
 * Package information of installed apps and of APK files.
 */
object ApkInfoHelper {

    /**
     * The package info of the APK file at nameOrPath when it is a path, otherwise of the installed
     * package of that name; null when there is none.
     */
    @JvmStatic
    fun getPackageInfo(context: Context, nameOrPath: String?): PackageInfo? {
        if (nameOrPath.isNullOrEmpty()) return null
        // A separator means a file path. Package names never contain one, so the two cases cannot
        // mix.
        if (nameOrPath.contains(File.separatorChar)) return getArchivePackageInfo(context, nameOrPath)
        return queryPackage(context, nameOrPath)
    }

    /** The package info of the APK file at path, or null when it cannot be read. */
    @JvmStatic
    fun getArchivePackageInfo(context: Context, path: String?): PackageInfo? {
        if (path.isNullOrEmpty()) return null
        // Flags 0 fills in only the basic package fields.
        return context.packageManager.getPackageArchiveInfo(path, 0)
    }

    /** The installed package, or null when it is not installed. */
    @JvmStatic
    fun queryPackage(context: Context, packageName: String?): PackageInfo? {
        if (packageName.isNullOrEmpty()) return null
        return try {
            // With flags 0, no activities, permissions or signatures are filled in.
            context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /** An APK file's application info, pointed at the file so that its icon and label load from it. */
    @JvmStatic
    fun getApplicationInfo(packageInfo: PackageInfo, source: String): ApplicationInfo? {
        // This changes the ApplicationInfo in place and returns that same object. It is null when
        // the package carries no application info.
        return packageInfo.applicationInfo?.apply {
            sourceDir = source
            publicSourceDir = source
        }
    }

    /**
     * A null info gives a null drawable.
     */
    @JvmStatic
    fun loadIcon(context: Context, info: ApplicationInfo?): Drawable? = info?.loadIcon(context.packageManager)

    /** Bytes an installed app's APK files take. */
    @JvmStatic
    fun getAppSize(context: Context, info: ApplicationInfo): Long {
        // The base APK plus any split APKs. A missing file adds 0, because File.length() returns 0
        // for it.
        val paths = listOfNotNull(info.sourceDir) + (info.splitSourceDirs?.toList() ?: emptyList())
        return paths.sumOf { File(it).length() }
    }

    @JvmStatic
    fun copyToClipboard(context: Context, label: String, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // This replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }
}
