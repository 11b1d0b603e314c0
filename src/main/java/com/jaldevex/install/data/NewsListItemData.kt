package com.jaldevex.install.data

/**
 * One news row; time is in seconds, sid is the article id.
 */
data class NewsListItemData(
    val id: String,
    val title: String?,
    val time: String,
    val pic: String?,
    val sid: String,
)
