/*
 * Models a collected game entry read by Gson and passed between Android components as a
 * Parcelable. toGameItemData turns it into a GameItemData, and the parcel methods write and read
 * the constructor fields in one fixed order.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GameCollectItemData(
    val id: String,
    var cover: String,
    var title: String,
    var type: String?,
    var size: String?,
    var tags: String?,
    var free: String?,
    var version: String?,
    @SerializedName("isdown")
    val isDown: Boolean
) : Parcelable {

    /**
     * This is not parceled and is not part of equals; a rebuilt copy starts at 0.
     */
    var status: Int = 0

    /**
     * Passes free where GameCategoryItemData passes downUrl; type is null and size is 0, so type,
     * size, tags and version are not carried over.
     */
    fun toGameItemData(): GameItemData {
        return GameItemData(
            id, cover, title, null, 0L, null, free, null, isDown = isDown
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(cover)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(size)
        parcel.writeString(tags)
        parcel.writeString(free)
        parcel.writeString(version)
        parcel.writeInt(if (isDown) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GameCollectItemData> {
            // Reads in the write order; id, cover and title must be non-null or !! throws.
            override fun createFromParcel(parcel: Parcel): GameCollectItemData {
                return GameCollectItemData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    (parcel.readInt() != 0)
                )
            }

            override fun newArray(size: Int): Array<GameCollectItemData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
