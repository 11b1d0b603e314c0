/*
 * One comment page: paging counts, hot list and regular list.
 */
package com.jaldevex.install.data

data class GameCommentListData(
    val total: Int,
    val pageSize: Int,
    val pageNo: Int,
    val hotList: List<GameCommentData>?,
    val list: List<GameCommentData>?
)
