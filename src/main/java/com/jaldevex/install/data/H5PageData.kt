package com.jaldevex.install.data

/**
 * One page of an H5 game list; classifications maps filter keys to their names.
 */
data class H5PageData(
    val flash: List<RecommendBannerData>?,
    val list: Array<H5GameSimpleData>?,
    val classifications: Map<String, String>?,
)
