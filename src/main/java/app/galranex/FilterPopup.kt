/*
 * A drop-down panel of filter tags that slides in below an anchor view with a mask shown behind
 * it, and slides back out before it really closes. The constructor builds one equal-width tag per
 * map entry and marks the tag whose key equals the given keyword. A tap toggles a single selection
 * and reports the chosen key, or an empty string when cleared, through onSelected. show() makes
 * the mask visible and animates in, while dismiss() animates out and hides the mask only when that
 * animation ends, then calls dismissImmediately() to close; isDismissing is true during that
 * slide-out.
 */
package app.galranex

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.PopupWindow
import android.widget.TextView
import app.emulator.DensityUtils
import app.ui.binding.ItemPopupGalraNexGameFilterBinding
import app.ui.binding.PopupGalraNexGameFilterBinding
import com.jaldevex.install.widget.LineWrapLayout

class FilterPopup(private val anchorView: View, private val maskView: View, map: Map<String, String>, keyword: String) :
    PopupWindow(PopupGalraNexGameFilterBinding.inflate(LayoutInflater.from(anchorView.context)).root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {
    var onSelected: ((String) -> Unit)? = null
    /**
     * True from the start of the slide-out until its end callback; the fragment reads it through
     * isDismissing so that it opens no new popup meanwhile.
     */
    private var dismissing = false
    private var selectedView: View? = null

    override fun dismiss() {
        dismissing = true
        // Moves from its own position up by one full own height over 300 ms, so the panel slides
        // out of sight before the window closes.
        val animation = createSlideAnimation(0f, -1F)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
                // Do nothing
            }

            override fun onAnimationStart(animation: Animation?) {
                // Do nothing
            }


            override fun onAnimationEnd(animation: Animation?) {
                maskView.visibility = View.GONE
                dismissing = false
                dismissImmediately()
            }
        })
        contentView.startAnimation(animation)
    }

    private fun createSlideAnimation(fromYDelta: Float, toYDelta: Float): Animation {
        val animate = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0F,
            Animation.RELATIVE_TO_SELF, 0F,
            Animation.RELATIVE_TO_SELF, fromYDelta,
            Animation.RELATIVE_TO_SELF, toYDelta
        )
        animate.duration = 300
        animate.interpolator = DecelerateInterpolator()
        return animate
    }

    fun show() {
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        maskView.visibility = View.VISIBLE
        contentView.startAnimation(createSlideAnimation(-1F, 0f))
        // Placed at screen x 0 and at the y just below the anchor's bottom edge, with the full
        // width given to the PopupWindow constructor.
        this.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, location[1] + anchorView.height)
    }

    val isDismissing: Boolean
        get() = dismissing

    private fun onTagClick(tagView: TextView, entry: Map.Entry<String, String>, view: View) {
        // Only one tag stays selected: tapping a different tag clears the previous one, and
        // tapping the selected tag again unselects it, so the callback gets an empty string, e.g.
        // tapping A twice sends A's key and then "".
        if (tagView != selectedView) selectedView?.isSelected = false
        tagView.isSelected = !tagView.isSelected
        selectedView = tagView
        onSelected?.invoke(if (tagView.isSelected) entry.key else "")
    }

    /**
     * Closes through PopupWindow's own dismiss with no animation; the animated dismiss also
     * finishes here.
     */
    fun dismissImmediately() {
        super.dismiss()
    }

    init {
        contentView.also {
            val dp10 = DensityUtils.dpToPx(anchorView.context, 10f).toInt()
            val metrics = DisplayMetrics()
            anchorView.display.getRealMetrics(metrics)
            // Each tag gets the real screen width minus 54dp, divided by 3; e.g. 1080px with
            // dpToPx giving 162 for 54f yields (1080 - 162) / 3 = 306px.
            val width = (metrics.widthPixels - DensityUtils.dpToPx(anchorView.context, 54f).toInt()) / 3
            val lineWrapLayout = (it as LineWrapLayout)
            for (entry in map.entries) {
                val tagView = ItemPopupGalraNexGameFilterBinding.inflate(LayoutInflater.from(lineWrapLayout.context), lineWrapLayout, true).root
                tagView.text = entry.value
                val layoutParams = tagView.layoutParams as LineWrapLayout.LayoutParams
                layoutParams.width = width
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.bottomMargin = dp10
                tagView.layoutParams = layoutParams
                tagView.setOnClickListener { view -> onTagClick(tagView, entry, view) }
                // Pre-selects the tag for the current filter, so reopening the popup shows the
                // active choice; an empty keyword matches only an empty key.
                if (entry.key == keyword) {
                    tagView.isSelected = true
                    selectedView = tagView
                }
            }
        }
    }
}
