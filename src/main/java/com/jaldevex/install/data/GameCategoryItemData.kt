/*
 * Models a game entry that Gson reads from JSON, with annotations mapping the server's keys, and
 * that travels between Android components as a Parcelable. The to… methods copy its fields into
 * downloaddata, EmulatorGameItemData or GameItemData for download records and other game lists.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import util.SizeUtils

/**
 * Gson fills downUrl from either the downurl or the free key.
 */
data class GameCategoryItemData(
    val id: String,
    val title: String,
    @SerializedName(value = "clsname")
    val type: String?,
    @SerializedName(value = "downurl", alternate = ["free"])
    val downUrl: String?,
    @SerializedName(value = "isdown")
    val isDown: Boolean = false,
    val cover: String,
    val size: String?,
    val content: String?,
    val lang: String? = null
) : Parcelable {

    /**
     * These are body properties, so they are outside equals and copy and are not parceled; a
     * rebuilt copy starts at 0.
     */
    var progress: Float = 0f
    var status: Int = 0

    fun toDownloadData(): downloaddata {
        val data = downloaddata()
        data.name = title
        data.img = cover
        data.downurl = downUrl
        data.downtype = 1
        data.filesize = size
        // The extension is the text after the last '.' of the last path segment, so …/game.zip
        // gives "zip". With no '.', the whole segment is used, and a null URL leaves filetype
        // null.
        data.filetype = if (downUrl == null) null else {
            val extension = downUrl.substringAfterLast('/').substringAfterLast('.')
            "类型：$extension"
        }
        data.gameid = id
        data.type = type
        return data
    }

    fun toEmulatorGameItemData(): EmulatorGameItemData {
        return EmulatorGameItemData(
            id, cover, title, type, SizeUtils.parseSize(size).toLong(), downUrl,
            content, null
        )
    }

    fun toGameItemData(): GameItemData {
        return GameItemData(
            id, cover, title, type, SizeUtils.parseSize(size).toLong(), null,
            downUrl, null, content, isDown = isDown
        )
    }

    /**
     * The field order here must match the argument order in createFromParcel; isDown is stored as
     * 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(downUrl)
        parcel.writeInt(if (isDown) 1 else 0)
        parcel.writeString(cover)
        parcel.writeString(size)
        parcel.writeString(content)
        parcel.writeString(lang)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<GameCategoryItemData> {
                override fun createFromParcel(parcel: Parcel): GameCategoryItemData {
                    // Kotlin evaluates arguments left to right, so the reads follow the write
                    // order; id, title and cover must be non-null or !! throws.
                    return GameCategoryItemData(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                    )
                }

                override fun newArray(size: Int): Array<GameCategoryItemData?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
