/*
 * Hosts tabbed emulator lists, with a search button and a download button that shows a task-count
 * badge. loadData fetches the first page on the IO dispatcher and keeps it only when it carries
 * types. onLateInit then turns those types into mTypes and builds the pager and tab strip. The
 * "nav2" argument picks a tab. onResume applies it at once when the pager exists, or stores it in
 * pendingNav for setupPager to apply.
 */
package app.detail.comment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.adapter.GameTabAdapter
import app.download2.DownloadManager
import app.emulator.bind
import app.ui.binding.GameEmulatorBinding
import app.ui.base.LateInitFragment as BaseHomeLateInitFragment
import com.jaldevex.install.data.EmulatorPageData
import com.jaldevex.install.data.KeyValue
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import home.HomeEmulatorListFragment as EmulatorListFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class GameEmulatorFragment : BaseHomeLateInitFragment() {

    private lateinit var mBinding: GameEmulatorBinding
    private lateinit var mPageData: EmulatorPageData
    private lateinit var mTypes: List<KeyValue>

    // Tab requested through the "nav2" argument before the pager was set up
    private var pendingNav: String? = null
    /**
     * Set only at the end of setupPager, so onResume can tell whether mTypes and the pager can be
     * used yet.
     */
    private var pagesReady = false

    /**
     * Registered as a field initializer because AndroidX launchers must be registered before the
     * fragment starts. The result content is ignored and only the badge is refreshed.
     */
    private val navLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onNavResult(it) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = GameEmulatorBinding.inflate(layoutInflater)
        return mBinding.root
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateDownloadBadge()
        }
    }

    override fun onResume() {
        super.onResume()
        arguments?.getString("nav2")?.takeIf { it.isNotEmpty() }?.let { nav2 ->
            if (pagesReady) {
                // Falls back to tab 0 when no type has this value.
                val index = mTypes.indexOfFirst { it.value == nav2 }.coerceAtLeast(0)
                mBinding.vpGame.setCurrentItem(index)
            } else {
                pendingNav = nav2
            }
        }
        // Removing the argument stops a later resume from jumping back to the same tab.
        arguments?.remove("nav2")
    }

    override fun onLateInit() {
        // mPageData is set only by loadData after a successful response with non-null types.
        // Otherwise the error is shown and no listeners or pages are set up.
        if (!::mPageData.isInitialized) {
            showInitError()
            return
        }
        mBinding.ivDownload.setOnClickListener(this::onDownloadClick)
        mBinding.ivSearch.setOnClickListener(this::onSearchClick)
        updateDownloadBadge()
        // The !! holds here because loadData never stores data whose types are null.
        mTypes = toKeyValues(mPageData.types!!)
        setupPager()
    }

    override suspend fun loadData() {
        val result = withContext(Dispatchers.IO) {
            InstallerApi.getEmulatorList("", 1)
        }
        if (result.status) {
            // A failed status, null data or null types leave mPageData unset.
            result.data?.takeIf { it.types != null }?.let { mPageData = it }
        }
    }

    private fun setupPager() {
        mBinding.vpGame.adapter = object : FragmentStateAdapter(this) {
            // Matches mTypes.size because toKeyValues copies every map entry.
            override fun getItemCount(): Int = mPageData.types!!.size

            override fun createFragment(position: Int): Fragment =
                if (position == 0) {
                    EmulatorListFragment.newInstance(mTypes[position].key, mPageData.list)
                } else {
                    EmulatorListFragment.newInstance(mTypes[position].key)
                }
        }
        val navigator = CommonNavigator(context)
        navigator.adapter = GameTabAdapter(
            navigator.context,
            mTypes.map { it.value }.toTypedArray()
        ) { index -> mBinding.vpGame.currentItem = index }
        mBinding.miType.navigator = navigator
        mBinding.vpGame.offscreenPageLimit = 2
        // Links the indicator to the pager so each one follows the other's current position.
        mBinding.miType bind mBinding.vpGame
        // Swiping is off, so pages change only through tab clicks or setCurrentItem.
        mBinding.vpGame.isUserInputEnabled = false
        // Applied after the adapter and indicator are bound, so the chosen tab is also
        // highlighted.
        pendingNav?.let { nav2 ->
            val index = mTypes.indexOfFirst { it.value == nav2 }.coerceAtLeast(0)
            mBinding.vpGame.setCurrentItem(index)
        }
        pendingNav = null
        pagesReady = true
    }

    private fun onDownloadClick(view: View) {
        navLauncher.launch(Intent(view.context, DownloadTasksActivity::class.java))
    }

    private fun onSearchClick(view: View) {
        startActivity(
            Intent(view.context, GameSearchActivity::class.java)
                .putExtra("channel", "emu")
        )
    }

    private fun onNavResult(result: ActivityResult) {
        updateDownloadBadge()
    }

    fun updateDownloadBadge() {
        val taskCount = DownloadManager.getInstance().taskCount
        mBinding.tvDownloadNumber.apply {
            // With 0 tasks the badge is hidden. With 3 tasks it shows "3".
            visibility = if (taskCount > 0) View.VISIBLE else View.GONE
            text = taskCount.toString()
        }
    }

    override fun onContentReady() {}

    /**
     * LinkedHashMap iterates in insertion order, so tab order follows the order of the server's
     * map.
     */
    private fun toKeyValues(map: LinkedHashMap<String, String>): ArrayList<KeyValue> {
        return ArrayList<KeyValue>().also { result ->
            for (entry in map) {
                result.add(KeyValue(entry.key, entry.value))
            }
        }
    }
}
