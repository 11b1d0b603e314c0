/*
 * Shows the detail page of one emulator game and drives its download button. onCreate takes the
 * game from the intent, either as a parcelable extra or as an id query parameter on the intent
 * URI. loadDetailData then fetches the details off the main thread. On success,
 * layoutDetailFragment runs after layout, binds the header and puts DetailPageDetailsFragment into
 * the container; on failure, showErrorState offers a retry. The install button's text and tap
 * action follow the DownloadManager task for itemData.downloadUrl, and downloadListener keeps that
 * text current as progress, pause and completion events arrive.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.detail.comment.DetailPageDetailsFragment
import app.detail.comment.InstallerApi
import app.download.DownloadListener2
import app.download2.DownloadManager
import app.emulator.DensityUtils
import app.emulator.EmulatorLauncher
import app.emulator.ImageTargets
import app.emulator.ToastUtils
import com.bumptech.glide.Glide
import app.install.ApiUrls
import app.install.InstallActions
import app.ui.base.DisabledFeatureFlag
import app.ui.base.ScopedActivity
import app.ui.binding.EmulatorGameDetailBinding
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.data.GameCategoryItemData
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EmulatorDetailPageActivity : ScopedActivity() {

    private lateinit var binding: EmulatorGameDetailBinding

    /**
     * Assigned only in loadDetailData after a successful response; bindHeader reads it, and it
     * runs only from layoutDetailFragment, which is posted after that assignment.
     */
    private lateinit var detailData: GameDetailData

    /**
     * Stays empty unless the "channel" extra is present; it is only passed on to
     * InstallActions.report.
     */
    private var channel: String = ""

    /**
     * Set in onCreate before loadDetailData starts. The listener and the button code compare
     * against its downloadUrl.
     */
    private lateinit var itemData: EmulatorGameItemData

    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    private lateinit var detailsFragment: DetailPageDetailsFragment

    /**
     * Each callback moves its view changes onto the UI thread with post or runOnUiThread. Events
     * for other URLs are ignored, except that the badge refresh runs for any URL.
     */
    private val downloadListener = object : DownloadListener2 {
        override fun onProgress(downloadUrl: String, totalSize: Long, progress: Float) {
            // Here the URL is checked before posting. progress is a fraction, so 0.42 is passed to
            // the format as 42.
            if (itemData.downloadUrl == downloadUrl) {
                val install = binding.install
                install.post { install.text = getString(R.string.pause_percent_format, progress * 100) }
            }
        }

        override fun onPause(downloadUrl: String) {
            val install = binding.install
            install.post {
                if (itemData.downloadUrl == downloadUrl) {
                    install.isEnabled = true
                    // Only the word is swapped, so the percentage stays, e.g. "暂停 (42%)" becomes
                    // "继续 (42%)".
                    install.text = install.text.replace("暂停".toRegex(), "继续")
                }
            }
        }

        override fun onCancel(downloadUrl: String) {
            // Cancelling any task changes the task count, so the badge is refreshed without a URL
            // check.
            runOnUiThread { updateDownloadBadge() }
        }

        override fun onComplete(downloadUrl: String, filePath: String) {
            val install = binding.install
            install.post {
                if (itemData.downloadUrl == downloadUrl) {
                    install.isEnabled = true
                    install.text = getString(R.string.open)
                }
            }
            runOnUiThread { updateDownloadBadge() }
        }
    }

    /**
     * Exit animation that pairs with the right_translate_in entry set by the Launcher methods.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener so DownloadManager stops posting into this destroyed activity's
        // views.
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    private fun bindHeader() {
        binding.icon.let {
            Glide.with(it)
                .load(itemData.icon)
                .into(ImageTargets.createTarget(it))

            // Corner radius of 20dp converted to pixels for the current density.
            it.setCorners(DensityUtils.dpToPx(it.context, 20f).toInt())
        }

        binding.name.text = itemData.name

        binding.type.text = itemData.type

        // Left null when gameInfo is null.
        binding.size.text = detailData.gameInfo?.size
    }

    private fun layoutDetailFragment() {
        // Needs laid-out positions, which is why the caller posts this. Example: install.top 1800
        // and divider.bottom 300 give 1500; scrollBody.top 200 and a bottom margin of 40 then give
        // bodyHeight 1260.
        val detailsHeight = binding.install.top - binding.divider.bottom
        val bodyHeight = detailsHeight - binding.scrollBody.top - ((binding.scrollBody.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)

        detailsFragment =
            DetailPageDetailsFragment.create(bodyHeight, itemData.toGameItemData(), detailData)
        bindHeader()
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, detailsFragment).commit()
        binding.search.setOnClickListener {
            // Search does nothing while ApiUrls.baseUrl is empty.
            if (TextUtils.isEmpty(ApiUrls.baseUrl)) {
                return@setOnClickListener
            }
            val intent = Intent(this, GameSearchActivity::class.java)
            resultLauncher.launch(intent)
        }
        binding.download.setOnClickListener {
            val intent = Intent(this, DownloadTasksActivity::class.java)
            resultLauncher.launch(intent)
        }
        updateDownloadBadge()
        updateDownloadButton()
        // Reports a browse event once per successful detail load.
        InstallActions.report("浏览", channel, itemData.name)
    }

    private fun updateDownloadBadge() {
        // A count of 0 hides the badge; any positive count shows it with the number.
        val taskCount = DownloadManager.getInstance().taskCount
        binding.downloadNumber.visibility = if (taskCount > 0) View.VISIBLE else View.GONE
        binding.downloadNumber.text = taskCount.toString()
    }

    private fun updateDownloadButton() {
        binding.install.let {
            val url = itemData.downloadUrl

            // Runs on every onResume as well as after layout; DownloadManager holds one listener
            // only once, and onDestroy removes it.
            DownloadManager.getInstance().addListener(downloadListener)

            // The task is looked up again at tap time, so a tap acts on the current download state
            // rather than the state at bind time.
            it.setOnClickListener { _ ->
                itemData.downloadUrl?.let { url ->
                    if (url.isEmpty()) return@let

                    val task = DownloadManager.getInstance().getTask(itemData.downloadUrl)
                    if (task == null) {
                        // The text is set before addTask, so it shows the paused-at-zero label
                        // even if addTask then returns an error.
                        it.text = "暂停 (0%)"
                        val errMsg = DownloadManager.getInstance()
                            .addTask(null, itemData.toDownloadData())
                        // addTask returns an error message; null or empty means the task was
                        // added, and only then is the download reported.
                        if (errMsg.isNullOrEmpty()) {
                            InstallActions.download(itemData.id, itemData.name)
                        } else {
                            Toast.makeText(it.context, errMsg, Toast.LENGTH_LONG).show()
                        }
                        updateDownloadBadge()
                    } else {
                        // 1 pauses the task, 2 resumes it, and 3 or above opens the downloaded
                        // file. Any value below 1 matches no branch, so the tap does nothing.
                        when (task.downtype) {
                            1 -> {
                                // The button stays disabled until onPause arrives for this URL,
                                // so repeated taps cannot queue several pause requests.
                                it.isEnabled = false
                                DownloadManager.getInstance().pauseTask(task.downurl)
                            }

                            2 -> {
                                it.text = getString(
                                    R.string.pause_percent_format,
                                    task.fdownprogress * 100
                                )
                                DownloadManager.getInstance().resumeTask(task.downurl)
                            }

                            in 3..Int.MAX_VALUE -> {
                                // Hands the task's type and file path to the launcher, with this
                                // activity as the context.
                                EmulatorLauncher.launch(this@EmulatorDetailPageActivity, task.type, task.filepath)
                            }
                        }
                    }
                }
            }

            // This part sets the initial text. The button is enabled only when a URL exists.
            if (url.isNullOrEmpty()) {
                it.text = "暂无下载地址"
            } else {
                it.isEnabled = true

                // Uses the same downtype mapping as the tap handler, but only sets text. A task's
                // progress is shown as a pause label while it runs and as a continue label once
                // paused.
                val task = DownloadManager.getInstance().getTask(itemData.downloadUrl)
                if (task == null) {
                    it.text = getString(
                        R.string.download_size_format, ApiUrls.formatSize(
                            itemData.size
                        )
                    )
                } else {
                    when (task.downtype) {
                        1 -> {
                            it.text = getString(
                                R.string.pause_percent_format, task.fdownprogress * 100
                            )
                        }

                        2 -> {
                            it.text = getString(
                                R.string.continue_percent_format,
                                task.fdownprogress * 100
                            )
                        }

                        in 3..Int.MAX_VALUE -> {
                            it.text = getString(R.string.open)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EmulatorGameDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // When the flag reports enabled, both the download entry and the install button are
        // hidden.
        if (DisabledFeatureFlag.isEnabled()) {
            binding.download.visibility = View.GONE
            binding.install.visibility = View.GONE
        }

        // The parcelable extra wins. Otherwise the URI's "id" query parameter yields a placeholder
        // item, and a URI without it yields null.
        val data = intent.getParcelableExtra<EmulatorGameItemData>("data") ?: intent.data?.let {
            val gameId = it.getQueryParameter("id")
            if (gameId != null) {
                // 使用工厂方法创建占位符对象
                EmulatorGameItemData.createEmptyData(gameId)
            } else null
        }

        // With no data, the activity finishes before itemData is set; the return keeps the rest of
        // onCreate from running.
        if (data == null) {
            finish()
            return
        }

        channel = intent.getStringExtra("channel") ?: channel

        itemData = data

        binding.back.setOnClickListener {
            finish()
        }

        // Registered here in onCreate, before the activity starts. Each result, whatever it is,
        // only refreshes the badge, since the search or task screens may have changed the task
        // count.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            updateDownloadBadge()
        }

        loadDetailData(data.id)
    }

    override fun onResume() {
        super.onResume()
        // Re-syncs the button text with DownloadManager when the user comes back, e.g. from the
        // download tasks screen.
        updateDownloadButton()
    }
    
    /**
     * 加载游戏详情数据
     * @param gameId 游戏ID
     */
    private fun loadDetailData(gameId: String) = launch {
        // The network call runs on the IO dispatcher; the code after withContext resumes in the
        // launching coroutine's context, where it touches views.
        val data =
            withContext(Dispatchers.IO) {
                InstallerApi.getGameDetail("https://api.installer.example/installer/emudetail", gameId)
            }

        val gameDetailData = data?.data
        // Three failure cases: no response, status false, or a response without data. All three go
        // to the error state, and a toast appears only if the response carries a message.
        if ((data == null || !data.status) || gameDetailData == null) {
            data?.msg?.let { ToastUtils.makeText(it, Toast.LENGTH_LONG).show() }
            showErrorState(gameId)
            return@launch
        }

        // detailData must be assigned before the posted layout runs, because bindHeader reads it.
        detailData = gameDetailData.also {
            it.setValueToItemData(itemData)
        }
        // Posted so the view bounds that layoutDetailFragment reads are already measured.
        binding.root.post { layoutDetailFragment() }

        binding.lateInitProgress.visibility = View.GONE
    }

    /**
     * 显示错误状态
     * @param gameId 游戏ID，用于重试
     */
    private fun showErrorState(gameId: String) {
        // The overlay is shown again, with its spinner hidden and the retry button in its place.
        binding.lateInitProgress.visibility = View.VISIBLE

        binding.progressBar.visibility = View.GONE

        binding.retry.let { retry ->
            retry.visibility = View.VISIBLE
            // Each retry starts a new load; a further failure calls showErrorState again, which
            // resets this listener.
            retry.setOnClickListener {
                retry.visibility = View.GONE
                binding.progressBar.visibility = View.VISIBLE

                // 重试请求
                loadDetailData(gameId)
            }
        }
    }

    companion object Launcher {
        /**
         * A requestCode of -1, or a non-Activity context, falls back to a plain startActivity with
         * no result.
         */
        fun start(context: Context, data: EmulatorGameItemData, channel: String?, requestCode: Int) {
            val intent = Intent(context, EmulatorDetailPageActivity::class.java)

            intent.putExtra("data", data)

            intent.putExtra("channel", channel)

            if (requestCode != -1 && context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }

            // The slide-in entry animation applies only when the caller is an Activity.
            if (context is Activity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }

        /**
         * Converts the category item first, then uses the same launch rules as start.
         */
        fun startFromCategory(context: Context, data: GameCategoryItemData, channel: String?, requestCode: Int = -1) {
            start(context, data.toEmulatorGameItemData(), channel, requestCode)
        }

        /**
         * Starts through the fragment, so a requested result is delivered to that fragment rather
         * than to its activity.
         */
        fun startFromFragment(fragment: Fragment, data: GameCategoryItemData, channel: String?, requestCode: Int) {
            val context = fragment.requireContext()
            val intent = Intent(context, EmulatorDetailPageActivity::class.java)

            intent.putExtra("data", data.toEmulatorGameItemData())

            intent.putExtra("channel", channel)

            if (requestCode != -1 && context is Activity) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                fragment.startActivity(intent)
            }

            if (context is Activity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }
    }
}
