package views

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * A page of the screenshot viewer: the picture shown whole, centred in the page.
 */
class EntryItemBinding(context: Context) : AppCompatImageView(context) {

    init {
        // FIT_CENTER keeps the picture's proportions and shows all of it.
        scaleType = ScaleType.FIT_CENTER
    }
}
