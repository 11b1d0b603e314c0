package net

import app.install.ApiUrls
import app.install.HttpClient2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaldevex.install.data.IntApiResult
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The account API client: posts a form (its "action" names the request) to the account API and
 * reads the reply {status, msg, data}.
 */
object ApiClient {

    private val defaultGson = Gson()

    /**
     * The reply with its data read as [type]; IntApiResult.empty() (status 0) when the request or
     * the parsing fails.
     */
    fun <T> request(params: Map<out String?, Any?>, type: Class<T>, gson: Gson = defaultGson): IntApiResult<T> {
        try {
            val json = post(params)
            // getParameterized builds IntApiResult<type>, so data is read as T rather than a map;
            // a null parse turns into empty().
            return gson.fromJson(json, TypeToken.getParameterized(IntApiResult::class.java, type).type)
                ?: IntApiResult.empty()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return IntApiResult.empty()
    }

    /**
     * Posts the form and returns the reply's body; throws on a network error or a status other
     * than 200.
     */
    fun post(params: Map<out String?, Any?>): String {
        val form = params.entries.joinToString("&") {
            // Null keys and values are sent as empty strings; pairs follow the map's order.
            URLEncoder.encode(it.key.orEmpty(), "UTF-8") + "=" + URLEncoder.encode(it.value?.toString().orEmpty(), "UTF-8")
        }
        val connection = URL(HttpClient2.serverUrl(ApiUrls.accountUrl)).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // toByteArray writes UTF-8, and after URL encoding the form holds only ASCII.
            connection.outputStream.use { it.write(form.toByteArray()) }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            connection.disconnect()
        }
    }
}
