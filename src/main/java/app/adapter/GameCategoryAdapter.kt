/*
 * Shows the games of one category as rows with a cover, title, content, type and size, and an
 * action button. Both the row body and the button can open DetailPageActivity, using the
 * category's title as the source. A game with no usable downUrl is treated as not yet
 * downloadable. Its button shows a fixed label with zero progress, and clicking it opens the
 * detail page. Otherwise the status decides whether to queue, open the URL externally, pause,
 * resume or install. The adapter never changes games.
 */
package app.adapter

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemHomeGameCategoryBinding
import com.jaldevex.install.data.GameCategoryItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.HomeGameCategoryActivity
import app.download2.DownloadManager
import app.emulator.ImageTargets
import app.emulator.ToastUtils
import com.bumptech.glide.Glide

class GameCategoryAdapter(
    private val activity: FragmentActivity, private val categoryProvider: HomeGameCategoryActivity.CategoryType,
    private val games: List<GameCategoryItemData>
) : RecyclerView.Adapter<GameCategoryAdapter.GameCategoryViewHolder>() {

    private fun openDetail(data: GameCategoryItemData, view: View) {
        DetailPageActivity.start(view.context, data.toGameItemData(), categoryProvider.title)
    }

    /**
     * view is the clicked button; its context starts the detail page when there is no URL.
     */
    private fun onDownloadClick(data: GameCategoryItemData, view: View, holder: GameCategoryViewHolder) {
        val downloadUrl = data.downUrl
        if (downloadUrl == null || downloadUrl.isBlank()) {
            openDetail(data, view)
            return
        }

        when (data.status) {
            0 -> {
                // isDown must be exactly true, so null counts as false and leads to the
                // external-view path.
                if (data.isDown == true) {
                    val message = DownloadManager.getInstance().addTask(null, data.toDownloadData())
                    if (!message.isNullOrEmpty()) {
                        ToastUtils.makeText(message, Toast.LENGTH_LONG).show()
                    }
                } else if (!data.downUrl.isNullOrBlank()) {
                    // The URL is handed to whichever app handles ACTION_VIEW for it, started from
                    // the row's context rather than activity.
                    holder.itemView.context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(data.downUrl))
                    )
                }
            }

            1 -> DownloadManager.getInstance().pauseTask(data.downUrl)
            2 -> DownloadManager.getInstance().resumeTask(data.downUrl)
            // This `when` has no else, so clicks on status 5 or any unlisted status do nothing.
            3, 4 -> DownloadManager.getInstance().startInstall(
                activity,
                DownloadManager.getInstance().getTask(data.downUrl)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameCategoryViewHolder {
        return GameCategoryViewHolder(
            ItemHomeGameCategoryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: GameCategoryViewHolder, position: Int) {
        val binding = holder.binding
        val data = games[position]

        Glide.with(binding.icon)
            .load(data.cover)
            .into(ImageTargets.createTarget(binding.icon))

        binding.name.text = data.title
        binding.description.text = data.content
        binding.typeAndSize.text = "${data.type} | ${data.size}"

        binding.body.setOnClickListener { openDetail(data, it) }
        binding.download.setOnClickListener { onDownloadClick(data, it, holder) }

        holder.updateProgress(data)
    }

    override fun getItemCount(): Int = games.size

    class GameCategoryViewHolder(val binding: ItemHomeGameCategoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Repeats the blank-URL check from onDownloadClick, so the label matches what a click will
         * do.
         */
        fun updateProgress(data: GameCategoryItemData) {
            val actionView = binding.download
            val downloadUrl = data.downUrl

            if (downloadUrl == null || downloadUrl.isBlank()) {
                actionView.setProgress(0)
                actionView.text = "预约"
                return
            }

            // The fraction is truncated, so 0.999 shows 99. Status 1 and unlisted values fall to
            // the percentage label.
            val progress = (data.progress * 100).toInt()
            actionView.setProgress(progress)
            actionView.text = when (data.status) {
                0 -> "下载"
                2 -> "继续"
                3, 4 -> "安装"
                5 -> "已安装"
                else -> "$progress%"
            }
        }
    }
}
