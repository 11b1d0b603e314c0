package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName
import util.SizeUtils

/**
 * One game of the find tab's lists. size and score are display text. status (the download
 * manager's downtype), progress and filePath are declared in the body and follow the download.
 */
data class FindGameData(
    val id: String,
    val title: String?,
    val intro: String?,
    val image: String?,
    val type: String?,
    val size: String?,
    val score: String?,
    val downloadUrl: String?,
    @SerializedName("isdown")
    val isDown: Boolean = true,
) {
    var status: Int = 0
    var progress: Float = 0f
    var filePath: String? = null

    /**
     * A null title or image becomes an empty string, and the size text is parsed to bytes.
     */
    fun toGameItemData(): GameItemData {
        return GameItemData(
            id, image ?: "", title ?: "", type, SizeUtils.parseSize(size).toLong(), null,
            downloadUrl, score, intro, isDown = isDown
        )
    }

    fun toDownloadData(): downloaddata {
        return downloaddata().apply {
            name = title
            img = image
            downurl = downloadUrl
            downtype = 1
            filesize = size
            // This is the URL's last extension, so ".../x.v2.apk" gives "类型：apk". A URL with no
            // dot gives its whole last path segment.
            filetype = downloadUrl?.let { "类型：" + it.substringAfterLast('/').substringAfterLast('.') }
            gameid = id
            type = this@FindGameData.type
        }
    }
}
