package com.jaldevex.install.data

/**
 * The logged-in user as the account API returns it. lastLogin (milliseconds, when the reply came) is
 * declared in the body: it is kept with the session but is not part of the reply.
 */
data class LoginInfo(
    val script: String?,
    val token: String,
    val userInfo: UserInfo,
) {
    /**
     * This is zero until set. Being outside the constructor, equals ignores it and copy() resets
     * it to 0.
     */
    var lastLogin: Long = 0

    data class UserInfo(
        val username: String,
        val nickname: String,
        val uid: String,
        val avatar: String,
        val mobile: String,
        val birth: String,
        val sex: Int,
        val couldRename: Boolean,
    )
}
