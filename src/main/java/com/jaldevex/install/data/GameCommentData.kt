/*
 * Models a game comment with nested replies, read by Gson and passed as a Parcelable. Liked state
 * is kept locally: queryLikeList loads all stored likes into a shared list, initIsLiked marks a
 * comment found in that list, and insertIsLiked marks a comment and stores the like through
 * CommentLikeDao. queryLikeList must run before initIsLiked, because reading the lateinit list
 * earlier throws.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import db.CommentLikeDao
import com.google.gson.annotations.SerializedName

data class GameCommentData(
    val id: String,
    val userName: String,
    val avatar: String,
    val addTime: String,
    val comment: String,
    @SerializedName(value = "ding")
    var likeCount: Int,
    var isLiked: Boolean,
    val replyList: List<GameCommentData>?
) : Parcelable {

    /**
     * Sets isLiked to true only on the first entry whose game id and comment id both match; it
     * never clears the flag.
     */
    fun initIsLiked(gameId: String) {
        likeList.forEach {
            if (gameId == it.gameId && it.commentId == id) {
                isLiked = true
                return
            }
        }
    }

    /**
     * likeCount and the shared likeList stay unchanged; the new like shows up in likeList only
     * after queryLikeList runs again.
     */
    fun insertIsLiked(gameId: String) {
        isLiked = true
        CommentLikeDao.getInstance().insert(CommentLikeData(0, gameId, id))
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(userName)
        parcel.writeString(avatar)
        parcel.writeString(addTime)
        parcel.writeString(comment)
        parcel.writeInt(likeCount)
        parcel.writeInt(if (isLiked) 1 else 0)
        // Replies are written as a 1/0 presence flag, then a count, then each reply recursively;
        // two replies without replies of their own give 1, 2, then each reply's fields ending in
        // 0.
        replyList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { data ->
                data.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GameCommentData> = object : Parcelable.Creator<GameCommentData> {
            override fun createFromParcel(parcel: Parcel): GameCommentData {
                return GameCommentData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    (parcel.readInt() != 0),
                    if (parcel.readInt() == 0) null else {
                        val size = parcel.readInt()
                        val list = ArrayList<GameCommentData>(size)
                        repeat(size) {
                            list.add(CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                )
            }

            override fun newArray(size: Int): Array<GameCommentData?> {
                return arrayOfNulls(size)
            }
        }

        private lateinit var likeList: List<CommentLikeData>

        private fun isInitialized() = this::likeList.isInitialized

        fun queryLikeList() {
            likeList = CommentLikeDao.getInstance().queryAll()
        }
    }
}
