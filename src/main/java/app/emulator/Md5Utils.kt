/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex digits, or
 * null when hashing throws.
 */
package app.emulator

import java.nio.charset.Charset
import java.security.MessageDigest

object Md5Utils {

    @JvmStatic
    fun md5(content: String?): String? {
        try {
            val digest = MessageDigest.getInstance("MD5")
            val bytes = digest.digest(content?.toByteArray(Charset.forName("UTF-8")))
            val hex = StringBuilder(bytes.size * 2)
            for (b in bytes) {
                // Masking turns negative bytes into 0 to 255, and a value below 16 gets a leading
                // zero, so 0x0A becomes "0a".
                var tempInt = b.toInt() and 0xFF
                if (tempInt < 0x10) {
                    hex.append("0")
                }
                hex.append(Integer.toHexString(tempInt))
            }
            return hex.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
