package com.jaldevex.install.data

/**
 * One page of the news feed: the banner (flash) and the list.
 */
data class NewsListData(
    val flash: List<NewsBannerItemData>?,
    val list: List<NewsListItemData>?,
) {
    companion object {
        /**
         * A shared instance with neither a banner nor a list.
         */
        val EMPTY = NewsListData(null, null)
    }
}
