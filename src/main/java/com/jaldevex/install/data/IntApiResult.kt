package com.jaldevex.install.data

/**
 * A reply whose status is a number (the account API, the comment list).
 */
data class IntApiResult<T>(
    val status: Int,
    val msg: String?,
    val data: T? = null,
) {
    companion object {
        /**
         * One instance serves every T. Its data is null, so the unchecked cast never meets a
         * wrongly typed value.
         */
        private val EMPTY: IntApiResult<Any?> = IntApiResult(0, "网络连接错误")

        @Suppress("UNCHECKED_CAST")
        fun <T> empty(): IntApiResult<T> = EMPTY as IntApiResult<T>
    }
}
