/*
 * Wraps an API reply as an integer code, optional message and optional payload; empty() returns
 * one shared instance with code -1.
 */
package com.jaldevex.install.data

data class CodeApiResult<T>(
    val code: Int,
    val msg: String?,
    val data: T? = null,
)  {
    companion object {
        private val EMPTY: CodeApiResult<Any?> =
            CodeApiResult<Any?>(-1, "网络连接错误", null)

        fun <T> empty(): CodeApiResult<T> {
            return EMPTY as CodeApiResult<T>
        }
    }
}
