/*
 * Shows a ranked game list. The first three entries fill dedicated podium bindings, each with its
 * own border image, and every later entry is inflated as a row into rankList. setData stores the
 * list, binds the top three through bindItem and rebuilds the rows through populateList. Download
 * updates arrive later through onDownloadStateChanged, which finds the item by game id, updates
 * its progress and status in place and refreshes only that item's button. Taps are reported
 * through the inherited listeners with the item's zero-based position.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.xiawaninstall.tool.R
import app.install.ApiUrls
import app.ui.binding.GameItemBinding
import app.ui.binding.ItemGameRankBinding
import app.ui.binding.RecommendRankBinding
import app.download2.DownloadManager
import com.bumptech.glide.Glide
import app.emulator.download.RecommendWidget
import app.emulator.download.RecommendWidget.DownloadState
import app.emulator.DensityUtils
import app.emulator.ImageTargets

class RecommendRank @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecommendWidget(context, attrs, defStyleAttr) {
    private val binding: RecommendRankBinding = RecommendRankBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Set by setData; onDownloadStateChanged edits these same objects, so later binds show the
     * updated progress and status.
     */
    private var items: List<GameItemData>? = null

    /**
     * Returns true only when an item with the state's game id was found and its button refreshed;
     * a hidden widget, no data or no match gives false.
     */
    override fun onDownloadStateChanged(state: DownloadState): Boolean {
        if (visibility != View.VISIBLE) return false
        val items = items ?: return false
        // Without a game id in the state, the id is taken from the download task registered for
        // the same URL.
        val gameId = state.gameId ?: DownloadManager.getInstance().getTask(state.url)?.gameid

        for (i in items.indices) {
            val item = items[i]
            if (gameId != item.id) continue

            // A negative progress keeps the stored value, so a status-only update keeps the last
            // percentage.
            if (state.progress >= 0f) {
                item.progress = state.progress
            }
            // map the download state to the item's display status
            item.status = when (state.status) {
                // Download status 0 becomes display status 1, which the label code shows as a
                // percentage; 1 becomes 2, 3 stays 3 and any other value resets to 0.
                0 -> 1
                1 -> 2
                3 -> 3
                else -> 0
            }

            // Items 0 to 2 live in the podium bindings; later items map to rankList child i - 3
            // because populateList adds rows from item 3 on, e.g. item 5 is child 2.
            val btn = when (i) {
                0 -> binding.first.tvDownload
                1 -> binding.second.tvDownload
                2 -> binding.third.tvDownload
                else -> binding.rankList.getChildAt(i - 3).findViewById<DownloadProgressTextView>(R.id.tv_game_download)
            }
            updateDownloadText(btn, item)
            // Stops at the first match, so one state updates at most one item.
            return true
        }
        return false
    }

    /**
     * Used only for the three podium bindings; the when block below tells them apart by comparing
     * holder with binding.first, second and third.
     */
    private fun bindItem(holder: GameItemBinding, data: GameItemData) {
        val context = context ?: return
        Glide.with(holder.ivIcon)
            .load(data.icon)
            .into(ImageTargets.createTarget(holder.ivIcon))
        holder.tvName.text = data.name
        holder.tvType.text = data.type
        holder.tvScore.text = data.score
        holder.root.setOnClickListener {
            DetailPageActivity.start(context, data, "游戏")
        }
        val tvDownload = holder.tvDownload
        // Progress is stored as a fraction, so 0.42 becomes 42 and status 1 shows "42%".
        val progress = (data.progress * 100).toInt()
        tvDownload.setProgress(progress)
        tvDownload.text = when (data.status) {
            0 -> "下载"
            2 -> "继续"
            3, 4 -> "安装"
            5 -> "已安装"
            else -> "$progress%"
        }

        // Both the position passed to the listeners and the border image follow from which podium
        // binding was given.
        when (holder) {
            binding.first -> {
                holder.tvDownload.setOnClickListener {
                    mOnItemButtonListener?.invoke(data, 0)
                }
                holder.ivBorder.setOnClickListener {
                    mOnItemClickListener?.invoke(data, 0)
                }
                holder.ivBorder.setImageResource(R.mipmap.ic_rank_border_first)
            }
            binding.second -> {
                holder.tvDownload.setOnClickListener {
                    mOnItemButtonListener?.invoke(data, 1)
                }
                holder.ivBorder.setOnClickListener {
                    mOnItemClickListener?.invoke(data, 1)
                }
                holder.ivBorder.setImageResource(R.mipmap.ic_rank_border_second)
            }
            binding.third -> {
                holder.tvDownload.setOnClickListener {
                    mOnItemButtonListener?.invoke(data, 2)
                }
                holder.ivBorder.setOnClickListener {
                    mOnItemClickListener?.invoke(data, 2)
                }
                holder.ivBorder.setImageResource(R.mipmap.ic_rank_border_third)
            }
        }
        holder.root.tag = data
    }

    /**
     * Clearing first keeps repeated setData calls from stacking rows; with three or fewer items
     * the list stays empty.
     */
    private fun populateList() {
        binding.rankList.removeAllViews()
        val padding12 = DensityUtils.dpToPx(context, 12f).toInt()
        val items = items ?: return
        val size = items.size
        if (3 >= size) return // no more item
        for (i in 3 until size) {
            val data = items[i]
            val binding = ItemGameRankBinding.inflate(
                LayoutInflater.from(context),
                binding.rankList,
                true
            )
            // Rank is one-based, so item index 3 shows 4.
            binding.rank.text = (i + 1).toString()
            Glide.with(binding.icon)
                .load(data.icon)
                .into(binding.icon)
            binding.name.text = data.name
            binding.type.text = data.type
            binding.size.text = ApiUrls.formatSize(data.size)
            binding.download.setOnClickListener {
                mOnItemButtonListener?.invoke(data, i)
            }
            binding.root.setOnClickListener {
                mOnItemClickListener?.invoke(data, i)
            }

            // The cast relies on rankList being a LinearLayout, since the row was attached to it
            // during inflation.
            val paddingParams = binding.root.layoutParams as LinearLayout.LayoutParams
            paddingParams.topMargin = padding12
            binding.root.layoutParams = paddingParams

            val rankView = binding.rank
            // Each rank badge is a 15dp square with white text on a gray round background.
            val rankSize = DensityUtils.dpToPx(rankView.context, 15f).toInt()
            rankView.setHeight(rankSize)
            rankView.setWidth(rankSize)
            rankView.setTextColor(Color.WHITE)
            rankView.setBackgroundResource(R.drawable.bg_round_gray)
        }
    }

    /**
     * Unlike bindItem, an item without a download URL gets a fixed label and its progress bar is
     * left untouched.
     */
    private fun updateDownloadText(downloadBtn: DownloadProgressTextView, data: GameItemData) {
        if (TextUtils.isEmpty(data.downloadUrl)) {
            downloadBtn.text = "预约"
        } else {
            val progress = (data.progress * 100).toInt()
            downloadBtn.setProgress(progress)
            downloadBtn.text = when (data.status) {
                0 -> "下载"
                2 -> "继续"
                3, 4 -> "安装"
                5 -> "已安装"
                else -> "$progress%"
            }
        }
    }

    /**
     * Needs at least three items; a shorter list throws at list[0], list[1] or list[2].
     */
    override fun setData(list: List<GameItemData>) {
        items = list
        bindItem(binding.first, list[0])
        bindItem(binding.second, list[1])
        bindItem(binding.third, list[2])
        populateList()
    }

    override fun setOnMoreClickListener(listener: () -> Unit) {
        binding.more.run {
            visibility = View.VISIBLE
            val span = SpannableStringBuilder(text)
            // Colors the single character at index 4 of the existing text; text shorter than five
            // characters makes setSpan throw.
            span.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_main)), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = span
            setOnClickListener { listener() }
        }
    }
}
