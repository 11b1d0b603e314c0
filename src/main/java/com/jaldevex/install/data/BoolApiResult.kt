/*
 * Wraps an API reply as a success flag, optional message and optional payload, with one shared
 * failure instance.
 */
package com.jaldevex.install.data

data class BoolApiResult<T>(
    val status: Boolean,
    val msg: String?,
    val data: T? = null,
)  {
    companion object {
        private val EMPTY: BoolApiResult<Any?> =
            BoolApiResult(false, "网络连接错误")

        fun <T> empty(): BoolApiResult<T> {
            return EMPTY as BoolApiResult<T>
        }
    }
}
