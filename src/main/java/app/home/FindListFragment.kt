/*
 * Shows one page type's games as a paged, refreshable list, filtered by the category id that the
 * parent HomeFragment publishes. initializeSuspend fetches page 1 off the main thread into
 * gameList, and onLateInit builds the adapter from that list, or shows the init error if it is
 * still null. Later pages, refreshes and category changes go through loadPage, which hands each
 * response to renderPage to replace or append rows. convertGames copies the download manager's
 * state onto each game, and DownloadListenerImpl keeps visible rows in step with running
 * downloads.
 */
package app.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.adapter.FindGameAdapter
import app.detail.comment.InstallerApi
import app.download.DownloadListener2
import app.download2.DownloadManager
import app.emulator.DensityUtils
import app.emulator.ToastUtils
import app.emulator.download.SpaceItemDecoration
import app.ui.base.LateInitFragment
import app.ui.binding.LateInitRecyclerBinding
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.FindGameData
import com.jaldevex.install.data.FindPageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FindListFragment : LateInitFragment() {

    companion object {
        /**
         * Stores the type under "type", the key that readArguments reads back.
         */
        fun newInstance(type: String) = FindListFragment().apply {
            arguments = Bundle().apply { putString("type", type) }
        }
    }

    private val binding: LateInitRecyclerBinding by lazy {
        LateInitRecyclerBinding.inflate(layoutInflater)
    }

    private var pageType = ""
    private var gameList: List<FindGameData?>? = null
    private var adapter: FindGameAdapter? = null
    /**
     * -1 means no category; it is sent to getFindPage as null instead of a number.
     */
    private var selectedClsId = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val home = parentFragment as HomeFragment?
        home?.selectedClsIdLive?.observe(viewLifecycleOwner) {
            selectedClsId = it
            if (adapter != null) {
                loadPage(1)
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        readArguments()
        return binding.root
    }

    override fun onContentReady() {
    }

    override fun onLateInit() {
        val games = gameList
        if (games == null) {
            showInitError()
            return
        }

        binding.rvList.apply {
            layoutParams = ViewPager.LayoutParams()
            // The games are copied into a mutable list so renderPage can clear and append rows.
            val gameAdapter = FindGameAdapter(games.toMutableList(), this@FindListFragment)
            this@FindListFragment.adapter = gameAdapter
            setAdapter(gameAdapter)
            verticalLayoutManager(context)
            useDefLoadMoreView()
            addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(context, 15f).toInt()))
            // Starts at page 1 with a limit of 9999; renderPage sets this back on a fresh first
            // page and narrows it after an empty or failed page.
            setPage(1, 9999)
            setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
                override fun onRefresh() {
                    loadPage(1)
                }

                override fun onLoadMore(page: Int) {
                    loadPage(page)
                }
            })
        }

        // A swipe goes through the list's own refresh, which ends in loadPage(1); loadPage clears
        // the refreshing flag.
        binding.srlList.setOnRefreshListener {
            binding.rvList.onRefresh()
        }

        // Registered only after the adapter is assigned, because updateItems dereferences it with
        // !!.
        DownloadManager.getInstance().addListener(downloadListener)
    }

    // The listener updates this view's rows, so it goes with the view; onLateInit adds it again.
    override fun onDestroyView() {
        super.onDestroyView()
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    override suspend fun initializeSuspend() {
        readArguments()
        // A list that is already loaded is not fetched again.
        if (gameList != null) return

        val home = parentFragment as HomeFragment?

        val data = withContext(Dispatchers.IO) {
            InstallerApi.getFindPage(if (selectedClsId == -1) null else "$selectedClsId", pageType, 1)
        }

        // On a failed status or null data, gameList stays null, so onLateInit shows the init
        // error.
        if (data.status && data.data != null) {
            gameList = convertGames(data.data!!)
        }

        withContext(Dispatchers.Main) {
            // Categories are filled only once, by the first list that loads, and on the main
            // thread.
            if (home != null && home.categories == null) {
                home.categories = data.clsarr
            }
        }
    }

    private var loadJob: Job? = null
    private fun loadPage(page: Int) {
        // Cancelling the previous job means a slower response for an older page or category
        // resumes into a cancelled coroutine and is never rendered.
        if (loadJob?.isActive == true) {
            loadJob?.cancel()
        }

        loadJob = scope.launch {
            val data = withContext(Dispatchers.IO) {
                InstallerApi.getFindPage(if (selectedClsId == -1) null else "$selectedClsId", pageType, page)
            }
            renderPage(binding.rvList, data, page)
            binding.srlList.isRefreshing = false
        }
    }

    /**
     * Lazy, so the same instance is added in onLateInit and removed in onDestroyView.
     */
    private val downloadListener: DownloadListener2 by lazy {
        DownloadListenerImpl(this)
    }

    private fun readArguments() {
        val args = arguments ?: return
        // Keeps the current pageType when the argument is missing.
        pageType = args.getString("type", pageType)
    }

    fun refreshFromActivity() {
        val parent = parentFragment
        if (parent is HomeFragment) {
            parent.refreshBadge()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun renderPage(view: XRecyclerView, data: FindPageData?, page: Int) {
        // Callers only run after onLateInit has set the adapter; data must not be null.
        val adapter = adapter!!
        if (data!!.status) {
            if (data.data != null && !data.data!!.isEmpty()) {
                val converted = convertGames(data.data!!)
                if (page == 1) {
                    adapter.items.clear()
                    adapter.items.addAll(converted)
                    adapter.notifyDataSetChanged()
                    // A new first page (another category) pages on from 1 again.
                    view.setPage(1, 9999)
                    view.post { view.scrollToPosition(0) }
                } else {
                    // New rows start after the existing ones: with 20 rows and 10 new games, the
                    // range inserted is (20, 10).
                    val start = adapter.itemCount
                    adapter.items.addAll(converted)
                    adapter.notifyItemRangeInserted(start, converted.size)
                }
            } else {
                // An empty first page (a category without games) empties the list.
                if (page == 1) {
                    adapter.items.clear()
                    adapter.notifyDataSetChanged()
                }
                // An empty page p sets both values to p - 1; for example, an empty page 3 gives
                // (2, 2), and an empty page 1 gives (0, 0).
                binding.rvList.setPage(page - 1, page - 1)
            }
        } else {
            // On a failed status, a toast shows the server message (or empty text), and both page
            // values are set to the requested page.
            ToastUtils.makeText(data.msg ?: "").show()
            adapter.notifyDataSetChanged()
            view.setPage(page, page)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 114514) {
            refreshFromActivity()
        }
    }

    /**
     * Changes the given game objects in place and returns a new list holding the same objects;
     * every entry must be non-null.
     */
    private fun convertGames(list: List<FindGameData?>): List<FindGameData?> {
        val converted = ArrayList<FindGameData?>(list.size)
        for (game in list) {
            val task = DownloadManager.getInstance().getTask(game!!.downloadUrl)
            if (task != null) {
                game.status = task.downtype
                // A stored status of 3 or more counts as finished, so the bar is shown full.
                if (game.status >= 3) {
                    game.progress = 1.0f
                }
                game.filePath = task.filepath
            }
            converted.add(game)
        }
        return converted
    }

    /**
     * Maps download callbacks to statuses: 1 is running, 2 paused or failed, 3 complete. A progress
     * of -1 leaves the stored progress unchanged.
     */
    class DownloadListenerImpl : DownloadListener2 {
        /**
         * Holds the fragment to reach its adapter, list view and coroutine scope.
         */
        private val fragment: FindListFragment

        constructor(fragment: FindListFragment) {
            this.fragment = fragment
        }

        override fun onStart(url: String) {
            updateItems(url, -1.0f, 1)
        }

        override fun onPause(url: String) {
            updateItems(url, -1.0f, 2)
        }

        override fun onProgress(url: String, totalSize: Long, progress: Float) {
            updateItems(url, progress, 1)
        }

        override fun onComplete(url: String, filePath: String) {
            updateItems(url, 1.0f, 3, filePath)
        }

        /**
         * Every row whose URL matches is updated, not just the first; for example, onProgress(url,
         * 0.4f) sets progress 0.4 and status 1.
         */
        fun updateItems(url: String?, progress: Float, status: Int, filePath: String? = null): Job {
            return fragment.scope.launch {
                val adapter = fragment.adapter!!
                for (i in adapter.items.indices) {
                    val item = adapter.items[i]!!
                    if (item.downloadUrl == url) {
                        if (progress >= 0.0f) {
                            item.progress = progress
                        }
                        item.status = status
                        if (filePath != null && !filePath.isEmpty()) {
                            item.filePath = filePath
                        }
                        // Null when the row is off screen; its data is still updated, so it shows
                        // correctly when it is next bound.
                        val holder = fragment.binding.rvList.findViewHolderForAdapterPosition(i) as FindGameAdapter.FindGameViewHolder?
                        holder?.updateProgress(item)
                    }
                }
            }
        }
    }
}
