package com.jaldevex.install.data

/**
 * One news banner page; only url is required.
 */
data class NewsBannerItemData(
    val pic: String?,
    val title: String?,
    val url: String,
)
