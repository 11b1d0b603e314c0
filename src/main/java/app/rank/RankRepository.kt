/*
 * Downloads one page of rank items for a group and period and parses the JSON body with Gson into
 * a BoolApiResult. It returns BoolApiResult.empty() on any exception, a null body or an empty
 * body.
 */
package app.rank

import app.install.HttpClient2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.RankItemData

object RankRepository {
    private val gson: Gson by lazy {
        Gson()
    }

    fun fetchRankPage(group: String, period: String, page: Int): BoolApiResult<List<RankItemData>> {
        try {
            val response = HttpClient2.client().get("https://api.rankhub.example/installer/roll?group=$group&period=$period&page=$page").body()
            if (response != null) {
                val result = response.string()
                if (result.isNotEmpty()) {
                    return gson.fromJson(result, RankResultType().type)
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace();
        }
        return BoolApiResult.empty()
    }

    /**
     * Subclassing TypeToken keeps the full generic type, so Gson builds RankItemData elements
     * instead of erased maps.
     */
    private class RankResultType : TypeToken<BoolApiResult<List<RankItemData>>>()
}
