/*
 * Hosts one content fragment under a shared title bar with back, search and download buttons, and
 * a badge counting download tasks. Subclasses choose the bar's parts through the three flags and
 * supply the fragment through createContentFragment. onCreate reads the flags once to wire or hide
 * each button. The badge reads the task count from the DownloadManager singleton at creation, when
 * the download screen returns, and when the listener reports a task change. onDestroy removes that
 * listener.
 */
package app.ui.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.download.DownloadListener2
import app.download2.DownloadManager
import app.install.ApiUrls
import app.ui.binding.FragmentToActBinding
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity

abstract class FragmentHostActivity : BaseActivity() {

    /**
     * These flags are read in onCreate, so a subclass must set them before calling super.onCreate;
     * changing them later does not rewire the buttons.
     */
    var showBottomBar = false
    var searchEnabled = true
    var downloadEnabled = true

    val binding by lazy { FragmentToActBinding.inflate(layoutInflater) }


    /**
     * Adding, finishing, cancelling and removing tasks change the task count shown on the badge, so
     * those refresh it.
     */
    private val taskListener = object : DownloadListener2 {
        override fun onStart(url: String) {
            runOnUiThread { updateDownloadBadge() }
        }
        override fun onComplete(url: String, path: String) {
            runOnUiThread { updateDownloadBadge() }
        }

        override fun onCancel(url: String) {
            runOnUiThread { updateDownloadBadge() }
        }

        override fun onProgress(url: String, size: Long, progress: Float) {
        }

        override fun onRemove(url: String, gameId: String?) {
            runOnUiThread { updateDownloadBadge() }
        }
    }



    /**
     * Does nothing when downloads are off; otherwise a count of 0 hides the badge, and a count of
     * 3 shows it with the text 3.
     */
    fun updateDownloadBadge() {
        if (!downloadEnabled) return
        val tv = binding.includeTitle.tvDownloadNumber
        val taskCount = DownloadManager.getInstance().taskCount
        tv.visibility = if (taskCount > 0) View.VISIBLE else View.GONE
        tv.text = taskCount.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val include = binding.includeTitle
        include.ivBack.setOnClickListener { finish() }
        include.tvTitle.text = title
        if (searchEnabled) {
            include.ivSearch.setOnClickListener {
                // Search opens only once a base URL is set; with a null or empty one the tap does
                // nothing.
                if (!TextUtils.isEmpty(ApiUrls.baseUrl)) {
                    startActivity(Intent(this, GameSearchActivity::class.java))
                }
            }
        } else {
            include.ivSearch.visibility = View.GONE
        }

        if (downloadEnabled) {
            // Activity result launchers must be registered before the activity starts, so it is
            // done here; the result itself is ignored and only triggers a badge refresh.
            val downloadLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                updateDownloadBadge()
            }
            include.ivDownload.setOnClickListener { view ->
                downloadLauncher.launch(
                    Intent(view.context, DownloadTasksActivity::class.java)
                )
            }
        } else {
            include.ivDownload.visibility = View.GONE
        }
        include.ivDivider.visibility = if (showBottomBar) View.VISIBLE else View.GONE
        val fragment = createContentFragment()
        supportFragmentManager.beginTransaction().replace(binding.flContainer.id, fragment).commit()
        // Commit is scheduled rather than run at once, so this hook runs before the fragment's
        // view exists.
        if (fragment is LateInitFragment) {
            fragment.onInitFinished()
        }
        updateDownloadBadge()
        DownloadManager.getInstance().addListener(taskListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.getInstance().removeListener(taskListener)
    }


    abstract fun createContentFragment(): Fragment
}
