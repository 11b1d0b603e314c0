/*
 * Lists games in a RecyclerView on top of BaseRecyclerAdapter, binding that base class's items
 * list. Each row shows a cover, name, type and size plus a download button. The button's label and
 * progress come from the item's status, or it shows a fixed label when the item has no download
 * link. Button taps go to positionClickListener, and taps on the icon or info area go to
 * itemClickListener, both with the bound position.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.emulator.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.install.ApiUrls
import app.base.BaseRecyclerAdapter
import app.ui.base.DisabledFeatureFlag
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.DownloadProgressTextView
import com.xiawaninstall.tool.R

class GameListAdapter(context:Context) : BaseRecyclerAdapter<GameItemData, GameListAdapter.GameViewHolder>(
    context
) {
    /**
     * Both stay 0 until the first onCreateViewHolder computes them, with edgePadding == 0 as the
     * not-yet-computed check.
     */
    var edgePadding: Int = 0
    var cornerRadius: Int = 0

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        // The rank label is hidden on every row of this list.
        holder.rankView.setVisibility(View.GONE)

        Glide.with(holder.icon).load(items.get(position).icon).apply(requestOptions).into(holder.icon)
        holder.icon.setCorners(cornerRadius)
        holder.nameView.setText(items.get(position).name)
        holder.typeView.setText(items.get(position).type)
        val size: Long = items.get(position).size
        // A size of zero or less shows a fixed text label instead of a formatted size.
        if (size <= 0L) {
            holder.sizeView.setText("未上市")
        } else {
            holder.sizeView.setText(ApiUrls.formatSize(size))
        }

        val url: String? = items.get(position).downloadUrl
        // Rows with no download link get the reservation label and no progress; the others get
        // their status label from updateDownloadState below.
        if (url.isNullOrBlank()) {
            holder.downloadView.setProgress(0)
            holder.downloadView.setText("预约")
        }
        // The listener gets the position captured at this bind, not the item.
        holder.downloadView.setOnClickListener(
            View.OnClickListener { v: View? ->
                if (positionClickListener != null) {
                    positionClickListener!!.invoke(position)
                }
            })

        val itemClick: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (itemClickListener != null) {
                    itemClickListener!!.invoke(items.get(position), position)
                }
            }
        }
        holder.icon.setOnClickListener(itemClick)
        holder.infoLayout.setOnClickListener(itemClick)

        // Only rows with a link reach updateDownloadState, so its labels never replace the fixed
        // label set above.
        if (!url.isNullOrBlank()) holder.updateDownloadState(items.get(position))

        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift.
        if (DisabledFeatureFlag.isEnabled()) {
            holder.downloadView.setVisibility(View.INVISIBLE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        // The 4 and 10 dp sizes are computed from the first parent's context and reused for every
        // later row.
        if (edgePadding == 0) {
            edgePadding = DensityUtils.dp2px(parent.getContext(), 4f).toInt()
            DensityUtils.dp2px(parent.getContext(), 8f)
            cornerRadius = DensityUtils.dp2px(parent.getContext(), 10f).toInt()
        }

        return GameViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_game_list,
                parent,
                false
            )
        )
    }

    /**
     * Receives only the bound position, not the item.
     */
    var positionClickListener: Function1<kotlin.Int, kotlin.Unit>? = null

    var itemClickListener: Function2<GameItemData, kotlin.Int, kotlin.Unit>? = null

    class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: CornerImageView = itemView.findViewById<CornerImageView>(R.id.iv_game_icon)
        val infoLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_game_info)
        val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_game_name)
        val typeView: TextView = itemView.findViewById<TextView>(R.id.tv_game_type)
        val sizeView: TextView = itemView.findViewById<TextView>(R.id.tv_game_size)
        val downloadView: DownloadProgressTextView = itemView.findViewById<DownloadProgressTextView>(R.id.tv_game_download)

        val rankView: TextView = itemView.findViewById<TextView>(R.id.tv_rank)

        /**
         * Progress is a fraction scaled to a whole percent and truncated. For example, 0.456
         * becomes 45, so an item with status 1, which has no fixed label, shows "45%".
         */
        fun updateDownloadState(item: GameItemData) {
            val progress = (item.progress * 100).toInt()
            downloadView.setProgress(progress)
            // Label by download status code; other codes show the percentage.
            when (item.status) {
                0 -> downloadView.setText("下载")
                2 -> downloadView.setText("继续")
                3, 4 -> downloadView.setText("安装")
                5 -> downloadView.setText("已安装")
                else -> downloadView.setText("$progress%")
            }
        }
    }

    /**
     * Shared by every bind: one placeholder image shows while a cover loads and also when it
     * fails.
     */
    private val requestOptions: RequestOptions =
        RequestOptions().placeholder(R.mipmap.ic_placeholder_216).error(R.mipmap.ic_placeholder_216)
}
