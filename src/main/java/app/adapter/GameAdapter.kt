/*
 * Binds a list of GameItemData rows showing icon, name, description, type and size, plus a
 * download button. The button's label and progress come from each item's status and progress
 * fields. Download updates arrive through updateDownloadProgress, which writes into the matching
 * items and redraws only the button of each visible row through bindStatus. Rows off screen pick
 * up the new values when they are next bound. Two optional listeners handle taps on the row body
 * and on the button, and both are read when the tap happens.
 */
package app.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.emulator.download.RecommendWidget.DownloadState
import com.bumptech.glide.Glide as ImageLoader
import app.ui.binding.ItemHomeGameCategoryBinding
import app.install.ApiUrls
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.widget.DownloadProgressTextView

class GameAdapter(private val games: List<GameItemData>) : RecyclerView.Adapter<GameAdapter.GameViewHolder>() {

    // 主点击事件
    private var primaryClickListener: ((GameItemData, Int) -> Unit)? = null
    // 次点击事件
    private var secondaryClickListener: ((GameItemData, Int) -> Unit)? = null

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): GameViewHolder {
        return GameViewHolder(
            ItemHomeGameCategoryBinding.inflate(
                LayoutInflater.from(group.context),
                group,
                false
            )
        )
    }

    override fun getItemCount(): Int  = games.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        val gameData = games[position]
        val binding = holder.getBinding()

        // 绑定图标
        ImageLoader.with(binding.icon)
            .load(gameData.icon)
            .into(binding.icon)

        // 绑定数据
        binding.name.text = gameData.name
        binding.description.text = gameData.content
        // Type and formatted size are joined with " | " in one label.
        binding.typeAndSize.text = gameData.type + " | " + ApiUrls.formatSize(gameData.size)

        // 主点击事件
        binding.body.setOnClickListener { onPrimaryClick(gameData, position, it) }
        // 次点击事件（下载按钮）
        binding.download.setOnClickListener { onSecondaryClick(gameData, position, it) }
        // 动作状态绑定
        bindStatus(holder, gameData)
    }

    private fun onPrimaryClick(gameData: GameItemData, position: Int, v: View) {
        getPrimaryClickListener()?.invoke(gameData, position)
    }

    private fun onSecondaryClick(gameData: GameItemData, position: Int, v: View) {
        getSecondaryClickListener()?.invoke(gameData, position)
    }

    fun updateDownloadProgress(state: DownloadState, recyclerView: RecyclerView) {
        // 使用下载地址判断是否需要更新
        for (i in games.indices) {
            if (state.url == games[i].downloadUrl) {
                // 更新进度
                if (state.progress >= 0) {
                    games[i].progress = state.progress
                }

                // The incoming status is mapped to the item's own codes. 0 becomes 1, shown as a
                // percentage; 1 becomes 2, shown as "继续"; 3 stays 3, shown as "安装"; anything else
                // becomes 0, shown as "下载".
                games[i].status = when (state.status) {
                    0 -> 1
                    1 -> 2
                    3 -> 3
                    else -> 0
                }
                // 刷新这一项
                val holder: GameViewHolder? = recyclerView.findViewHolderForAdapterPosition(i) as GameViewHolder?
                if (holder == null) {
                    continue
                }
                bindStatus(holder, games[i])
            }
        }
    }

    fun bindStatus(holder: GameViewHolder, gameItemData: GameItemData) {
        val binding = holder.getBinding()
        val downloadView: DownloadProgressTextView = binding.download
        // Without a download URL the button always reads "预约" with no progress.
        if (TextUtils.isEmpty(gameItemData.downloadUrl)) {
            downloadView.setProgress(0)
            downloadView.text = "预约"
            return
        }
        // Progress is scaled by 100 and truncated: 0.456 gives 45, shown as "45%" when status is
        // 1.
        val progress = (gameItemData.progress * 100).toInt()
        downloadView.setProgress(progress)

        // Statuses 3 and 4 share one label, and an unknown status falls back to the percentage.
        val statusText = when (gameItemData.status) {
            0 -> "下载"
            1 -> progress.toString() + "%"
            2 -> "继续"
            3 -> "安装"
            4 -> "安装"
            5 -> "已安装"
            else -> {
                "$progress%"
            }
        }
        downloadView.text = statusText
    }
    fun setPrimaryClickListener(listener: (GameItemData, Int) -> Unit) {
        this.primaryClickListener = listener
    }
    fun setSecondaryClickListener(listener: (GameItemData, Int) -> Unit) {
        this.secondaryClickListener = listener
    }
    /**
     * Click handlers go through these getters, so a listener set after binding is still used.
     */
    fun getPrimaryClickListener(): ((GameItemData, Int) -> Unit)? {
        return primaryClickListener
    }
    fun getSecondaryClickListener(): ((GameItemData, Int) -> Unit)? {
        return secondaryClickListener
    }

    // ViewHolder
    class GameViewHolder(private val binding: ItemHomeGameCategoryBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        /**
         * Exposes the binding so adapter code outside the holder, such as bindStatus, can reach
         * the row's views.
         */
        fun getBinding(): ItemHomeGameCategoryBinding { return binding }
    }
}
