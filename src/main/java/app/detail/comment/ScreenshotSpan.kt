/*
 * Click span over an inline introduction image that opens the screenshot viewer on the shared
 * image list; because of indexOf, a repeated URL opens at its first occurrence.
 */
package app.detail.comment

import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.jaldevex.install.ui.home.ShowScreenshotActivity

class ScreenshotSpan(
    private val textView: TextView, private val list: ArrayList<String>, private val source: String
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Open the screenshot viewer at this image
        ShowScreenshotActivity.open(textView.context, list, list.indexOf(source))
    }
}
