package app.install

import java.util.Locale
import util.SizeUtils

/**
 * Addresses of the installer API, and the size texts the lists show.
 */
object ApiUrls {

    /**
     * The installer API; search is offered only while it is set.
     */
    @JvmStatic
    val baseUrl: String = "https://api3.example/installer/"

    /**
     * The game's page, as shared with its name.
     */
    @JvmStatic
    fun buildUrl(id: String): String = "${baseUrl}gamedetail?id=$id"

    /**
     * Bytes as text: "0B", "512B", "12.50KB", "3.20MB", "1.05GB".
     */
    @JvmStatic
    fun formatSize(size: Double): String = when {
        size < 1024 -> "${size.toLong()}B"
        size < 1024.0 * 1024 -> String.format(Locale.ROOT, "%.2fKB", size / 1024)
        size < 1024.0 * 1024 * 1024 -> String.format(Locale.ROOT, "%.2fMB", size / 1024 / 1024)
        else -> String.format(Locale.ROOT, "%.2fGB", size / 1024 / 1024 / 1024)
    }

    @JvmStatic
    fun formatSize(size: Long): String = formatSize(size.toDouble())

    /**
     * The bytes in a size text such as "12.5MB" or "大小：3.20MB"; 0 when there are none.
     */
    @JvmStatic
    fun parseSize(size: String?): Double = SizeUtils.parseSize(size).toDouble()
}
