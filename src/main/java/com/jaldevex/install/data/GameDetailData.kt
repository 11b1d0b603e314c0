/*
 * Holds a game detail response that Gson fills from JSON, using the SerializedName keys, and lets
 * that data be passed through Android Parcels. GameDetailData wraps an optional GameInfo and
 * several optional lists. Its setValueToItemData overloads copy game fields onto a GameItemData or
 * an EmulatorGameItemData. Each type writes its fields in a fixed order in writeToParcel, and its
 * CREATOR reads them back in exactly that order, so the two must always be changed together. A
 * nullable object or list is written as a 0/1 presence flag; a present list is then followed by
 * its size and each element.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import util.parseSize

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null instead of
 * failing the parse.
 */
data class GameDetailData(
        @SerializedName("gameinfo") val gameInfo: GameInfo?,
        @SerializedName("jingpinshouyoutuijian") val recommend: List<HomeItemData>?,
        @SerializedName("otherversion") val otherVersion: List<OtherVersion>?,
        @SerializedName("tagstab") val tagRelated: List<TagRelated>?,
        @SerializedName("libao") val giftPackInfo: List<GiftPackInfo>?,
        @SerializedName("cainixih") val mayAlsoLike: List<HomeItemData>?,
        @SerializedName("dajiawan") val everyonePlaying: List<HomeItemData>?,
        @SerializedName("emutj") val emulatorRecommend: List<GameCategoryItemData>?
): Parcelable
{
    // Cover, title and path are copied only when non-null, so values already in data survive a
    // sparse response. When gameInfo exists, isDown, type and size are always overwritten, even
    // with nulls or 0.
    fun setValueToItemData(data: GameItemData)
    {
        if (gameInfo != null)
        {
            if (gameInfo.cover != null)
                data.icon = gameInfo.cover

            if (gameInfo.title != null)
                data.name = gameInfo.title

            if (gameInfo.path != null)
                data.downloadUrl = gameInfo.path

            data.isDown = gameInfo.isDown
            data.type = gameInfo.type
            // The size string goes through parseSize and is converted to Long. A null size, or a
            // null result from parseSize, stores 0.
            data.size = gameInfo.size?.parseSize()?.toLong() ?: 0
        }

        // Tag names are joined with commas. For example, names "RPG" and "Action" give "RPG,Action".
        var tags = ""
        // A null or empty tagRelated leaves tags empty, so the check below skips the assignment
        // and data.tags keeps whatever it already held.
        tagRelated?.forEach {
            tags += (it.name + ",")
        }
        if (tags.isNotEmpty())
        {
            // drop the trailing comma
            tags = tags.substring(0, tags.lastIndex)
            data.tags = tags
        }
    }

    // This follows the same copy rules as the GameItemData overload, but nothing here sets isDown
    // or tags.
    fun setValueToItemData(data: EmulatorGameItemData)
    {
        if (gameInfo != null)
        {
            if (gameInfo.cover != null)
                data.icon = gameInfo.cover

            if (gameInfo.title != null)
                data.name = gameInfo.title

            if (gameInfo.path != null)
                data.downloadUrl = gameInfo.path

            data.type = gameInfo.type
            data.size = gameInfo.size?.parseSize()?.toLong() ?: 0
        }
    }

    // On deserialization, path accepts the JSON key "free" or the alternate key "downurl".
    data class GameInfo(
            val id: String?,
            val title: String?,
            val cover: String?,
            val type: String?,
            val size: String?,
            val content: String?,
            val score: String?,
            val votors: String?,
            val cutpics: List<String>?,
            @SerializedName(value = "free", alternate = ["downurl"]) val path: String?,
            @SerializedName("isdown") val isDown: Boolean,
            @SerializedName("shorturl") val shortUrl: String?
    ): Parcelable
    {
        override fun describeContents(): Int {
            return 0
        }

        // The write order here must match the constructor argument order in createFromParcel
        // below. If one field is reordered on only one side, every later field is read from the
        // wrong slot.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(title)
            dest.writeString(cover)
            dest.writeString(type)
            dest.writeString(size)
            dest.writeString(content)
            dest.writeString(score)
            dest.writeString(votors)
            // This pairs with createStringArrayList in createFromParcel, which restores the list,
            // including a null list.
            dest.writeStringList(cutpics)
            dest.writeString(path)
            // The Boolean is stored as an int, 1 for true and 0 for false. It is read back as true
            // for any nonzero value.
            dest.writeInt(if (isDown) 1 else 0)
            dest.writeString(shortUrl)
        }

        // Android looks up this static CREATOR to rebuild a GameInfo from a Parcel; it is also
        // called directly by GameDetailData.createFromParcel.
        companion object CREATOR : Parcelable.Creator<GameInfo> {
            override fun createFromParcel(parcel: Parcel): GameInfo {
                return GameInfo(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.createStringArrayList(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<GameInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class OtherVersion(
            val id: String?,
            val title: String?,
            val version: String?,
            @SerializedName("banben") val versionType: String?
    ): Parcelable
    {
        override fun describeContents(): Int {
            return 0
        }

        // There are four strings, in constructor order, matching the four readString calls in
        // createFromParcel.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(title)
            dest.writeString(version)
            dest.writeString(versionType)
        }

        // The result carries only the id, followed by empty strings, a null, a zero and nulls for
        // the other arguments. A null id yields null instead of an item.
        fun toGameItemData(): GameItemData?
        {
            if (id != null)
                return GameItemData(id, "", "", null, 0, null, null, null)

            return null
        }

        companion object CREATOR : Parcelable.Creator<OtherVersion> {
            override fun createFromParcel(parcel: Parcel): OtherVersion {
                return OtherVersion(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<OtherVersion?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class TagRelated(
            val id: String,
            val path: String?,
            @SerializedName("tag_name") val name: String?,
            val description: String?,
            val games: List<HomeItemData>?
    ): Parcelable
    {
        override fun describeContents(): Int {
            return 0
        }

        // Games use the same flag, size and elements layout as the outer lists. For example, two
        // games write 1, then 2, then each HomeItemData's own fields.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(path)
            dest.writeString(name)
            dest.writeString(description)
            if (games == null)
                dest.writeInt(0)
            else
            {
                dest.writeInt(1)
                dest.writeInt(games.size)
                for (g in games)
                    g.writeToParcel(dest, flags)
            }
        }

        companion object CREATOR : Parcelable.Creator<TagRelated> {
            override fun createFromParcel(parcel: Parcel): TagRelated {
                // The id was written non-null, so the assertion holds for data written by
                // writeToParcel above. A null read here throws NullPointerException.
                val id = parcel.readString()!!
                val path = parcel.readString()
                val tagName = parcel.readString()
                val description = parcel.readString()
                val games = if (parcel.readInt() == 0) null else {
                    ArrayList<HomeItemData>().apply {
                        // The range end is evaluated once, so the size int is read a single time
                        // before the loop. Each iteration then consumes exactly one element's
                        // bytes in order.
                        for (i in 0 until parcel.readInt()) {
                            add(HomeItemData.createFromParcel(parcel))
                        }
                    }
                }

                return TagRelated(
                        id, path, tagName, description, games
                )
            }

            override fun newArray(size: Int): Array<TagRelated?> {
                return arrayOfNulls(size)
            }
        }
    }
    // All properties are non-null, so createFromParcel asserts each string it reads with !!.
    data class GiftPackInfo(
            val id: String,
            val title: String,
            @SerializedName("totalnum") val totalNum: Int,
            @SerializedName("usednum") val usedNum: Int,
            val content: String
    ): Parcelable
    {
        override fun describeContents(): Int {
            return 0
        }

        // Strings and counts alternate in this order: id, title, totalNum, usedNum, content.
        // createFromParcel reads the same sequence.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(title)
            dest.writeInt(totalNum)
            dest.writeInt(usedNum)
            dest.writeString(content)
        }

        companion object CREATOR : Parcelable.Creator<GiftPackInfo> {
            override fun createFromParcel(parcel: Parcel): GiftPackInfo {
                return GiftPackInfo(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<GiftPackInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    // No file descriptors are written, so no special content flags are reported.
    override fun describeContents(): Int {
        return 0
    }

    // There are eight sections, each opened by a presence flag, written in the order gameInfo,
    // recommend, otherVersion, tagRelated, giftPackInfo, mayAlsoLike, everyonePlaying,
    // emulatorRecommend. For example, a null gameInfo followed by three recommendations writes 0,
    // then 1, 3, then the three items.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Unlike the lists, gameInfo gets no size after its flag; its fields follow the flag
        // directly.
        if (gameInfo != null)
        {
            dest.writeInt(1)
            gameInfo.writeToParcel(dest, flags)
        }
        else
            dest.writeInt(0)

        if (recommend == null)
            dest.writeInt(0)
        else
        {
            dest.writeInt(1)
            dest.writeInt(recommend.size)
            for (r in recommend)
                r.writeToParcel(dest, flags)
        }

        if (otherVersion == null)
            dest.writeInt(0)
        else
        {
            dest.writeInt(1)
            dest.writeInt(otherVersion.size)
            for (o in otherVersion)
                o.writeToParcel(dest, flags)
        }

        if (tagRelated == null)
            dest.writeInt(0)
        else
        {
            dest.writeInt(1)
            dest.writeInt(tagRelated.size)
            for (t in tagRelated)
                t.writeToParcel(dest, flags)
        }

        if (giftPackInfo == null)
            dest.writeInt(0)
        else
        {
            dest.writeInt(1)
            dest.writeInt(giftPackInfo.size)
            for (g in giftPackInfo)
                g.writeToParcel(dest, flags)
        }

        if (mayAlsoLike == null)
            dest.writeInt(0)
        else
        {
            dest.writeInt(1)
            dest.writeInt(mayAlsoLike.size)
            for (m in mayAlsoLike)
                m.writeToParcel(dest, flags)
        }

        if (everyonePlaying == null)
            dest.writeInt(0)
        else
        {
            dest.writeInt(1)
            dest.writeInt(everyonePlaying.size)
            for (e in everyonePlaying)
                e.writeToParcel(dest, flags)
        }

        if (emulatorRecommend == null)
            dest.writeInt(0)
        else
        {
            dest.writeInt(1)
            dest.writeInt(emulatorRecommend.size)
            for (e in emulatorRecommend)
                e.writeToParcel(dest, flags)
        }
    }

    // Each nested value is rebuilt through its own type's CREATOR, so the whole tree is restored
    // from one Parcel in a single pass.
    companion object CREATOR : Parcelable.Creator<GameDetailData> {
        override fun createFromParcel(parcel: Parcel): GameDetailData {
            // The sections are read in the same order writeToParcel wrote them. A flag of 0 gives
            // null, which is distinct from an empty list (flag 1, size 0).
            val gameInfo = if (parcel.readInt() == 0) null else GameInfo.createFromParcel(parcel)
            val recommend = if (parcel.readInt() == 0) null else {
                ArrayList<HomeItemData>().apply {
                    // The size int is read once when the range is built. A malformed size would
                    // make the loop read past this section.
                    for (i in 0 until parcel.readInt()) {
                        add(HomeItemData.createFromParcel(parcel))
                    }
                }
            }
            val otherVersion = if (parcel.readInt() == 0) null else {
                ArrayList<OtherVersion>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(OtherVersion.createFromParcel(parcel))
                    }
                }
            }
            val tagRelated = if (parcel.readInt() == 0) null else {
                ArrayList<TagRelated>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(TagRelated.createFromParcel(parcel))
                    }
                }
            }
            val gift = if (parcel.readInt() == 0) null else {
                ArrayList<GiftPackInfo>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(GiftPackInfo.createFromParcel(parcel))
                    }
                }
            }
            val maybeLike = if (parcel.readInt() == 0) null else {
                ArrayList<HomeItemData>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(HomeItemData.createFromParcel(parcel))
                    }
                }
            }
            val everyonePlaying = if (parcel.readInt() == 0) null else {
                ArrayList<HomeItemData>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(HomeItemData.createFromParcel(parcel))
                    }
                }
            }
            val emulatorRecommend = if (parcel.readInt() == 0) null else {
                ArrayList<GameCategoryItemData>().apply {
                    for (i in 0 until parcel.readInt()) {
                        // These elements are read with the GameCategoryItemData CREATOR, matching
                        // e.writeToParcel in the last section of writeToParcel.
                        add(GameCategoryItemData.CREATOR.createFromParcel(parcel))
                    }
                }
            }

            // The arguments are passed in primary constructor order, so gift fills giftPackInfo
            // and maybeLike fills mayAlsoLike.
            return GameDetailData(
                    gameInfo, recommend, otherVersion, tagRelated, gift, maybeLike, everyonePlaying, emulatorRecommend
            )
        }

        /**
         * Android uses this when it needs a typed array of GameDetailData; the slots start out
         * null.
         */
        override fun newArray(size: Int): Array<GameDetailData?> {
            return arrayOfNulls(size)
        }
    }
}
