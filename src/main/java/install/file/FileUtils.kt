/*
 * Small path helpers built on java.io.File. Blank input, meaning null, empty or all whitespace per
 * isBlank, becomes null or an empty result instead of a File.
 */
package install.file

import java.io.File

/**
 * 文件相关工具方法。
 */
object FileUtils {

    fun ensureDir(dir: File?): Boolean {
        // Null gives false. An existing path gives true only if it is a directory, so an existing
        // regular file fails. Otherwise mkdirs also creates any missing parents.
        return dir != null && if (dir.exists()) {
            dir.isDirectory
        } else {
            dir.mkdirs()
        }
    }

    fun ensureDirPath(dirPath: String): Boolean {
        return ensureDir(toFile(dirPath))
    }

    fun toFile(filePath: String): File? {
        return if (isBlank(filePath)) null else File(filePath)
    }

    fun getFileName(filePath: String): String {
        if (isBlank(filePath)) return ""
        val separatorIndex = filePath.lastIndexOf(File.separator)
        return if (separatorIndex != -1) filePath.substring(separatorIndex + 1) else filePath
    }

    fun getBaseName(file: File?): String {
        return if (file == null) "" else getNameWithoutExt(file.path)
    }

    fun getNameWithoutExt(filePath: String): String {
        if (isBlank(filePath)) return ""
        val dotIndex = filePath.lastIndexOf('.')
        val separatorIndex = filePath.lastIndexOf(File.separator)
        if (separatorIndex == -1) {
            return if (dotIndex != -1) filePath.substring(0, dotIndex) else filePath
        }
        // A dot before the last separator belongs to a folder, not to the name: "/a.b/c" gives
        // "c", while "/a/c.tar.gz" gives "c.tar".
        return if (dotIndex != -1 && separatorIndex <= dotIndex) {
            filePath.substring(separatorIndex + 1, dotIndex)
        } else {
            filePath.substring(separatorIndex + 1)
        }
    }

    fun isBlank(s: String?): Boolean {
        return if (s == null) {
            true
        } else {
            for (c in s) if (!c.isWhitespace()) return false
            true
        }
    }
}
