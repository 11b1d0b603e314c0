/*
 * Shows discovered games with an image, title, intro, a size-and-score line and one action button
 * driven by the item's status. The row body opens DetailPageActivity through the host fragment,
 * passing a fixed source label and number. The action button queues, pauses or resumes downloads
 * through DownloadManager, or starts installing a finished file. After queuing, it asks the host
 * fragment to refresh.
 */
package app.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemFindGameBinding
import com.jaldevex.install.data.FindGameData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.xiawaninstall.tool.R
import app.download2.DownloadManager
import app.home.FindListFragment
import app.emulator.ImageTargets
import app.emulator.ToastUtils
import com.bumptech.glide.Glide

/**
 * Elements may be null in the type, but binding asserts non-null. A null at a bound position
 * throws.
 */
class FindGameAdapter(
    val items: MutableList<FindGameData?>,
    val host: FindListFragment,
) : RecyclerView.Adapter<FindGameAdapter.FindGameViewHolder>() {

    private fun openDetail(data: FindGameData) {
        DetailPageActivity.start(host, data.toGameItemData(), "发现", 114514)
    }

    private fun onActionClick(data: FindGameData) {
        when (data.status) {
            0 -> {
                val message = DownloadManager.getInstance().addTask(null, data.toDownloadData())
                if (!message.isNullOrEmpty()) {
                    ToastUtils.makeText(message, Toast.LENGTH_LONG).show()
                }
                // Runs after every queue attempt, whether or not addTask returned a message.
                host.refreshFromActivity()
            }

            1 -> DownloadManager.getInstance().pauseTask(data.downloadUrl)
            2 -> DownloadManager.getInstance().resumeTask(data.downloadUrl)
            else -> {
                if (!data.filePath.isNullOrEmpty()) {
                    DownloadManager.getInstance().startInstall(
                        host.requireActivity(),
                        DownloadManager.getInstance().getTask(data.downloadUrl)
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FindGameViewHolder {
        return FindGameViewHolder(
            ItemFindGameBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: FindGameViewHolder, position: Int) {
        val binding = holder.binding
        val data = items[position]!!

        Glide.with(binding.icon)
            .load(data.image)
            .into(ImageTargets.createTarget(binding.icon))

        binding.name.text = data.title
        binding.description.text = data.intro
        // Only the text after the first '|' is colored. For "120MB | 8.5分", '|' is at index 6, so
        // the span covers index 7 to the end and colors " 8.5分".
        binding.sizeAndScore.text = SpannableString("${data.size} | ${data.score}分").apply {
            val colorSpan = ForegroundColorSpan(binding.sizeAndScore.resources.getColor(R.color.color_main))
            setSpan(colorSpan, indexOf('|') + 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        binding.body.setOnClickListener { openDetail(data) }
        binding.download.setOnClickListener { onActionClick(data) }

        holder.updateProgress(data)
    }

    override fun getItemCount(): Int = items.size

    class FindGameViewHolder(val binding: ItemFindGameBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Truncates the fraction to a whole percent, so 0.999 gives 99. Statuses 3, 4 and 5 share
         * the install label, and status 1 or any unlisted value shows the percentage.
         */
        fun updateProgress(data: FindGameData) {
            binding.download.apply {
                val percent = (data.progress * 100).toInt()
                setProgress(percent)
                text = when (data.status) {
                    0 -> "下载"
                    2 -> "继续"
                    3, 4, 5 -> "安装"
                    else -> "$percent%"
                }
            }
        }
    }
}
