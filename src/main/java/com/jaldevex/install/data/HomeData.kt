/*
 * Holds the home screen payload, with each Kotlin property bound to its JSON key through
 * SerializedName and most sections nullable. The nested classes describe individual sections such
 * as navigation entries, news, evaluations and recommendation blocks. Only HomeRecommendData is
 * Parcelable, using a hand-written layout whose write and read sides must stay in step.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 首页数据bean
 */
data class HomeData(
    @SerializedName("tuijflash")
    val recommendFlash: List<RecommendBannerData>? = null, // 推荐flash
    @SerializedName("diyflash")
    val diyFlash: List<RecommendBannerData>? = null, // 自定义flash
    @SerializedName("snav")
    val nav: List<NavigationData>, // 导航列表
    @SerializedName("jqhot")
    val hotPro: List<HomeItemData>? = null,
    @SerializedName("downtop")
    val downTop: List<HomeItemData>? = null,
    @SerializedName("original") val news: List<NewsData>? = null,  // 新闻
    @SerializedName("dailyfind")
    val dailyFind: List<DailyFindItemData>? = null, // 每日发现
    val hotApp: List<HomeItemData>? = null, // 热门应用
    val overseas: HomeRecommendData? = null,
    val steam: HomeRecommendData? = null,
    @SerializedName("quickreport")
    val timeline: List<RecommendTimelineNode>? = null,
    @SerializedName("pingce")
    val evaluation: List<EvaluationData>? = null,
    @SerializedName("xbtj")
    val editorRecommend: HomeRecommendData? = null,
    val bottomByType: List<TypedListData>? = null,
    val search: SearchText? = null,
) {

    // 搜索文字
    data class SearchText(
        @SerializedName("title2") val title: String? = null,
        val time: String? = null,
    )

    // 游戏评测
    data class EvaluationData(
        val id: Int,
        // 封面
        @SerializedName("img2")
        val image: String?,
        // 时间
        val time: Long?,
        // 标题
        @SerializedName("title1")
        val title: String?,
        // 分数
        @SerializedName("txt2")
        val score: String?,
    )

    // 导航数据
    data class NavigationData(
        // 封面
        @SerializedName("img1")
        val image: String,
        // 标题
        @SerializedName("title1")
        val title: String,
        // 跳转url
        @SerializedName("url1")
        val url: String,
    )

    // 推荐数据
    data class HomeRecommendData(
        // 标题
        @SerializedName("title1")
        val title: String,
        // 游戏列表
        @SerializedName("game")
        val games: List<HomeItemData>? = null,
        // 页面url
        @SerializedName("url1")
        val url: String,
    ):Parcelable{
        /**
         * Writes the title, then an int flag (0 when games is null; otherwise 1, then the size and
         * each item's own parcel data), then the url. createFromParcel reads back in exactly this
         * order, so any change here needs the same change there.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            // The flag keeps null apart from an empty list: an empty list writes 1 and a count of
            // 0, and it reads back as an empty list, not null.
            if (games == null){
                parcel.writeInt(0)
            }else{
                parcel.writeInt(1)
                parcel.writeInt(games.size)
                // Items are written inline, so the url that follows is only read correctly if
                // HomeItemData.CREATOR consumes exactly what its writeToParcel writes.
                games.forEach { it.writeToParcel(parcel,flags) }
            }
            parcel.writeString(url)
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int =0

        /**
         * Naming the companion CREATOR exposes the static CREATOR field that Android looks up when
         * unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<HomeRecommendData> {
            /**
             * Title and url are read with !!, so a null string in the parcel throws
             * NullPointerException.
             */
            override fun createFromParcel(parcel: Parcel): HomeRecommendData {
                return HomeRecommendData(
                    title = parcel.readString()!!,
                    games = if (parcel.readInt()==0){
                        null
                    }else{
                        // For example, with two games the parcel holds 1, then 2, and the loop
                        // calls the item creator twice.
                        val count = parcel.readInt()
                        val list = ArrayList<HomeItemData>(count)
                        for (index in 0 until count){
                            list.add(HomeItemData.CREATOR.createFromParcel(parcel))
                        }
                        list
                    },
                    url = parcel.readString()!!
                )
            }

            /**
             * Returns an array of nulls with the requested length.
             */
            override fun newArray(size: Int): Array<HomeRecommendData?> = arrayOfNulls(size)
        }

    }

    // 新闻数据
    data class NewsData(
        val id: Int,
        // 标题
        @SerializedName("title1")
        val title: String,
        // 摘要
        @SerializedName("txt1")
        val subtitle: String? = null,
        // 图片
        @SerializedName("img1")
        val image: String,
        // 跳转页面
        @SerializedName("url1")
        val url: String,
        // 类型
        @SerializedName("url2")
        val type: String
    )



    /**
     * Pairs a banner name with an optional list of items.
     */
    data class TypedListData(
        val bannerName: String,
        val list: List<HomeItemData>? = null,
    )

}
