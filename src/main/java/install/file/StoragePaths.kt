/*
 * Unpacks an xapk archive into a per-file folder under external storage and classifies it.
 * getDownloadDir names and creates that folder. findPngIcon and parseXapk each extract a filtered
 * set of entries into it and then scan only its top-level files, and parseXapk also extracts obb
 * entries to the storage root. Every entry filter rejects names with a ".." segment.
 */
package install.file

import android.os.Environment
import com.wuliang.lib.ZipUtils
import java.io.File

/**
 * xapk 文件存储路径解析。
 *
 * 解压目录固定放在 sdcard/Download/fernapp/<xapk文件名去扩展名>
 */
object StoragePaths {

    fun getDownloadDir(file: File): String? {
        val dirPath =
            buildString {
                append(Environment.getExternalStorageDirectory().absolutePath)
                append(File.separator)
                append("Download")
                append(File.separator)
                append("fernapp")
                append(File.separator)
                // For "/x/game.xapk" the base name is "game", so the folder is
                // <storage>/Download/fernapp/game. If the folder cannot be created, the result is
                // null.
                append(FileUtils.getBaseName(file))
            }
        return if (!FileUtils.ensureDirPath(dirPath)) null else dirPath
    }

    fun findPngIcon(xapkPath: String?): File? {
        if (xapkPath == null || xapkPath.isEmpty()) return null
        val xapkFile = File(xapkPath)
        val unzipDirPath = getDownloadDir(xapkFile)
        if (unzipDirPath == null || unzipDirPath.isEmpty()) return null
        val unzipDir = File(unzipDirPath)

        try {
            ZipUtils.unzip(xapkFile, unzipDir.absolutePath) { name -> isPng(name) }
        } catch (e: java.util.zip.ZipException) {
            e.printStackTrace()
            return null
        }

        val files = unzipDir.listFiles()
        files?.let {
            // The first top-level .png returned by listFiles wins, and listFiles gives no defined
            // order.
            for (icon in it) if (icon.isFile && icon.name.endsWith(".png")) {
                val path = icon.absolutePath
                if (path != null && !path.isEmpty()) return icon
            }
        }
        return null
    }

    private fun isPng(name: String): Boolean = name.endsWith(".png") && staysInTarget(name)

    // 条目名不得包含 ".." 路径段，保证解压结果留在目标目录内
    private fun staysInTarget(name: String): Boolean =
        name.split('/', '\\').none { it == ".." }

    fun parseXapk(xapkPath: String?): XapkTask? {
        if (xapkPath == null || xapkPath.isEmpty()) return null

        val xapkFile = File(xapkPath)
        val unzipDirPath = getDownloadDir(xapkFile)
        if (unzipDirPath == null || unzipDirPath.isEmpty()) return null

        val unzipDir = File(unzipDirPath)
        try {
            ZipUtils.unzip(xapkFile, unzipDir.absolutePath) { name -> isApkOrPng(name) }
        } catch (e: java.util.zip.ZipException) {
            e.printStackTrace()
            return null
        }

        var apkCount = 0
        unzipDir.listFiles()!!.forEach { file ->
            if (file.isFile && file.name.endsWith(".apk")) apkCount++
        }

        // Obb entries are written relative to the storage root rather than the unzip folder. A
        // ZipException here makes the whole parse return null.
        if (!unzipObbFiles(xapkFile)) return null

        // Two or more top-level APKs give MultiApkTask; one or none gives SingleApkTask.
        return if (apkCount > 1) MultiApkTask(xapkPath, unzipDir) else SingleApkTask(
            xapkPath,
            unzipDir
        )
    }

    private fun isApkOrPng(name: String): Boolean =
        (name.endsWith(".apk") || name.endsWith(".png")) && staysInTarget(name)

    // 将 Android/obb 下的条目解压到外部存储根目录，解压成功返回 true
    private fun unzipObbFiles(xapkFile: File): Boolean {
        return try {
            ZipUtils.unzip(
                xapkFile,
                Environment.getExternalStorageDirectory().absolutePath
            ) { name -> isObbPath(name) }
            true
        } catch (e: java.util.zip.ZipException) {
            e.printStackTrace()
            false
        }
    }

    private fun isObbPath(name: String): Boolean = name.contains("Android/obb") && staysInTarget(name)
}
