package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable

/**
 * One game as the lists, widgets and the detail page pass it around. size is in bytes; progress
 * (0..1) and status (the download manager's downtype) are declared in the body, so they are not
 * parcelled and equals ignores them.
 */
data class GameItemData(
    val id: String,
    var icon: String,
    var name: String,
    var type: String?,
    var size: Long,
    var tags: String?,
    var downloadUrl: String?,
    var score: String?,
    var content: String? = null,
    var isDown: Boolean = true,
) : Parcelable {

    var progress: Float = 0f
    var status: Int = 0

    fun toDownloadData(): downloaddata {
        return downloaddata().apply {
            name = this@GameItemData.name
            img = icon
            downurl = downloadUrl
            downtype = 1
            // size is bytes here, so it is formatted back to display text. The other list classes
            // hand their size text over unchanged.
            filesize = app.install.ApiUrls.formatSize(size)
            filetype = downloadUrl?.let { "类型：" + it.substringAfterLast('/').substringAfterLast('.') }
            gameid = id
            type = this@GameItemData.type
            tags = this@GameItemData.tags
        }
    }

    /**
     * The write order must match createFromParcel field for field. progress and status are not
     * written, so they come back as 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(icon)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeLong(size)
        parcel.writeString(tags)
        parcel.writeString(downloadUrl)
        parcel.writeString(score)
        parcel.writeString(content)
        parcel.writeInt(if (isDown) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Only the id is known (a deep link, a timeline node): the detail page fills in the rest.
         */
        fun createEmptyData(id: String): GameItemData {
            // The icon and name are empty strings and the size is 0 until the detail page replaces
            // them.
            return GameItemData(id, "", "", null, 0, null, null, null)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<GameItemData> {
            override fun createFromParcel(parcel: Parcel): GameItemData {
                // id, icon and name are non-null properties, so a parcel written by writeToParcel
                // always has strings there and the !! reads hold.
                return GameItemData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<GameItemData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
