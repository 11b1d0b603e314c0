/*
 * Pairs a username with a nickname as one immutable value.
 */
package com.jaldevex.install.data

data class SimpleUserInfo(
    val username: String,
    val nickname: String
)
