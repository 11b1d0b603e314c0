/*
 * Shows a list of screenshot URLs, one image per row. Each image is loaded through
 * ImageTargets.createTarget with maxSize, ratio and placeholder arguments, and taps are reported
 * with the URL and its position.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.emulator.DensityUtils
import app.emulator.ImageTargets
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R

/**
 * Horizontal screenshot list; each image is scaled by a fixed ratio, its longer side kept within 200dp.
 */
class ScreenshotAdapter(
    private val screenshots: List<String>,
    private val clickListener: ((String, Int) -> Unit)?
) : RecyclerView.Adapter<ScreenshotAdapter.ScreenshotViewHolder>() {
    /**
     * -1 marks "not yet computed". It is set to 200dp in pixels on the first onCreateViewHolder,
     * where a Context is available, and is then passed to each target as maxSize.
     */
    private var minWidth: Float = -1f

    class ScreenshotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_screenshot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenshotViewHolder {
        if (minWidth <= 0) {
            minWidth = DensityUtils.dpToPx(parent.context, 200f)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_details_screenshot, parent, false)
        return ScreenshotViewHolder(view)
    }

    override fun onBindViewHolder(holder: ScreenshotViewHolder, position: Int) {
        val imageView = holder.image
        val layoutParams = imageView.layoutParams
        // Width and height are reset to wrap_content on every bind, so a recycled view does not
        // keep a fixed size from an earlier image.
        layoutParams.width = WRAP_CONTENT
        layoutParams.height = WRAP_CONTENT
        imageView.layoutParams = layoutParams
        // 加载图片
        Glide.with(imageView)
            .load(screenshots[position])
            .into(ImageTargets.createTarget(imageView,
                maxSize = minWidth,
                ratio = 1.25f,
                placeholder = R.mipmap.ic_placeholder
            ))
        // The listener gets the URL and the position captured at bind time; with a null
        // clickListener, taps are ignored.
        holder.image.setOnClickListener { onItemClick(position, it) }
    }
    override fun getItemCount(): Int = screenshots.size
    private fun onItemClick(position: Int, itemView: View) {
        clickListener?.invoke(screenshots[position], position)
    }
}
