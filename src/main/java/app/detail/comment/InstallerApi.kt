/*
 * Wraps installer and comment endpoints in blocking calls that fetch JSON through HttpClient2 and
 * turn it into result objects with Gson. Each method builds a URL or JSON body, reads the body as
 * a string and parses it only when it is non-empty. Exceptions are printed, and like an empty body
 * they fall through to a failure value that differs by method: null, an empty result, or a result
 * carrying false and an error message. Most methods use the plain gson instance. News responses go
 * through lazyGson, and their classes are added to registeredTypes just before parsing.
 */
package app.detail.comment

import android.net.Uri
import app.install.HttpClient2
import user.UserSession
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.CodeApiResult
import com.jaldevex.install.data.EmulatorPageData
import com.jaldevex.install.data.FindPageData
import com.jaldevex.install.data.GameCategoryItemData
import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.data.GameCommentListData
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.data.GamePageListData
import com.jaldevex.install.data.GiftPackKey
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.data.IntApiResult
import com.jaldevex.install.data.KeyValue
import com.jaldevex.install.data.NewsDetailPageData
import com.jaldevex.install.data.NewsListData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object InstallerApi {

    /**
     * Each nested TypeToken subclass keeps its full generic type at runtime. Gson needs this to
     * build nested payloads such as BoolApiResult<List<...>> as typed objects rather than untyped
     * maps.
     */
    class EvaluationListResultType : TypeToken<BoolApiResult<List<HomeData.EvaluationData>>>()

    class EmulatorPageResultType : TypeToken<BoolApiResult<EmulatorPageData>>()

    class GamePageResultType : TypeToken<BoolApiResult<GamePageListData>>()

    class BoolIntResultType : TypeToken<BoolApiResult<Int>>()

    class GameDetailResultType : TypeToken<BoolApiResult<GameDetailData>>()

    class CategoryItemsResultType : TypeToken<BoolApiResult<Array<GameCategoryItemData>>>()

    class CommentListResultType : TypeToken<IntApiResult<GameCommentListData>>()

    class CollectItemListType : TypeToken<List<GameCollectItemData>>()

    class GiftPackKeyResultType : TypeToken<BoolApiResult<Array<GiftPackKey>>>()

    class FavoriteListType : TypeToken<List<GameCollectItemData>>()

    class CodeCommentResultType : TypeToken<CodeApiResult<Map<String, String>>>()

    class CodeBoolResultType : TypeToken<CodeApiResult<Boolean>>()

    class GiftDrawResultType : TypeToken<BoolApiResult<String>>()

    /**
     * Serves as the initializer passed to lazy(), so the Gson carrying ApiTypeAdapterFactory is
     * only built on the first read of lazyGson.
     */
    private object GsonLazyHolder : Function0<Gson> {
        override fun invoke(): Gson {
            return GsonBuilder()
                .registerTypeAdapterFactory(ApiTypeAdapterFactory())
                .create()
        }

        // 对 registeredTypes 中的类型使用单独的适配器
        class ApiTypeAdapterFactory : com.google.gson.TypeAdapterFactory {
            override fun <T : Any?> create(
                gson: Gson,
                typeToken: TypeToken<T>
            ): com.google.gson.TypeAdapter<T>? {
                // Only types added to registeredTypes get the plain Gson's adapter; returning
                // null for every other type lets Gson fall back to its default adapters.
                for (type in registeredTypes) {
                    if (type == typeToken.type) {
                        // The adapter comes from the plain gson, which has no
                        // ApiTypeAdapterFactory, so this lookup cannot loop back into this
                        // factory.
                        return InstallerApi.gson.getAdapter(typeToken)
                    }
                }
                return null
            }
        }
    }

    //安装器的Gson解析对象
    private val gson: Gson = Gson()

    //需要使用Gson解析器的类型
    private val registeredTypes = hashSetOf<Type>()

    //程序自定义的Gson解析对象
    private val gsonLazy: Lazy<Gson> = lazy(GsonLazyHolder)
    /**
     * Reading this property triggers gsonLazy. Kotlin's default lazy mode is synchronized, so only
     * one Gson is created even if first calls run concurrently.
     */
    val lazyGson by gsonLazy

    /**
     * 获取详情页的内容
     * @param id 游戏id
     */
    fun getGameDetail(url: String, id: String): BoolApiResult<GameDetailData>? {
        try {
            // The id is appended without encoding after '?', so the caller's url is expected to
            // have no query part yet.
            val requestUrl = "$url?id=$id"
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                val type = GameDetailResultType().type
                return gson.fromJson<BoolApiResult<GameDetailData>>(response, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Null covers network failure, an empty body and a parse error alike.
        return null
    }

    fun getFindPage(tid: String?, order: String, page: Int): FindPageData {
        try {
            // Uri.Builder percent-encodes each value. A null tid is sent as an empty tid
            // parameter.
            val requestUrl =
                Uri.parse("https://api3.ali213.net/installer/hjlistjson").buildUpon()
                    .appendQueryParameter("tid", if (tid == null) "" else tid)
                    .appendQueryParameter("order", order)
                    .appendQueryParameter("page", page.toString())
                    .build().toString()
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                return gson.fromJson(response, FindPageData::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // On failure this returns an object built with null fields, an error message and false,
        // instead of null, so callers always get something to read.
        return FindPageData(null, null, "网络连接错误", false)
    }

    fun getGamePageList(group: String, type: String, page: Int): BoolApiResult<GamePageListData> {
        try {
            // Here the values are interpolated as they are, without the encoding that getFindPage
            // applies. For example, SoftBrowseFragment passes "soft", "pro", 1.
            val requestUrl = "https://api3.ali213.net/installer/androidlist?group=$group&type=$type&page=$page"
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                // This local type shadows the String parameter of the same name, which has already
                // been used in the URL.
                val type = GamePageResultType().type
                return gson.fromJson<BoolApiResult<GamePageListData>>(response, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // BoolApiResult.empty() is the failure value for the BoolApiResult endpoints, so these
        // callers never receive null.
        return BoolApiResult.empty()
    }

    fun getTagList(id: String, page: Int): BoolApiResult<Array<GameCategoryItemData>> {
        try {
            val requestUrl =
                Uri.parse("https://api3.ali213.net/installer/taglist").buildUpon()
                    .appendQueryParameter("id", id)
                    .appendQueryParameter("page", page.toString())
                    .build().toString()
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                val type = CategoryItemsResultType().type
                return gson.fromJson<BoolApiResult<Array<GameCategoryItemData>>>(response, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    fun getEmulatorList(clsid: String, page: Int): BoolApiResult<EmulatorPageData> {
        try {
            // The base URL already carries v=3, and appendQueryParameter adds clsid and page after
            // it.
            val requestUrl =
                Uri.parse("https://api3.ali213.net/installer/emulist?v=3").buildUpon()
                    .appendQueryParameter("clsid", clsid)
                    .appendQueryParameter("page", page.toString())
                    .build().toString()
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                val type = EmulatorPageResultType().type
                return gson.fromJson<BoolApiResult<EmulatorPageData>>(response, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    fun getHomeData(time: Long): BoolApiResult<MutableList<HomeData.EvaluationData>> {
        try {
            val requestUrl = "https://api3.ali213.net/installer/indexpcajax?time=$time"
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                val type = EvaluationListResultType().type
                // The token declares List, but Gson builds an ArrayList for List fields, which is
                // what lets the result be typed as MutableList.
                return gson.fromJson<BoolApiResult<MutableList<HomeData.EvaluationData>>>(response, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    fun getNewsList(eid: String? = null): NewsListData {
        try {
            // A null eid is sent as an empty eid value. nid, num and v are fixed.
            val requestUrl = "https://api3.ali213.net/feedearn/indexdatabynav?nid=3&eid=${eid ?: ""}&num=10&v=5"
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                // The class is registered before parsing because the factory is consulted when
                // lazyGson first looks up an adapter for this type.
                registeredTypes.add(NewsListData::class.java)
                return lazyGson.fromJson(response, NewsListData::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return NewsListData.EMPTY
    }

    fun getNewsDetail(url: String, token: String): NewsDetailPageData? {
        try {
            // The token is joined with '&', so url must already contain a query string.
            val requestUrl = "$url&token=$token"
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                // This keeps the same register-then-parse order as getNewsList.
                InstallerApi.registeredTypes.add(NewsDetailPageData::class.java)
                return lazyGson.fromJson(response, NewsDetailPageData::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getGiftPacks(token: String): BoolApiResult<Array<GiftPackKey>> {
        try {
            val requestUrl = "https://api3.ali213.net/installer/mylibao?token=$token"
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                val type = GiftPackKeyResultType().type
                return gson.fromJson<BoolApiResult<Array<GiftPackKey>>>(response, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    fun getCollectionStatus(token: String, type: Int, gid: String): BoolApiResult<Int> {
        try {
            val requestUrl = "https://api3.ali213.net/installer/collectionstatus?token=$token&type=$type&gid=$gid"
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                // This local type shadows the Int parameter, which was already placed in the URL.
                val type = BoolIntResultType().type
                return gson.fromJson<BoolApiResult<Int>>(response, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    /**
     * @param action 添加是0，删除是1
     */
    fun modifyCollection(token: String, type: Int, gid: String, action: Int): BoolApiResult<*> {
        val requestUrl = when (action) {
            // Both branches send the same token, type and gid and differ only in the endpoint.
            0 -> "https://api3.ali213.net/installer/collectionadd?token=$token&type=$type&gid=$gid"
            1 -> "https://api3.ali213.net/installer/collectiondelete?token=$token&type=$type&gid=$gid"
            else -> ""
        }
        try {
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                // The raw BoolApiResult class is used, so no type argument is given for its
                // payload.
                return gson.fromJson(response, BoolApiResult::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // On failure this returns false with an error message rather than BoolApiResult.empty(),
        // unlike the other BoolApiResult methods.
        return BoolApiResult<String>(false, "网络连接错误")
    }

    fun getCollectionList(token: String): MutableList<GameCollectItemData>? {
        try {
            // The query asks for type=1, which separates this list from getFavoriteList's type=2
            // on the same endpoint.
            val requestUrl = "https://api3.ali213.net/installer/collectionlist?type=1&token=$token"
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                val type = CollectItemListType().type
                return gson.fromJson(response, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getFavoriteList(token: String): MutableList<GameCollectItemData>? {
        try {
            // This is the same endpoint as getCollectionList with type=2 and an identically shaped
            // TypeToken.
            val requestUrl = "https://api3.ali213.net/installer/collectionlist?type=2&token=$token"
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                val type = FavoriteListType().type
                return gson.fromJson(response, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getCommentList(conId: String, pageNo: Int): IntApiResult<GameCommentListData> {
        // The comment service takes a JSON body posted to it. pageSize is fixed at 10, appId 12
        // and style 1, and only conId and pageNo come from the caller.
        val json = JsonObject()
        json.addProperty("conId", conId)
        json.addProperty("pageNo", pageNo)
        json.addProperty("pageSize", 10)
        json.addProperty("appId", 12)
        json.addProperty("style", 1)
        try {
            val requestUrl = "https://comment2.ali213.net/api/List"
            val response = HttpClient2.client().post(requestUrl, json.toString()).body()?.string()
            if (!response.isNullOrEmpty()) {
                val result: IntApiResult<GameCommentListData> =
                    gson.fromJson(response, CommentListResultType().type)
                // Every entry in both list and hotList gets initIsLiked(conId) before return. Null
                // data or lists are skipped by the safe calls.
                result.data?.list?.forEach { it.initIsLiked(conId) }
                result.data?.hotList?.forEach { it.initIsLiked(conId) }
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return IntApiResult.empty()
    }

    fun submitComment(conId: String, title: String, content: String): CodeApiResult<MutableMap<String, String>> {
        // Passing null for replyId means the body carries no hfId field.
        return submitCommentWithReply(conId, title, content, null)
    }

    fun submitCommentWithReply(conId: String, title: String, content: String, replyId: String?): CodeApiResult<MutableMap<String, String>> {
        val json = JsonObject().apply {
            addProperty("appId", 12)
            addProperty("conId", conId)
            addProperty("title", title)
            addProperty("content", content)
            // hfId is added only for a non-empty replyId, so an empty string is treated like no
            // reply.
            if (!replyId.isNullOrEmpty()) {
                addProperty("hfId", replyId)
            }
            addProperty("platform", 4)
        }
        // The token is read once, before the request, from the current login.
        val token = UserSession.loginInfo.token
        try {
            val requestUrl = "https://comment2.ali213.net/api/Submit"
            // With an empty token the post goes out without headers. Otherwise the token is sent
            // in the authorizationapp header.
            val response = if (token.isEmpty()) {
                HttpClient2.client().post(requestUrl, json.toString()).body()?.string()
            } else {
                HttpClient2.client().post(requestUrl, json.toString(), KeyValue("authorizationapp", token)).body()?.string()
            }
            if (!response.isNullOrEmpty()) {
                return gson.fromJson(response, CodeCommentResultType().type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return CodeApiResult.empty()
    }

    fun likeComment(commentId: String): CodeApiResult<Boolean> {
        val json = JsonObject().apply {
            // The type value "ding" is sent together with the comment id to the DingCai endpoint.
            addProperty("type", "ding")
            addProperty("commentId", commentId)
        }
        try {
            val requestUrl = "https://comment2.ali213.net/api/DingCai"
            val response = HttpClient2.client().post(requestUrl, json.toString()).body()?.string()
            if (!response.isNullOrEmpty()) {
                return gson.fromJson(response, CodeBoolResultType().type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return CodeApiResult.empty()
    }

    fun drawGiftPack(id: String, token: String): BoolApiResult<String> {
        try {
            // The token and id are interpolated unencoded, as in the other installer GET calls.
            val requestUrl = "https://api3.ali213.net/installer/drawlibao?token=$token&id=$id"
            val response = HttpClient2.client().get(requestUrl).body()?.string()
            if (!response.isNullOrEmpty()) {
                return gson.fromJson(response, GiftDrawResultType().type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }
}
