/*
 * Shows a gift key in a dialog where the user can copy it or open the gift pack list. The layout
 * is set in init, click handlers are wired in onCreate, and onStart sizes the window each time the
 * dialog becomes visible.
 */
package app.detail.comment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.emulator.ToastUtils
import com.jaldevex.install.tool.ApkInfoHelper
import com.jaldevex.install.ui.user.MyGiftPackActivity
import com.xiawaninstall.tool.R

class GiftPackKeyDialog(context: Context, private val giftKey: String): Dialog(context) {

    init {
        setContentView(R.layout.dialog_receive_gift_pack)
        // With cancel turned off, the back key and outside touches do not close the dialog, so the
        // close icon is the only way out.
        setCancelable(false)
    }

    fun onCloseClick(v: View) {
        dismiss()
    }

    fun onCopyClick(v: View) {
        ApkInfoHelper.copyToClipboard(context, "礼包码", giftKey)
        ToastUtils.makeText("已复制到剪贴板").show()
    }

    fun onJumpClick(v: View) {
        // The activity is started from the clicked view's context, and the dialog stays open.
        MyGiftPackActivity.start(v.context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onCloseClick(it)
        }
        findViewById<TextView>(R.id.tv_key).text = giftKey
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            onCopyClick(it)
        }
        findViewById<TextView>(R.id.tv_jump).setOnClickListener {
            onJumpClick(it)
        }
    }

    override fun onStart() {
        super.onStart()
        window?.also { window ->
            val display = DisplayMetrics()
            window.windowManager.defaultDisplay.getRealMetrics(display)
            // The width is 300/375 of the real display width, so 1080 px gives 864 px, truncated
            // by toInt.
            val width = display.widthPixels * 300 / 375.0f
            window.setLayout(width.toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawableResource(R.drawable.bg_round_white_radius_12)
        }
    }
}
