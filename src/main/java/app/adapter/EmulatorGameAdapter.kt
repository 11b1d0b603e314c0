/*
 * Shows emulator games as rows with an icon, name, description, a type-and-size line and one
 * action button whose click and label depend on the item's numeric status. Tapping the row body
 * opens the detail page, and the delete button removes the download task, its file and the game's
 * database record before dropping the row. Every click handler works on the item object captured
 * at bind time, not on its position. The games list is public and changed in place by deletions,
 * so any caller holding the same list sees those removals.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemHomeGameCategoryBinding
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.ui.home.EmulatorDetailPageActivity
import db.CommentLikeDao
import app.download2.DownloadManager
import app.install.ApiUrls
import app.emulator.EmulatorLauncher
import app.emulator.ImageTargets
import app.emulator.ToastUtils
import com.bumptech.glide.Glide

/**
 * categoryId defaults to -1 and is passed unchanged to the detail page. When fragment is non-null,
 * it is used to start that page instead of activity.
 */
open class EmulatorGameAdapter(
    private val activity: FragmentActivity,
    private val source: String,
    val games: MutableList<EmulatorGameItemData>,
    private val categoryId: Int = -1,
    private val fragment: Fragment? = null
) : RecyclerView.Adapter<EmulatorGameAdapter.EmulatorGameViewHolder>() {

    private fun openDetail(data: EmulatorGameItemData) {
        val itemData = data.toGameCategoryItemData()
        val fragment = fragment

        if (fragment == null) {
            EmulatorDetailPageActivity.startFromCategory(activity, itemData, source, categoryId)
        } else {
            EmulatorDetailPageActivity.startFromFragment(fragment, itemData, source, categoryId)
        }
    }

    /**
     * If DownloadManager has no task for the item's downloadUrl, nothing happens: the file, the
     * database record and the row all stay. Otherwise the task, the file at filePath and the
     * record with the item's id are removed in that order, and the row is removed last.
     */
    private fun removeDownload(data: EmulatorGameItemData) {
        val task = DownloadManager.getInstance().getTask(data.downloadUrl)
        task?.let {
            DownloadManager.getInstance().removeTask(it.downurl)
            DownloadManager.getInstance().deleteFile(data.filePath)
            CommentLikeDao.getInstance().deleteGame(data.id)
            // Look the row up again: positions captured at bind time go stale after earlier removals
            val position = games.indexOfFirst { game -> game === data }
            if (position >= 0) {
                games.removeAt(position)
                notifyItemRemoved(position)
            }
        }
    }

    /**
     * Status 0 queues a new download and shows any non-empty message from addTask as a long toast.
     * Status 1 pauses and status 2 resumes, both by downloadUrl. Any other status launches the
     * file with the item's type, but only if filePath is non-empty. The button label is not
     * refreshed here; it changes only when updateProgress runs again.
     */
    private fun onActionClick(data: EmulatorGameItemData) {
        when (data.status) {
            0 -> {
                val message = DownloadManager.getInstance().addTask(null, data.toDownloadData())
                if (!message.isNullOrEmpty()) {
                    ToastUtils.makeText(message, Toast.LENGTH_LONG).show()
                }
            }

            1 -> {
                DownloadManager.getInstance().pauseTask(data.downloadUrl)
            }

            2 -> {
                DownloadManager.getInstance().resumeTask(data.downloadUrl)
            }

            else -> {
                if (!data.filePath.isNullOrEmpty()) {
                    EmulatorLauncher.launch(activity, data.type, data.filePath)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmulatorGameViewHolder {
        return EmulatorGameViewHolder(
            ItemHomeGameCategoryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: EmulatorGameViewHolder, position: Int) {
        val binding = holder.binding
        val data = games[position]

        Glide.with(binding.icon)
            .load(data.icon)
            .into(ImageTargets.createTarget(binding.icon))

        binding.name.text = data.name
        binding.description.text = data.content
        // The raw size goes through ApiUrls.formatSize, while type is shown as stored.
        binding.typeAndSize.text = "${data.type} | ${ApiUrls.formatSize(data.size)}"

        binding.body.setOnClickListener {
            openDetail(data)
        }
        binding.delete.setOnClickListener {
            removeDownload(data)
        }
        binding.download.setOnClickListener {
            onActionClick(data)
        }

        holder.updateProgress(data)
    }

    override fun getItemCount(): Int = games.size

    class EmulatorGameViewHolder(val binding: ItemHomeGameCategoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Can be called outside binding to refresh only the button. progress is taken as a
         * fraction and truncated, so 0.456 gives 45. Statuses 0, 2 and 3–5 show fixed labels, and
         * status 1 or any other value shows the percentage, for example "45%".
         */
        fun updateProgress(data: EmulatorGameItemData) {
            val actionView = binding.download
            val progress = (data.progress * 100).toInt()

            actionView.setProgress(progress)
            actionView.text = when (data.status) {
                0 -> "下载"
                2 -> "继续"
                3, 4, 5 -> "打开"
                else -> "$progress%"
            }
        }
    }
}
