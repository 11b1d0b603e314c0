/*
 * Shows a full-width popup of selectable tag cells, laid out three per row, with a leading "all"
 * cell whose id is -1. It slides in from the anchor's top edge and shows a separate panel view
 * while open. Selection is single: picking a cell reports its id, and tapping the selected cell
 * again reports -1. dismiss slides the content up before hiding the panel and closing, while
 * dismissImmediately closes at once.
 */
package app.home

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
import app.ui.binding.ItemPopupFindGameFilterBinding
import app.ui.binding.PopupFindGameFilterBinding
import com.jaldevex.install.widget.LineWrapLayout

/**
 * Created with no content view, full width, content height and focusable; init sets the content.
 */
class TagFilterPopup(
    private val anchor: View,
    private val panel: View,
    tags: Map<Int, String>,
    private val selectedTagId: Int
) : PopupWindow(
    null,
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {
    /**
     * Receives the chosen tag id, or -1 when nothing is selected.
     */
    var onSelectedListener: ((Int) -> Unit)? = null

    private val binding = PopupFindGameFilterBinding.inflate(LayoutInflater.from(anchor.context))
    private var selectedView: View? = null  // 缓存选中标签
    /**
     * True only while the slide-out animation runs.
     */
    var dismissing = false
        private set

    init {
        contentView = binding.root

        val margin = DensityUtils.dp2px(anchor.context, 10f).toInt()
        val dm = DisplayMetrics()
        anchor.display.getRealMetrics(dm)
        // Three cells fill the real screen width less 60dp; for example, 1080px at density 3 gives
        // (1080 - 180) / 3 = 300px.
        val cellWidth = (dm.widthPixels - DensityUtils.dp2px(anchor.context, 60f).toInt()) / 3

        // Because its id is -1, it is preselected when selectedTagId is -1.
        addTag(binding.classify, -1, "全部", cellWidth, margin)

        for ((id, name) in tags) {
            addTag(binding.classify, id, name, cellWidth, margin)
        }
    }

    /**
     * Slides the content up by its own height, and only when the animation ends does it hide the
     * panel and really dismiss.
     */
    override fun dismiss() {
        dismissing = true
        val anim = createSlideAnimation(0f, -1f)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                panel.visibility = View.GONE
                dismissing = false
                dismissImmediately()
            }
        })
        contentView.startAnimation(anim)
    }

    /**
     * The values are fractions of the view's own height, so -1 is one full height above its
     * resting place.
     */
    private fun createSlideAnimation(from: Float, to: Float): Animation {
        return TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, from, TranslateAnimation.RELATIVE_TO_SELF, to
        ).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
        }
    }

    /**
     * 添加一个标签项
     *
     * @param tagId 标签 ID
     * @param label 标签文本
     * @param itemWidth 项宽度 (像素)
     * @param bottomMargin 底部间距 (像素)
     */
    private fun addTag(parent: ViewGroup, tagId: Int, label: String, itemWidth: Int, bottomMargin: Int) {
        val inflater = LayoutInflater.from(parent.context)
        // Attached straight into the parent, so the layout params cast only works inside a
        // LineWrapLayout.
        val tv = ItemPopupFindGameFilterBinding.inflate(inflater, parent, true).root

        tv.text = label

        val params = tv.layoutParams as LineWrapLayout.LayoutParams
        params.width = itemWidth
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.bottomMargin = bottomMargin
        tv.layoutParams = params

        tv.setOnClickListener { onTagClicked(tv, tagId) }

        if (tagId == selectedTagId) {
            tv.isSelected = true
            selectedView = tv
        }
    }

    /**
     * Tapping a new cell clears the old one and selects it; tapping the selected cell toggles it,
     * so selecting 5 and tapping 5 again reports -1.
     */
    private fun onTagClicked(tv: TextView, tagId: Int) {
        if (tv != selectedView) {
            selectedView?.isSelected = false
            tv.isSelected = !tv.isSelected
            selectedView = tv
        } else {
            tv.isSelected = !tv.isSelected
        }
        onSelectedListener?.invoke(if (tv.isSelected) tagId else -1)
    }

    /**
     * Placed at x 0 and at the anchor's top on screen, sliding down from one height above.
     */
    fun showAnchored() {
        val loc = IntArray(2)
        anchor.getLocationOnScreen(loc)
        panel.visibility = View.VISIBLE
        contentView.startAnimation(createSlideAnimation(-1f, 0f))
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, loc[1])
    }

    /**
     * Closes without the slide-out animation and leaves the panel as it is.
     */
    fun dismissImmediately() = super.dismiss()
}
