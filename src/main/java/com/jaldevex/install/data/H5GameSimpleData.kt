package com.jaldevex.install.data

/**
 * One H5 game of a list; hits is its popularity.
 */
data class H5GameSimpleData(
    val id: String,
    val cover: String?,
    val title: String?,
    val brief: String?,
    val hits: String?,
) {
    fun toGameItemData(): GameItemData {
        // brief becomes the content. There is no download URL, and size is 0.
        return GameItemData(id, cover ?: "", title ?: "", null, 0, null, null, null, brief)
    }
}
