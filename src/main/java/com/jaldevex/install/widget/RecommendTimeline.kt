/*
 * Shows dated game entries in a RecyclerView and scrolls it to the entry for the current time.
 * setData stores the nodes that the inner adapter reads, refreshes the adapter, then
 * binary-searches for the last node not later than now and posts a scroll that places it near the
 * middle. Entries dated today get the main colour and a checked node icon, and tapping any entry
 * opens the detail page for its game id.
 */
package com.jaldevex.install.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.RecommendTimelineNode
import com.jaldevex.install.ui.home.DetailPageActivity
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R
import app.ui.binding.RecommendTimelineBinding
import app.ui.binding.TimelineItemBinding
import app.emulator.DensityUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * RecommendTimeline:
 * 时间线
 */
class RecommendTimeline @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Inflated with this layout as parent, so the timeline content becomes this view's child.
     */
    private var binding: RecommendTimelineBinding
    /**
     * Shared with the adapter, and it must be sorted by ascending time for setData's binary
     * search.
     */
    private var nodes: List<RecommendTimelineNode>? = null

    init {
        binding = RecommendTimelineBinding.inflate(LayoutInflater.from(context), this)
        orientation = VERTICAL
        binding.timeline.adapter = TimelineAdapter()
    }

    // region Adapter

    private class TimelineViewHolder(
        val binding: TimelineItemBinding,
    ) : RecyclerView.ViewHolder(binding.root)

    private inner class TimelineAdapter : RecyclerView.Adapter<TimelineViewHolder>() {

        /**
         * Today's label is computed once, when the adapter is created, and compared as MM.dd text
         * with each node's label.
         */
        private val mDate = SimpleDateFormat("MM.dd", Locale.CHINA)
        private val mToday = mDate.format(System.currentTimeMillis())
        private val mMainColor = ResourcesCompat.getColor(resources, R.color.color_main, null)
        private val mTextColor = ResourcesCompat.getColor(resources, R.color.color_text, null)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder {
            val binding = TimelineItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
            return TimelineViewHolder(binding)
        }

        override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
            // The !! holds because binding only happens while getItemCount, which is zero for null
            // nodes, is above zero.
            val node = nodes!![position]
            val binding = holder.binding
            // Node times are in seconds; multiplying by 1000 gives the milliseconds that format
            // expects.
            val time = mDate.format(node.time * 1000)
            binding.time.text = time // 日期
            binding.type.text = node.type // 游戏类型
            binding.title.text = node.title // 游戏名
            Glide
                .with(binding.icon) // 游戏图标
                .load(node.image).into(binding.icon)

            // Both branches set all four styles, because a recycled holder keeps the previous
            // item's look.
            if (mToday == time) {
                binding.type.setBackgroundResource(R.drawable.bg_round_border_main)
                binding.type.setTextColor(mMainColor)
                binding.time.setTextColor(mMainColor)
                binding.node.setImageResource(R.mipmap.ic_timeline_node_checked)
            } else {
                binding.type.setBackgroundResource(R.drawable.bg_round_border_gray)
                binding.type.setTextColor(mTextColor)
                binding.time.setTextColor(mTextColor)
                binding.node.setImageResource(R.mipmap.ic_timeline_node)
            }
            holder.itemView.setOnClickListener {
                onItemClick(node, it)
            }
        }

        private fun onItemClick(node: RecommendTimelineNode, view: View) {
            DetailPageActivity.start(
                context,
                GameItemData.createEmptyData(node.gameId),
                "游戏",
                11000
            )
        }

        override fun getItemCount() = nodes?.size ?: 0

    }

    // endregion

    companion object {

        /**
         * Scrolls with an offset from the start edge of half the list's width minus 43.5dp; throws
         * if the layout manager is not a LinearLayoutManager.
         */
        private fun RecyclerView.scrollToPositionCentered(position: Int) {
            (this.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(
                    position, (this.width / 2
                            - DensityUtils.dp2px(this.context, 43.5f).toInt())
                )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(nodes: List<RecommendTimelineNode>) {
        this.nodes = nodes
        binding.timeline.adapter?.notifyDataSetChanged() // 同步
        binding.timeline.run {
            // A hit gives the index of a node whose time equals now; a miss gives -(insertion
            // point) - 1, so for times 100, 200, 300 and now 250 the miss -3 becomes index 1.
            var item = nodes.binarySearch(
                comparison = TimeOffsetFunction(
                    System.currentTimeMillis() / 1000L
                )
            )
            // 未命中时取插入点的前一个节点
            item = if (item < 0) (-(item + 2)) else item

            // 至少选中日期中第一个UI节点
            while (item > 0) {
                // For times 100, 200, 200, 200 and a hit at index 3, this walks back to index 1.
                if (nodes[item].time == nodes[item - 1].time) {
                    --item
                } else {
                    break
                }
            }
            // Deferred with post so the scroll runs after this call returns, when the list's width
            // and new items can be used.
            post {
                this.scrollToPositionCentered(item)
            }
        }
    }

}
