/*
 * Shows a full-width popup with one reply box and a send button, and submits the typed text as a
 * reply about a game item. Showing it dims the activity window, then focuses the box and asks for
 * the soft keyboard; dismissing it restores full opacity. Sending rejects blank text and calls the
 * comment API on the IO dispatcher inside the caller's scope. It then shows the server message in
 * a toast, and on code 0 calls the success listener before closing.
 */
package app.emulator.download

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import app.detail.comment.InstallerApi
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.data.GameItemData
import com.xiawaninstall.tool.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

//添加回复内容弹窗
class CommentReplyPopupWindow(
    private val activity: Activity,
    private val item: GameItemData,
    private val comment: GameCommentData?,
    replyTo: String?,
    private val scope: CoroutineScope
) : PopupWindow(
    View.inflate(activity, R.layout.layout_comment_reply_popup_window, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {

    /**
     * Called once for each successful submit, before the popup is dismissed; null means no one is
     * notified.
     */
    var onReplySuccessListener: (() -> Unit)? = null

    init {
        this.isFocusable = true
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        val et: EditText = contentView.findViewById<EditText>(R.id.et_reply)
        // A null replyTo fills the hint placeholder with an empty string.
        et.hint = activity.getString(R.string.reply_to, replyTo ?: "")
        contentView.findViewById<TextView>(R.id.tv_send).setOnClickListener {
            onSendClick()
        }
    }

    private fun onSendClick() {
        // 提交评论
        val replyText: Editable?= contentView.findViewById<EditText>(R.id.et_reply).text
        // Blank or whitespace-only input only shows a toast, and no request is made.
        if (replyText.isNullOrBlank()) {
            Toast.makeText(activity, "请输入回复内容", Toast.LENGTH_LONG).show()
            return
        }

        scope.launch {
            val result = async(Dispatchers.IO) {
                // The Editable is read with toString inside the IO block, so the text sent is
                // whatever the box holds when the request runs; comment?.id passes null when no
                // comment was given.
                InstallerApi.submitCommentWithReply(
                    item.id,
                    item.name,
                    replyText.toString(),
                    comment?.id
                )
            }.await()
            // Any non-zero code leaves the popup open and shows the same message toast.
            if (result.code == 0) {
                Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
                onReplySuccessListener?.invoke()
                dismiss()
            } else {
                Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
            }

        }
    }

    override fun dismiss() {
        setWindowAlpha(1f)
        super.dismiss()
    }

    private fun setWindowAlpha(alpha: Float) {
        // The window of an activity that is finishing is left untouched.
        if (!activity.isFinishing) {
            val window: Window = activity.window
            val lp: WindowManager.LayoutParams = window.attributes
            lp.alpha = alpha
            window.attributes = lp
        }
    }

    private fun showSoftKeyboard() {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            contentView.findViewById<EditText>(R.id.et_reply),
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    private fun focusReplyInput() {
        contentView.findViewById<EditText>(R.id.et_reply).requestFocus()
        showSoftKeyboard()
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        setWindowAlpha(0.7f)
        super.showAtLocation(parent, gravity, x, y)
        // Posted so that focusing and the keyboard request run after the popup's view is attached.
        contentView.post {
            focusReplyInput()
        }
    }
}
