package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import app.install.ApiUrls

/**
 * One emulator game. type is the emulator class name (see Type); filePath is set once the game
 * file is on the device. progress and status (the download manager's downtype) are not parcelled.
 */
data class EmulatorGameItemData(
    val id: String,
    var icon: String,
    var name: String,
    var type: String?,
    var size: Long,
    var downloadUrl: String?,
    var content: String?,
    var filePath: String?,
) : Parcelable {

    var progress: Float = 0f
    var status: Int = 0

    enum class Type {
        NES, GG, GBC, GBA, NDS, ARCADE, PSP;

        companion object {
            fun forName(name: String?): Type? = values().firstOrNull { it.name.equals(name, true) }
        }
    }

    fun toGameItemData(): GameItemData {
        return GameItemData(id, icon, name, type, size, null, downloadUrl, null, content)
    }

    fun toGameCategoryItemData(): GameCategoryItemData {
        return GameCategoryItemData(
            id, name, type, downloadUrl, true, icon, ApiUrls.formatSize(size), content
        )
    }

    fun toDownloadData(): downloaddata {
        return downloaddata().apply {
            name = this@EmulatorGameItemData.name
            img = icon
            downurl = downloadUrl
            downtype = 1
            filesize = ApiUrls.formatSize(size)
            filetype = downloadUrl?.let { "类型：" + it.substringAfterLast('/').substringAfterLast('.') }
            gameid = id
            type = this@EmulatorGameItemData.type
            sources = downloaddata.Sources.EMULATOR
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(icon)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeLong(size)
        parcel.writeString(downloadUrl)
        parcel.writeString(content)
        parcel.writeString(filePath)
    }

    override fun describeContents(): Int = 0

    companion object {
        fun createEmptyData(id: String): EmulatorGameItemData {
            return EmulatorGameItemData(id, "", "", null, 0, null, null, null)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<EmulatorGameItemData> {
            override fun createFromParcel(parcel: Parcel): EmulatorGameItemData {
                return EmulatorGameItemData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<EmulatorGameItemData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
