/*
 * Binds banner pages for a carousel built on com.zhpan.bannerview. The adapter supplies the page
 * layout and a BannerViewHolder, and its bindData passes each RecommendBannerData straight to that
 * holder. The holder loads the background as a bitmap and redraws its bottom strip through
 * BlurUtils before showing it. It hides or shows the icon, subtitle and score depending on which
 * fields are blank. One click listener, stored on the adapter by setOnBannerClickListener, is read
 * only when a page is tapped, so it can be set before or after pages are bound.
 */
package app.adapter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.emulator.BlurUtils
import app.emulator.DensityUtils
import app.emulator.ImageTargets
import com.bumptech.glide.Glide as ImageLoader
import app.ui.binding.BannerItemBinding
import com.jaldevex.install.data.RecommendBannerData
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.xiawaninstall.tool.R

class BannerAdapter : com.zhpan.bannerview.BaseBannerAdapter<RecommendBannerData>() {
    /**
     * Null until setOnBannerClickListener runs; while it is null, page taps do nothing.
     */
    private var bannerClickListener: ((View, RecommendBannerData) -> Unit)? = null

    inner class BannerViewHolder(view: View) : com.zhpan.bannerview.BaseViewHolder<RecommendBannerData>(view) {
        /**
         * The binding is made once per holder, and the views below are cached from it and reused
         * on every bindData as pages are recycled.
         */
        private val binding = BannerItemBinding.bind(view)
        private val bgImage: CornerImageView = binding.ivBannerItem
        private val iconImage: CornerImageView = binding.ivIcon
        private val iconFrame: FrameLayout = binding.flIcon
        private val titleView: TextView = binding.tvTitle
        private val subtitleView: TextView = binding.tvSecondTitle
        private val scoreView: TextView = binding.tvScore
        override fun bindData(data: RecommendBannerData, position: Int, pageSize: Int) {
            ImageLoader.with(bgImage)
                .asBitmap()
                .load(data.image)
                .apply(RequestOptions().placeholder(R.mipmap.ic_placeholder))
                .into(object : BitmapImageViewTarget(bgImage) {
                    // A null bitmap is ignored, leaving the placeholder in place.
                    // The loader may hand the same bitmap to every bind from its memory cache, so
                    // the strip is blurred into a mutable copy.
                    override fun setResource(loaded: Bitmap?) {
                        val resource = loaded?.copy(Bitmap.Config.ARGB_8888, true) ?: return
                        val bitmapWidth = resource.width
                        val bitmapHeight = resource.height
                        // Pixel height of the strip, capped at the bitmap height so createBitmap
                        // stays inside the bitmap. If dpToPx gives 165 for a 1080x600 bitmap,
                        // cropHeight is 165 and startY below is 435; a bitmap 100 pixels tall
                        // gives cropHeight 100 and startY 0.
                        val cropHeight = DensityUtils.dpToPx(bgImage.context, 55f).toInt().coerceAtMost(bitmapHeight)
                        // The blurred strip is the bottom 55dp of the bitmap measured in pixels; a
                        // bitmap shorter than that is blurred whole.
                        val startY = bitmapHeight - cropHeight
                        // 模糊图片底部区域后画回原图
                        val croppedBitmap = Bitmap.createBitmap(resource, 0, startY, bitmapWidth, cropHeight)
                        BlurUtils.blur(bgImage.context, croppedBitmap, 25f)
                        // Drawing onto the copy changes it in place, so it is made mutable.
                        val canvas = Canvas(resource)
                        // Drawn at x 0 and y startY, the strip covers exactly the rows it was cut
                        // from and leaves the upper part of the copy unchanged.
                        canvas.drawBitmap(croppedBitmap, 0f, startY.toFloat(), null)
                        // The strip is freed once it has been drawn; only the copy goes on to the
                        // target.
                        croppedBitmap.recycle()
                        super.setResource(resource)
                    }
                })
            // Both branches set the title's top constraint, because a recycled page keeps whatever
            // the previous page left. With no icon, the title's top is tied to titleAnchor; with
            // an icon, that tie is cleared.
            if (data.icon.isNullOrBlank()) {
                iconFrame.visibility = View.GONE
                val params = titleView.layoutParams as ConstraintLayout.LayoutParams
                params.topToTop = binding.titleAnchor.id
                // Assigning the params back makes the view pick up the changed constraint.
                titleView.layoutParams = params
            } else {
                iconFrame.visibility = View.VISIBLE
                val params = titleView.layoutParams as ConstraintLayout.LayoutParams
                params.topToTop = ConstraintLayout.LayoutParams.UNSET
                titleView.layoutParams = params
                ImageLoader.with(iconImage)
                    .load(data.icon)
                    .into(ImageTargets.createTarget(iconImage))
            }
            titleView.text = data.title
            if (data.title2.isNullOrBlank()) {
                subtitleView.visibility = View.GONE
            } else {
                subtitleView.visibility = View.VISIBLE
                subtitleView.text = data.title2
            }
            if (data.score.isNullOrBlank()) {
                scoreView.visibility = View.GONE
            } else {
                scoreView.visibility = View.VISIBLE
                val score: String = data.score
                val idx = score.indexOf('.')
                if (idx >= 0) {
                    val text: SpannableString = SpannableString(score)
                    // Only the characters after the decimal point get the 18dip size. For "8.5",
                    // idx is 1 and the span runs from 2 to 3, covering just "5".
                    text.setSpan(AbsoluteSizeSpan(18, true), idx + 1, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    scoreView.text = text
                } else {
                    // A score with no decimal point is shown as plain text.
                    scoreView.text = score
                }
            }
            // Set again on every bind so the lambda captures the current page's data; onItemClick
            // looks up the adapter's listener only when the tap happens.
            itemView.setOnClickListener { view -> onItemClick(this@BannerAdapter, this, data, view) }
        }

        private fun onItemClick(adapter: BannerAdapter, holder: BannerViewHolder, data: RecommendBannerData, view: View) {
            adapter.bannerClickListener?.invoke(holder.itemView, data)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.layout_main_recommend_banner_item
    }

    /**
     * Delegates to the holder's own bindData, so all per-page work lives in BannerViewHolder.
     */
    public override fun bindData(
        holder: com.zhpan.bannerview.BaseViewHolder<RecommendBannerData>,
        data: RecommendBannerData,
        position: Int,
        pageSize: Int
    ) {
        holder.bindData(data, position, pageSize)
    }

    /**
     * Wraps the supplied itemView, which BannerItemBinding.bind must be able to read, in a new
     * BannerViewHolder.
     */
    public override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): BannerViewHolder {
        return BannerViewHolder(itemView)
    }

    fun setOnBannerClickListener(listener: (View, RecommendBannerData) -> Unit) {
        bannerClickListener = listener
    }
}
