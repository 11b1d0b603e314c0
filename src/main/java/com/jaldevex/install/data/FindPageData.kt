package com.jaldevex.install.data

/**
 * One page of a find list; clsarr maps category ids to their names.
 */
data class FindPageData(
    val data: List<FindGameData?>?,
    val clsarr: Map<Int, String>?,
    val msg: String?,
    val status: Boolean,
)
