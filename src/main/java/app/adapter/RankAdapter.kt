/*
 * Shows a game ranking in a RecyclerView whose first row is an empty spacer of height itemHeight,
 * followed by one row per item from BaseRecyclerAdapter. getItemViewType marks position 0 as type
 * 0, onCreateViewHolder inflates an EmptyViewHolder for it, and onBindViewHolder recognises it by
 * its not being a RankViewHolder. The spacer forwards its touch events to touchListener. Data rows
 * bind item position - 1 and drive downloads through DownloadManager according to the item's
 * status at the time the button is tapped.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.download2.DownloadManager
import app.emulator.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.base.BaseRecyclerAdapter
import app.ui.base.DisabledFeatureFlag
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.DownloadProgressTextView
import com.xiawaninstall.tool.R
import app.emulator.DensityUtils

/**
 * activity is needed to start installs, and itemHeight sizes only the spacer row.
 */
class RankAdapter(private val activity: FragmentActivity, private val itemHeight: Int) :
    BaseRecyclerAdapter<RankItemData, RecyclerView.ViewHolder>(activity) {
    private var itemMargin = 0
    private var cornerRadius = 0

    // Row 0 is a spacer; data rows follow it, so item index is position - 1.
    override fun getItemCount(): Int {
        return items.size + 1
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is RankViewHolder) {
            val layoutParams = holder.itemView.getLayoutParams()
            // The spacer takes the constructor's itemHeight rather than its layout's own height.
            layoutParams.height = itemHeight
            holder.itemView.setLayoutParams(layoutParams)
            // Every touch on the spacer is passed to touchListener, if one is set, and is then
            // consumed.
            holder.itemView.setOnTouchListener { v: View, event: MotionEvent ->
                if (touchListener != null) {
                    touchListener!!.invoke(event)
                }
                true
            }

            return
        }

        val data = items.get(position - 1)
        // The rank shown is position + 3: the first data row, at position 1, shows 4.
        holder.rankView.setText((position + 3).toString())
        Glide.with(holder.icon).load(data.icon).apply(requestOptions).into(holder.icon)
        holder.icon.setCorners(cornerRadius)
        holder.nameView.setText(data.title)
        holder.typeView.setText(data.type)
        holder.sizeView.setText(data.size)
        holder.downloadView.setOnClickListener(
            View.OnClickListener { v: View? ->
                if (positionClickListener != null) {
                    positionClickListener!!.invoke(position - 1)
                }
            })

        if (DisabledFeatureFlag.isEnabled()) {
            holder.downloadView.setVisibility(View.INVISIBLE)
        }

        // Captures the bound item and its index, so a tap reports the data this row was bound
        // with.
        val itemClick: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (itemClickListener != null) {
                    itemClickListener!!.invoke(data, position - 1)
                }
            }
        }
        holder.icon.setOnClickListener(itemClick)
        holder.infoLayout.setOnClickListener(itemClick)
        // With no link, the download button acts as an item tap and shows the subscribe label at
        // zero progress.
        if (data.url.isNullOrBlank()) {
            holder.downloadView.setOnClickListener(itemClick)
            holder.downloadView.setProgress(0)
            holder.downloadView.setText(R.string.subscribe)
        } else {
            // status is read when the button is tapped, so it follows changes made to this item
            // after binding.
            holder.downloadView.setOnClickListener(View.OnClickListener { v: View? ->
                when (data.status) {
                    // Items marked isDown are queued in DownloadManager, and a non-empty error
                    // string from addTask is shown as a long toast. Other items open their link
                    // with ACTION_VIEW.
                    0 -> {
                        if (data.isDown) {
                            val error = DownloadManager.getInstance()
                                .addTask(null, data.toDownloadData())
                            if (!TextUtils.isEmpty(error)) {
                                ToastUtils.makeText(error ?: "", Toast.LENGTH_LONG).show()
                            }
                        } else if (!data.url.isNullOrBlank()) {
                            val intent =
                                Intent(Intent.ACTION_VIEW, Uri.parse(data.url))
                            holder.itemView.getContext().startActivity(intent)
                        }
                    }

                    1 -> {
                        DownloadManager.getInstance()
                            .pauseTask(data.url)
                    }

                    2 -> {
                        DownloadManager.getInstance()
                            .resumeTask(data.url)
                    }

                    // Statuses 3 and 4 look up the stored task by link and hand it to startInstall
                    // along with the activity.
                    3, 4 -> {
                        val info = DownloadManager.getInstance()
                            .getTask(data.url)
                        DownloadManager.getInstance()
                            .startInstall(activity, info)
                    }

                    else -> {}
                }
            })

            // Only rows with a link get status labels, so the subscribe label set above stays.
            holder.updateDownloadState(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The spacer type returns early, before the shared sizes are computed, so those sizes are
        // set from the first data row's parent.
        if (viewType == 0) {
            return EmptyViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty, parent, false)
            )
        }

        if (itemMargin == 0) {
            itemMargin = DensityUtils.dp2px(parent.getContext(), 4f).toInt()
            DensityUtils.dp2px(parent.getContext(), 8f)
            cornerRadius = DensityUtils.dp2px(parent.getContext(), 10f).toInt()
        }

        return RankViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_game_rank,
                parent,
                false
            )
        )
    }

    var positionClickListener: Function1<Int, Unit>? =
        null

    var itemClickListener: Function2<RankItemData, Int, Unit>? =
        null

    /**
     * Receives every touch event on the spacer row.
     */
    var touchListener: Function1<MotionEvent, Unit>? = null

    class RankViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val rankView: TextView = itemView.findViewById<TextView>(R.id.tv_rank)
        val icon: CornerImageView = itemView.findViewById<CornerImageView>(R.id.iv_game_icon)
        val infoLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_game_info)
        val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_game_name)
        val typeView: TextView = itemView.findViewById<TextView>(R.id.tv_game_type)
        val sizeView: TextView = itemView.findViewById<TextView>(R.id.tv_game_size)
        val downloadView: DownloadProgressTextView =
            itemView.findViewById<DownloadProgressTextView>(R.id.tv_game_download)

        /**
         * Progress is scaled by 100 and truncated, so 0.999 shows 99. Statuses without a fixed
         * label, such as 1, show that number as a percentage.
         */
        fun updateDownloadState(item: RankItemData) {
            val progress = (item.progress * 100).toInt()
            downloadView.setProgress(progress)
            // Label by download status code; other codes show the percentage.
            when (item.status) {
                0 -> downloadView.setText(
                    "下载"
                )

                2 -> downloadView.setText("继续")
                3, 4 -> downloadView.setText(
                    "安装"
                )

                5 -> downloadView.setText("已安装")
                else -> downloadView.setText("$progress%")
            }
        }
    }

    /**
     * Holds the spacer row, which has no views to look up.
     */
    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    )

    private val requestOptions: RequestOptions =
        RequestOptions().placeholder(R.mipmap.ic_placeholder_216).error(R.mipmap.ic_placeholder_216)

    /**
     * Type 0 is the spacer at position 0 and every other position is a data row, matching the
     * checks in onCreateViewHolder and onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }
}
