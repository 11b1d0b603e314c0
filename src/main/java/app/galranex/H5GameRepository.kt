/*
 * Fetches H5 game listings and single game details over HTTP, and parses the JSON body into
 * BoolApiResult objects with one lazily built Gson. Both methods send type 0 as sy and any other
 * type as pc. A missing or empty body, or any exception from the request or the parsing, is
 * printed and answered with BoolApiResult.empty() instead of being thrown.
 */
package app.galranex

import app.install.HttpClient2
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.H5GameDetailData
import com.jaldevex.install.data.H5PageData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object H5GameRepository {

    private val gson by lazy { Gson() }

    /**
     * Subclassing TypeToken keeps the nested generic arguments at runtime, so Gson can build the
     * inner data type instead of a plain map.
     */
    private class H5PageTypeToken : TypeToken<BoolApiResult<H5PageData>>()
    private class H5GameDetailTypeToken : TypeToken<BoolApiResult<H5GameDetailData>>()

    fun fetchH5GameDetail(type: Int, id: String): BoolApiResult<H5GameDetailData> {
        val url = "https://api.example/installer/h5gamedetail?type=${if (type == 0) "sy" else "pc"}&id=$id"
        try {
            HttpClient2.getInstance().get(url).body()?.string()?.let {
                if (it.isNotEmpty()) {
                    return gson.fromJson<BoolApiResult<H5GameDetailData>>(it, H5GameDetailTypeToken().type)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    fun fetchH5Page(type: Int, page: Int = 1, clsid: String = ""): BoolApiResult<H5PageData> {
        val url = StringBuilder()
        url.append("https://api.example/installer/h5game?type=${if (type == 0) "sy" else "pc"}&page=$page")
        // The clsid filter is added only when it is non-empty, so fetchH5Page(1, 2) asks for
        // type=pc&page=2 with no clsid.
        url.append(if (clsid.isEmpty()) "" else "&clsid=$clsid")
        try {
            HttpClient2.getInstance().get(url.toString()).body()?.string()?.let {
                if (it.isNotEmpty()) {
                    return gson.fromJson(it, H5PageTypeToken().type)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }
}
