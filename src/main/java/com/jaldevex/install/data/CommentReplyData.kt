/*
 * Holds a reply under a comment with its author, content, time and an optional replied-to user.
 */
package com.jaldevex.install.data

data class CommentReplyData(
    val replyId: String,
    val commentId: String,
    val gameId: String,
    val userInfo: SimpleUserInfo,
    val time: Long,
    val content: String,
    val replyTo: SimpleUserInfo?,
)
