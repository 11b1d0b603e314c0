package com.jaldevex.install.data

/**
 * An H5 game's page: url is where it is played; tltj and rmyx are the two recommend lines.
 */
data class H5GameDetailData(
    val cover: String?,
    val title: String?,
    val clsname: String?,
    val score: String,
    val cutpics: List<String>,
    val content: String,
    val url: String,
    val tltj: List<H5GameSimpleData>,
    val rmyx: List<H5GameSimpleData>,
)
