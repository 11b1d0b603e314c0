package util

import java.util.Locale

/**
 * Finds the first number with an optional unit letter after it. "300 K" gives 300 and K; "2048"
 * gives 2048 and no unit.
 */
private val SIZE = Regex("([0-9]+(?:\\.[0-9]+)?)\\s*([KMGT]?)B?", RegexOption.IGNORE_CASE)

/**
 * Sizes as the server and the app write them ("12.5MB", "300 K", "大小：1.2GB", "2048"): the number
 * times its unit (B, K/KB, M/MB, G/GB; none means bytes), in bytes.
 */
object SizeUtils {

    /**
     * 0 when the text is null or holds no size.
     */
    @JvmStatic
    fun parseSize(size: String?): Number = size?.parseSize() ?: 0
}

/**
 * The size in this text in bytes, or null when it holds none.
 */
fun String.parseSize(): Number? {
    val match = SIZE.find(this) ?: return null
    val unit = when (match.groupValues[2].uppercase(Locale.ROOT)) {
        "K" -> 1024.0
        "M" -> 1024.0 * 1024
        "G" -> 1024.0 * 1024 * 1024
        "T" -> 1024.0 * 1024 * 1024 * 1024
        else -> 1.0
    }
    // "12.5MB" gives 12.5 × 1048576 = 13107200.0. This is always a Double; only
    // SizeUtils.parseSize gives the Int 0.
    return match.groupValues[1].toDouble() * unit
}
