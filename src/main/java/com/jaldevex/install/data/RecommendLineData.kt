/*
 * Groups a titled list of GameItemData with an integer type code.
 */
package com.jaldevex.install.data

data class RecommendLineData(
    val title: String,
    val type: Int,
    val data: List<GameItemData>
)
