/*
 * Unit tests of the data classes' rules. GameDetailData copies its info into a GameItemData and
 * survives a Parcel round trip. List item types convert to GameItemData, emulator items and
 * DownloadData with parsed sizes, every download's file type comes from the URL's extension, and
 * likes are stored per game and per comment. detail() varies only the title and tags, so each test
 * can change just those.
 */
package com.jaldevex.install.data

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {

    /**
     * Each tag gets its list index as its id, and one gift pack with fixed info fields fills the
     * rest.
     */
    private fun detail(title: String?, tags: List<String>) = GameDetailData(
        GameDetailData.GameInfo(
            "7", title, "http://img/7.png", "角色扮演", "1.5MB", "<p>好玩</p>", "9.0", "12",
            listOf("http://img/s1.png"), "http://dl/7.apk", false, null
        ),
        null, null, tags.mapIndexed { i, t -> GameDetailData.TagRelated("$i", null, t, null, null) },
        listOf(GameDetailData.GiftPackInfo("g1", "新手礼包", 100, 25, "金币x100")), null, null, null
    )

    @Test
    fun detailCopiesItsValuesIntoTheItem() {
        // Starts with an old name and an old tag string so the test can see which fields get
        // overwritten.
        val item = GameItemData("7", "", "旧名字", null, 0, "旧标签", null, null)
        detail(null, listOf("RPG", "Action")).setValueToItemData(item)
        assertEquals("http://img/7.png", item.icon)
        assertEquals("旧名字", item.name) // a missing title keeps the item's name
        assertEquals("http://dl/7.apk", item.downloadUrl)
        assertFalse(item.isDown)
        assertEquals("角色扮演", item.type)
        // "1.5MB" is parsed with 1024-based units: 1.5 × 1024 × 1024 = 1572864.
        assertEquals(1572864L, item.size)
        // Tag names are joined with commas in list order.
        assertEquals("RPG,Action", item.tags)

        detail("新名字", emptyList()).setValueToItemData(item)
        assertEquals("新名字", item.name)
        assertEquals("RPG,Action", item.tags) // no tags leave the old ones
    }

    @Test
    fun detailSurvivesTheParcelTheDetailPageHandsOn() {
        val parcel = Parcel.obtain()
        detail("游戏", listOf("RPG")).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // Compared with equals, so every field must be written and read back in the same order.
        assertEquals(detail("游戏", listOf("RPG")), GameDetailData.createFromParcel(parcel))
        parcel.recycle()
    }

    @Test
    fun listItemsConvertWithTheirSizes() {
        val category = GameCategoryItemData("3", "赛车", "竞速", "http://dl/3.apk", true, "http://img/3.png", "300K", "简介")
        val game = category.toGameItemData()
        // "300K" becomes 300 × 1024 = 307200 bytes.
        assertEquals(GameItemData("3", "http://img/3.png", "赛车", "竞速", 307200, null, "http://dl/3.apk", null, "简介", true), game)
        val emulator = category.toEmulatorGameItemData()
        assertEquals(307200L, emulator.size)
        // The round trip through the emulator item keeps every field except isDown, hence the
        // copy.
        assertEquals(game, emulator.toGameItemData().copy(isDown = true))
        // A null size converts to 0 instead of failing.
        assertEquals(0L, category.copy(size = null).toGameItemData().size)

        val download = category.toDownloadData()
        assertEquals("http://dl/3.apk", download.downurl)
        assertEquals("3", download.gameid)
        assertEquals(1, download.downtype)
    }

    @Test
    fun aDownloadsFileTypeIsItsFileNamesExtension() {
        val url = "http://dl.example.com/games/3.xapk"
        val category = GameCategoryItemData("3", "赛车", null, url, true, "", null, null)
        val downloads = listOf(
            category.toDownloadData(), category.toGameItemData().toDownloadData(),
            category.toEmulatorGameItemData().toDownloadData(),
            DailyFindItemData("3", "赛车", null, null, true, null, null, null, null, null, url, null).toDownloadData(),
            FindGameData("3", null, null, null, null, null, null, url).toDownloadData(),
            HomeItemData(null, null, url, null, true, null, "3", null, null, null, null).toDownloadData(),
            RankItemData("3", null, null, null, null, null, url, true).toDownloadData(),
        )
        // Every file type is the label followed by the extension of the URL's file name, xapk
        // here.
        assertEquals(List(7) { "类型：xapk" }, downloads.map { it.filetype })
    }

    @Test
    fun commentsAreLikedFromTheStore() {
        val reply = GameCommentData("c2", "乙", "", "2024-01-01", "同意", 0, false, null)
        val comment = GameCommentData("c1", "甲", "", "2024-01-01", "好评", 3, false, listOf(reply))
        // Marks this comment liked for game1 and stores the like.
        comment.insertIsLiked("game1")
        assertTrue(comment.isLiked)

        // Loads the stored likes so that initIsLiked below can read them.
        GameCommentData.queryLikeList()
        val again = comment.copy(isLiked = false)
        again.initIsLiked("game1")
        assertTrue(again.isLiked)
        // Likes are kept per game, so the same comment under another game stays unliked.
        val otherGame = comment.copy(isLiked = false)
        otherGame.initIsLiked("game2")
        assertFalse(otherGame.isLiked)
        // They are also kept per comment, so another comment under the same game stays unliked.
        val otherComment = reply.copy()
        otherComment.initIsLiked("game1")
        assertFalse(otherComment.isLiked)
    }
}
