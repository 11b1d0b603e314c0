package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import util.SizeUtils

/**
 * One row of a ranking or of the game/app home lists. size is display text; url is the download
 * address. progress and status (the download manager's downtype) are not parcelled.
 */
data class RankItemData(
    val id: String,
    val icon: String?,
    val title: String?,
    val type: String?,
    val size: String?,
    val score: String?,
    val url: String?,
    @SerializedName("isdown")
    val isDown: Boolean,
) : Parcelable {

    var progress: Float = 0f
    var status: Int = 0

    /**
     * A null icon or title becomes an empty string, the size text is parsed to bytes, and tags is
     * always null.
     */
    fun toGameItemData(): GameItemData {
        return GameItemData(
            id, icon ?: "", title ?: "", type, SizeUtils.parseSize(size).toLong(), null, url,
            score, isDown = isDown
        )
    }

    fun toDownloadData(): downloaddata {
        return downloaddata().apply {
            name = title
            img = icon
            downurl = url
            downtype = 1
            filesize = size
            filetype = url?.let { "类型：" + it.substringAfterLast('/').substringAfterLast('.') }
            gameid = id
            type = this@RankItemData.type
        }
    }

    /**
     * The write order must match createFromParcel field for field. progress and status are not
     * written, so they come back as 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(icon)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(size)
        parcel.writeString(score)
        parcel.writeString(url)
        parcel.writeInt(if (isDown) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RankItemData> {
            // Only id is non-null, so only its read uses !!. The final int is isDown, 1 for true.
            override fun createFromParcel(parcel: Parcel): RankItemData {
                return RankItemData(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<RankItemData?> = arrayOfNulls(size)
        }
    }
}
