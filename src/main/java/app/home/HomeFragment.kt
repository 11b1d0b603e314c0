/*
 * Builds a game-discovery home screen: a three-page pager of list fragments switched by a tab
 * indicator, a download-count badge, a search entry and a category filter popup. onCreateView only
 * returns the lazily inflated binding, and all listeners, the pager adapter and the indicator are
 * wired later in onLateInit. The download screen opens through an activity-result launcher, so the
 * badge is recounted on return. The chosen category id lives in a private MutableLiveData that the
 * popup's callback updates, and observers see it through a read-only LiveData.
 */
package app.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.adapter.GameTabAdapter
import app.download2.DownloadManager
import app.emulator.ViewPagerHelper
import app.ui.base.LateInitFragment
import app.ui.binding.FindGameBinding
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class HomeFragment : LateInitFragment() {

    /**
     * Inflated on first access, so onCreateView and onLateInit work on the same view tree.
     */
    private val binding by lazy { FindGameBinding.inflate(layoutInflater) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }

    // Refresh the download badge when returning from the task list
    private val downloadLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            refreshBadge()
        }

    /**
     * Reads the current task count and shows the badge only when it is positive; with 3 tasks it
     * shows "3", and with 0 it is hidden even though its text is still set to "0".
     */
    fun refreshBadge() {
        val badge = binding.downloadNumber
        val taskCount = DownloadManager.getInstance().taskCount
        badge.isVisible = taskCount > 0
        badge.text = taskCount.toString()
    }

    private fun onDownloadClick(v: View) {
        val intent = Intent(v.context, DownloadTasksActivity::class.java)
        downloadLauncher.launch(intent)
    }

    private fun onSearchClick(v: View) {
        val intent = Intent(v.context, GameSearchActivity::class.java)
        startActivity(intent)
    }

    /**
     * Maps a category id to its display name; while this is null, tapping the category button does
     * nothing.
     */
    var categories: Map<Int, String>? = null
    private val selectedClsId = MutableLiveData(-1)
    val selectedClsIdLive: LiveData<Int> = selectedClsId
    /**
     * Holds the last popup shown so that a new one is not opened while that one reports it is
     * dismissing.
     */
    private var currentPopup: TagFilterPopup? = null

    private fun onCategoryClick(v: View) {
        val map = categories ?: return
        if (currentPopup?.dismissing != true) {
            // The selection starts at -1, so the first popup opens with -1 as its selection; the
            // non-null assertion holds because the initial value is set.
            val popup = TagFilterPopup(binding.root, binding.mask, map, selectedClsId.value!!)
            // The title falls back to the default text when the chosen id has no name in
            // categories.
            popup.onSelectedListener = { tagId ->
                selectedClsId.value = tagId
                binding.title.text = categories!![tagId] ?: "发现游戏"
                popup.dismiss()
            }
            popup.showAnchored()
            currentPopup = popup
        }
    }

    override fun onLateInit() {
        binding.run {
            download.setOnClickListener {
                onDownloadClick(it)
            }
            search.setOnClickListener {
                onSearchClick(it)
            }
            gamePager.adapter = object : FragmentStateAdapter(this@HomeFragment) {
                // Page order here must match tabTitles, so position 1 loads "new" under the second
                // title.
                private val types = arrayOf(
                    "hot",
                    "new",
                    "fen"
                )

                override fun createFragment(position: Int) =
                    FindListFragment.newInstance(types[position])

                // Must stay equal to the size of types, or createFragment would index past the
                // array.
                override fun getItemCount(): Int = 3
            }
            val tabTitles = arrayOf("热门推荐", "最新更新", "最高评分")
            typeIndicator.navigator = CommonNavigator(context).also { navigator ->
                navigator.adapter = GameTabAdapter(navigator.context,
                    tabTitles
                ) { index ->
                    gamePager.setCurrentItem(index)
                }
            }
            ViewPagerHelper.bind(typeIndicator, gamePager)
            // Swiping is turned off, so pages change only through tab taps.
            gamePager.isUserInputEnabled = false
            classify.setOnClickListener(::onCategoryClick)
        }
    }

    override fun onContentReady() {

    }
}
