package com.jaldevex.install.data

/**
 * One page of the game/app home lists; flash (the banner) comes with the first page.
 */
data class GamePageListData(
    val flash: List<RecommendBannerData>?,
    val list: List<RankItemData>?,
)
