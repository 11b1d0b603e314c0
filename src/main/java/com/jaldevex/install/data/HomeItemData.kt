package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import util.SizeUtils

/**
 * One game or app in the home feed's lists, the detail page's recommend lines and the first-run
 * recommendations. url is the download address; isDown says whether the app downloads it itself
 * or hands url to the browser.
 */
data class HomeItemData(
    val title: String?,
    val image: String?,
    val url: String?,
    val url2: String?,
    @SerializedName("isdown")
    val isDown: Boolean,
    val time: String?,
    val id: String?,
    val size: String?,
    val content: String?,
    val score: String?,
    val type: String?,
) : Parcelable {

    /**
     * A null id, image or title becomes an empty string, and the size text is parsed to bytes.
     */
    fun toGameItemData(): GameItemData {
        return GameItemData(
            id ?: "", image ?: "", title ?: "", type, SizeUtils.parseSize(size).toLong(), null,
            url, score, content, isDown = isDown
        )
    }

    fun toDownloadData(): downloaddata {
        return downloaddata().apply {
            name = this@HomeItemData.title
            img = image
            downurl = url
            downtype = 1
            filesize = size
            filetype = url?.let { "类型：" + it.substringAfterLast('/').substringAfterLast('.') }
            gameid = id
            type = this@HomeItemData.type
        }
    }

    /**
     * The write order must match createFromParcel exactly. isDown goes fifth, as an int: 1 for
     * true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(url)
        parcel.writeString(url2)
        parcel.writeInt(if (isDown) 1 else 0)
        parcel.writeString(time)
        parcel.writeString(id)
        parcel.writeString(size)
        parcel.writeString(content)
        parcel.writeString(score)
        parcel.writeString(type)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives Java the static CREATOR field that Parcelable looks up.
     */
    companion object CREATOR : Parcelable.Creator<HomeItemData> {
        /**
         * Every field is nullable, so no read needs !!. The int read in fifth place is isDown.
         */
        override fun createFromParcel(parcel: Parcel): HomeItemData {
            return HomeItemData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<HomeItemData?> = arrayOfNulls(size)
    }
}
