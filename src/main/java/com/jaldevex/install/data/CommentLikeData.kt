/*
 * Pairs a numeric id with a game id and a comment id.
 */
package com.jaldevex.install.data

data class CommentLikeData(
    val id: Int,
    val gameId: String,
    val commentId: String,
)
