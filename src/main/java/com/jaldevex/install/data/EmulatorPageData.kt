package com.jaldevex.install.data

/**
 * One page of an emulator game list; types maps each emulator class id to its tab name, in the
 * server's order.
 */
data class EmulatorPageData(
    val types: LinkedHashMap<String, String>?,
    val list: Array<GameCategoryItemData>?,
)
