package app.install

import java.net.URLEncoder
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
     * The account API. Login, register and the profile go to it as forms; the phone and password
     * requests below are queries on it, built as the address they go to (HttpClient2.serverUrl).
     */
    const val accountUrl = "https://i.account.example/api.html"

    /**
     * An SMS code for [mobile]; type 3 binds the phone, 6 unbinds it.
     */
    @JvmStatic
    fun getSmsCodeUrl(token: String, mobile: String, type: Int): String =
        account("action=sendcode&token=$token&mobile=${encode(mobile)}&type=$type&from=feedearn")

    /**
     * [phone] comes URL-encoded.
     */
    @JvmStatic
    fun getBindPhoneUrl(token: String, phone: String, code: String): String =
        account("action=bindphone&token=$token&mobile=$phone&code=${encode(code)}&from=feedearn")

    @JvmStatic
    fun getUnbindPhoneUrl(token: String, phone: String, code: String): String =
        account("action=unbindphone&token=$token&mobile=$phone&code=${encode(code)}&from=feedearn")

    /**
     * An SMS code for [phone] (way 1) before a new password is set, signed with [sign].
     */
    @JvmStatic
    fun buildCodeUrl(time: String, phone: String, way: Int, operate: String, from: String, type: Int, sign: String): String =
        account("action=mobileEmailInterface&way=$way&type=$type&time=$time&operate=$operate" +
            "&identity=${encode(phone)}&from=$from&signature=$sign")

    /**
     * Sets a new password for the user [username] (URL-encoded) with the SMS code sent to it.
     */
    @JvmStatic
    fun buildModifyPassUrl(password: String, code: String, username: String, token: String): String =
        account("action=modifypass&username=$username&password=${encode(password)}&code=${encode(code)}&token=$token&from=feedearn")

    private fun account(query: String): String = HttpClient2.serverUrl("$accountUrl?$query")

    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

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
