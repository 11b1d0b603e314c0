package com.jaldevex.install.data

/**
 * A news article; content is HTML.
 */
data class NewsDetailPageData(
    val title: String,
    val time: String,
    val resource: String,
    val content: String,
)
