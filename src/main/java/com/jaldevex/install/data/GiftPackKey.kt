package com.jaldevex.install.data

/**
 * A gift pack code the user has claimed; isTimeout is 1 once the code has expired.
 */
data class GiftPackKey(
    val cover: String?,
    val title: String?,
    val receiveTime: String?,
    val isTimeout: Int,
    val code: String,
)
