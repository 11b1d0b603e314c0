/*
 * Shows a dialog with an animated GIF and a percentage label while DownloadManager fetches one
 * URL. onCreate registers a listener and then starts the download. Progress updates refresh the
 * label, completion hands the file path to onDownloaded and dismisses, and an error shows a long
 * toast and dismisses.
 */
package app.emulator.download

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.xiawaninstall.tool.R
import app.ui.binding.EmulatorDownloadBinding
import app.download.DownloadListener
import app.download.DownloadManager
import app.emulator.ToastUtils
import com.bumptech.glide.Glide

class EmulatorDownloadDialog(
    private val downloadUrl: String,
    context: Context,
    private val onDownloaded: (String) -> Unit
) : Dialog(context) {

    private val binding by lazy { EmulatorDownloadBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        Glide.with(binding.ivProgress)
            .asGif()
            .load(R.mipmap.ic_download_emulator_loading)
            .into(binding.ivProgress)
        binding.tvProgress.text = context.getString(R.string.downloading_emulator_progress, 0)

        val downloadManager = DownloadManager.getInstance()
        // The listener is registered for the same URL before start is called.
        downloadManager.addListener(downloadUrl, object : DownloadListener {

            override fun onPrepare(url: String) = Unit

            override fun onPause(url: String) = Unit

            override fun onComplete(url: String, path: String) {
                onDownloaded(path)
                dismiss()
            }

            override fun onError(url: String, e: Exception) {
                ToastUtils.makeText("下载失败", Toast.LENGTH_LONG).show()
                dismiss()
            }

            override fun onProgress(url: String, total: Long, downloaded: Long) {
                // Progress updates are posted to the label so its text is set on the view's
                // thread. The other callbacks call the dialog directly.
                binding.tvProgress.post {
                    showProgress(binding.tvProgress, downloaded, total)
                }
            }
        })
        downloadManager.start(downloadUrl)
    }

    private fun showProgress(tvProgress: TextView, downloaded: Long, total: Long) {
        // Integer percent, truncated: 512 of 2048 bytes gives 51200 / 2048 = 25.
        val progress = downloaded * 100 / total
        tvProgress.text = tvProgress.context.getString(R.string.downloading_emulator_progress, progress)
    }

    override fun onStart() {
        super.onStart()
        window?.setBackgroundDrawableResource(R.drawable.bg_round_white_radius_12)
        // The user cannot cancel it, so only onComplete or onError closes it.
        setCancelable(false)
    }
}
