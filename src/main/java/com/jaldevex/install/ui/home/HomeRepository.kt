/*
 * Fetches the home-screen payload for one category over HTTP and parses the recommend response
 * with Gson into a BoolApiResult<HomeData>. The parsed data is kept in cachedHomeData, and the
 * caller gets back a single Boolean that says whether the fetch worked.
 */
package com.jaldevex.install.ui.home

import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.HomeData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.install.HttpClient2

object HomeRepository {

    @Suppress("MemberVisibilityCanBePrivate")
    enum class HomeCategory(val path: String) {
        RECOMMEND("index"),
        GAME(""),
        APPLICATION(""),
        RANK(""),
        COLLECTION("")
    }

    /**
     * Holds the last parsed home data and is left unchanged when a fetch throws, returns an empty
     * or missing body, or carries no data.
     */
    var cachedHomeData: HomeData? = null

    val gson by lazy { Gson() }

    fun fetchHomeData(category: HomeCategory): Boolean {
        return try {
            HttpClient2.getInstance().get("https://api3.example/installer/${category.path}")
                .body()?.string()?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    when(category) {
                        HomeCategory.RECOMMEND -> gson.fromJson<BoolApiResult<HomeData>>(
                            it, object : TypeToken<BoolApiResult<HomeData>>() {}.type
                        )
                        HomeCategory.GAME -> TODO()
                        HomeCategory.APPLICATION -> TODO()
                        HomeCategory.RANK -> TODO()
                        HomeCategory.COLLECTION -> TODO()
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }.also {
            when (category) {
                // The cache is written whenever data is non-null, before the status flag is
                // checked, so a response whose status is false can still replace the cached data.
                HomeCategory.RECOMMEND -> it?.data?.also { data -> cachedHomeData = data }
                HomeCategory.GAME -> TODO()
                HomeCategory.APPLICATION -> TODO()
                HomeCategory.RANK -> TODO()
                HomeCategory.COLLECTION -> TODO()
            }
        }.let { it != null && it.status && it.data != null }
    }
}
