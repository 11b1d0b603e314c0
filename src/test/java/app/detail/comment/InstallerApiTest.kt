/*
 * Checks InstallerApi against StubServerRule, with one call for each reply shape. BoolApiResult
 * has a boolean status, IntApiResult a numeric status and CodeApiResult a code, and one call
 * returns a bare list. Each reply must decode into the expected fields. With the server stopped,
 * each call must return its shared empty result instead, or null for the list.
 */
package app.detail.comment

import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.CodeApiResult
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.data.IntApiResult
import com.jaldevex.install.ui.user.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstallerApiTest {

    @get:Rule
    val stub = StubServerRule()

    @Test
    fun eachKindOfReplyDecodes() {
        val gifts = InstallerApi.getGiftPacks("tok-tester") // BoolApiResult
        assertTrue(gifts.status)
        assertEquals("XW3003-0001", gifts.data!!.single().code)

        GameCommentData.queryLikeList() // as the comment tab does before it asks
        val comments = InstallerApi.getCommentList("1001", 1) // IntApiResult
        assertEquals(1, comments.status)
        assertEquals("画面很棒，玩了一下午停不下来", comments.data!!.list!!.first().comment)

        val like = InstallerApi.likeComment("7001") // CodeApiResult
        assertEquals(0, like.code)
        assertEquals(true, like.data)

        val collected = InstallerApi.getCollectionList("tok-tester")!! // a bare list
        assertEquals(listOf("1005", "1002"), collected.map { it.id })
    }

    @Test
    fun aFailedRequestGivesTheEmptyResult() {
        // With the server stopped, every request below fails.
        stub.server.stop()
        // assertSame requires the single shared empty instance, not just an equal result.
        assertSame(BoolApiResult.empty<Any>(), InstallerApi.getGiftPacks("tok-tester"))
        assertSame(IntApiResult.empty<Any>(), InstallerApi.getCommentList("1001", 1))
        assertSame(CodeApiResult.empty<Any>(), InstallerApi.likeComment("7001"))
        assertNull(InstallerApi.getCollectionList("tok-tester"))
    }
}
