package com.jaldevex.install.data

/**
 * One banner page: a picture with an optional icon, two titles and a score. url, when set, is an
 * app link (xwlink:) the banner opens instead of the game's detail page.
 */
data class RecommendBannerData(
    val id: String,
    val image: String?,
    val icon: String?,
    val title: String?,
    val title2: String?,
    val score: String?,
    val url: String?,
) {
    fun toGameItemData(): GameItemData {
        // The banner's icon, not its large picture, becomes the game icon. size is 0 and there is
        // no download URL.
        return GameItemData(id, icon ?: "", title ?: "", null, 0, null, null, score)
    }
}
