package app.install

import com.jaldevex.install.data.KeyValue
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * The app's HTTP client (OkHttp). When the system property `app.server` holds a base address
 * (such as http://127.0.0.1:8080), every request goes to that scheme, host and port instead, with
 * its path and query kept: the one setting that points the app at another server.
 */
class HttpClient2 private constructor() {

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val url = serverUrl(request.url())
            chain.proceed(if (url == request.url()) request else request.newBuilder().url(url).build())
        }
        .build()

    fun get(url: String): Response {
        return okHttpClient.newCall(Request.Builder().url(url).build()).execute()
    }

    fun get(url: String, callback: Callback) {
        okHttpClient.newCall(Request.Builder().url(url).build()).enqueue(callback)
    }

    fun post(url: String, json: String): Response {
        return okHttpClient.newCall(Request.Builder().url(url).post(RequestBody.create(JSON, json)).build()).execute()
    }

    fun post(url: String, json: String, header: KeyValue): Response {
        val request = Request.Builder().url(url).header(header.key, header.value)
            .post(RequestBody.create(JSON, json)).build()
        return okHttpClient.newCall(request).execute()
    }

    /**
     * Bytes start..end (inclusive) of the resource; a server that honours it answers 206.
     */
    fun getRange(url: String, start: Long, end: Long): Response {
        val request = Request.Builder().url(url).header("Range", "bytes=$start-$end").build()
        return okHttpClient.newCall(request).execute()
    }

    companion object {
        private val JSON = MediaType.parse("application/json; charset=utf-8")
        private val INSTANCE by lazy { HttpClient2() }

        @JvmStatic
        fun getInstance(): HttpClient2 = INSTANCE

        @JvmStatic
        fun client(): HttpClient2 = INSTANCE

        private fun serverUrl(url: HttpUrl): HttpUrl {
            val server = System.getProperty("app.server")?.let { HttpUrl.parse(it) } ?: return url
            return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
        }

        /**
         * The address a request for this url goes to (see `app.server`), for the app's requests
         * that do not go through this client.
         */
        @JvmStatic
        fun serverUrl(url: String): String = HttpUrl.parse(url)?.let { serverUrl(it).toString() } ?: url
    }
}
