package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class DailyFindItemData (
    val id: String,
    val title: String,
    @SerializedName("cover")
    val icon: String?,
    @SerializedName("indeximg")
    val image: String?,
    @SerializedName("isdown")
    var isDown: Boolean = true,
    @SerializedName("pf")
    val score: String?,
    val size: String?,
    val type: String?,
    val date: String?,
    @SerializedName("cutpics")
    val screenshots: List<String>?,
    @SerializedName("free")
    val downloadUrl: String?,
    val content: String?,
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore status and progress.
     */
    var status = 0
    var progress = 0F

    fun toDownloadData(): downloaddata {
        return downloaddata().apply {
            name = title
            img = icon
            // A null downloadUrl leaves both downurl and the filetype below null.
            downurl = downloadUrl
            downtype = 1
            filesize = size
            // Keeps the text after the file name's last dot. ".../a.b.apk" gives "apk", and a file
            // name without a dot is kept whole.
            filetype = downloadUrl?.let { "类型：" + it.substringAfterLast('/').substringAfterLast('.') }
            gameid = id
            this.type = this@DailyFindItemData.type
            sources = downloaddata.Sources.NORMAL
        }
    }
}
