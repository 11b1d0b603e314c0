/*
 * Logs in on the stub server, draws a gift pack key through InstallerApi, and shows it in
 * GiftPackKeyDialog on a host activity. It then checks copying the key to the clipboard and the
 * jump to the user's gift pack list. A second test checks that a user with no packs sees the empty
 * text.
 */
package com.jaldevex.install.ui.user

import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.detail.comment.GiftPackKeyDialog
import app.detail.comment.InstallerApi
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import user.UserSession

@RunWith(RobolectricTestRunner::class)
class GiftPackTest {

    @get:Rule
    val stub = StubServerRule()

    @Test
    fun aDrawnKeyIsCopiedAndListedInMyGiftPacks() {
        loginAs("tester", "123456")
        // the detail page's gift pack row draws the key and shows it in the dialog; that page joins
        // the build later, so this does the same from another screen
        val key = InstallerApi.drawGiftPack("3001", UserSession.loginInfo.token).data!!
        val host = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val dialog = GiftPackKeyDialog(host, key)
        dialog.show()
        // The dialog shows exactly the key that the server returned.
        assertEquals(key, dialog.findViewById<TextView>(R.id.tv_key).text.toString())

        dialog.findViewById<TextView>(R.id.tv_copy).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        // The first item of the copied clip holds the key, and a toast confirms the copy.
        assertEquals(key, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast())

        dialog.findViewById<TextView>(R.id.tv_jump).performClick()
        // The intent the dialog's jump started is captured from the host and used to build
        // MyGiftPackActivity, so any extras the dialog added arrive as well.
        val activity = Robolectric.buildActivity(MyGiftPackActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_gift_pack)
        waitFor { list.childCount == 2 }
        // The newly drawn pack is listed first with its copy button visible; the second row's copy
        // button is hidden.
        val drawn = list.getChildAt(0)
        assertEquals("星海远征新手礼包", drawn.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, drawn.findViewById<TextView>(R.id.tv_copy).visibility)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<TextView>(R.id.tv_copy).visibility) // XW3003-0001 has expired
    }

    @Test
    fun aUserWithoutGiftPacksSeesTheEmptyText() {
        loginAs("player2", "abcdef")
        val activity = Robolectric.buildActivity(MyGiftPackActivity::class.java).setup().get()
        val empty = activity.findViewById<TextView>(R.id.tv_no_gift_pack)
        // The empty text is awaited because it depends on the server's reply.
        waitFor { empty.visibility == View.VISIBLE }
    }
}
