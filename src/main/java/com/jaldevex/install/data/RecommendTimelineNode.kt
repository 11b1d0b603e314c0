/*
 * Gson maps JSON keys gid, ktime and cover onto gameId, time and image; the other fields may be
 * null.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class RecommendTimelineNode(
    @SerializedName("gid")
    val gameId: String,
    @SerializedName("ktime")
    val time: Long,
    val title: String?,
    @SerializedName("cover")
    val image: String?,
    val type: String?
)
