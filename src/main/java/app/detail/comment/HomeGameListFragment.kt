/*
 * Shows a paged list of games for one group and type, with pull-to-refresh, load-more and per-item
 * download controls. The first page comes either from the "init" argument array or from a page-1
 * request in initializeSuspend, and onLateInit needs it to build the adapter, or it shows an error
 * instead. Later pages come through loadData, which replaces the adapter contents for page 1 and
 * appends for any other page. Download events from the shared DownloadManager update matching
 * items in place, and item clicks start, pause, resume or install according to each item's status.
 */
package app.detail.comment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.adapter.GameListAdapter
import app.download.DownloadListener2
import app.download2.DownloadManager
import app.emulator.DensityUtils
import app.emulator.download.SpaceItemDecoration
import app.ui.base.LateInitFragment
import app.ui.binding.LateInitRecyclerBinding
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class HomeGameListFragment : LateInitFragment() {

    lateinit var mBinding: LateInitRecyclerBinding
    private var mGroup: String? = null
    private var mType: String? = null
    /**
     * Stays null unless a first page is available, and is only set from a non-empty list, so null
     * means onLateInit shows the init error.
     */
    private var mFirstPageData: List<RankItemData>? = null

    private lateinit var mAdapter: GameListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        ensureArguments()
        mBinding = LateInitRecyclerBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    /**
     * Returns early when the arguments already supplied a first page. A failed status or an empty
     * list leaves mFirstPageData null.
     */
    override suspend fun initializeSuspend() {
        if (mFirstPageData != null) return
        ensureArguments()
        val page = 1
        val data = InstallerApi.getGamePageList(mGroup!!, mType!!, page)
        if (data.status) {
            val datas = data.data?.list
            if (!datas.isNullOrEmpty()) {
                mFirstPageData = datas
            }
        }
    }

    /**
     * Holds the running page request so that only one runs at a time. A refresh that arrives while
     * a load-more is active is dropped, not queued.
     */
    private var loadJob: Job? = null

    private fun loadData(page: Int) {
        if (loadJob?.isActive == true) {
            return
        }
        loadJob = scope.launch {
            // Runs the network call on the IO dispatcher. The adapter and view updates below
            // continue in scope after the await.
            val data = async(Dispatchers.IO) {
                InstallerApi.getGamePageList(mGroup!!, mType!!, page)
            }.await()
            // A failed status is handled exactly like an empty result.
            val dataList = if (data.status) data.data?.list else null

            if (dataList.isNullOrEmpty()) {
                if (!data.msg.isNullOrEmpty()) {
                    // Reports the page before the failed one, so a failed page 3 sets the page to
                    // 2 and keeps page 2 as the last one loaded.
                    mBinding.rvList.setPage(page - 1, 999)
                    Toast.makeText(context, data.msg, Toast.LENGTH_LONG).show()
                } else {
                    mBinding.rvList.setPage(page - 1, 999)
                    Toast.makeText(context, "网络连接错误", Toast.LENGTH_LONG).show()
                }
            } else {
                val items = dataList.map {
                    it.toGameItemData()
                }
                if (page == 1) {
                    mAdapter.replaceData(items)
                } else {
                    mAdapter.addData(items)
                }
                mBinding.rvList.setPage(page, 999)
            }
            // Stops the swipe spinner on both the success and the failure path.
            mBinding.srlList.isRefreshing = false
        }
    }

    /**
     * Reads the arguments only while group or type is still null. Missing keys give empty strings,
     * and onCreateView and initializeSuspend both call this method.
     */
    fun ensureArguments() {
        if (this.mGroup == null || this.mType == null) {
            val arguments = arguments
            if (arguments != null) {
                this.mGroup = arguments.getString("group", "")
                this.mType = arguments.getString("type", "")
                // Restored from a parcel the array is a plain Parcelable[], so each item is cast.
                val initData = arguments.getParcelableArray("init")
                if (initData != null) {
                    this.mFirstPageData = initData.map { it as RankItemData }
                }
            }
        }
    }

    /**
     * Without a first page the method stops after the error, so mAdapter stays uninitialised and
     * no download listener is registered.
     */
    override fun onLateInit() {
        val firstPageData = mFirstPageData
        if (firstPageData == null) {
            showInitError()
            return
        }

        val context = context ?: return
        mAdapter = GameListAdapter(context)
        mBinding.rvList.apply {
            setAdapter(this@HomeGameListFragment.mAdapter)
            verticalLayoutManager(context)
            useDefLoadMoreView()
            addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(context, 16f).toInt(), 0))
            // A refresh always asks for page 1, and a load-more asks for the page number the list
            // view passes in.
            setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
                override fun onRefresh() {
                    loadData(1)
                }

                override fun onLoadMore(page: Int) {
                    loadData(page)
                }
            })
        }
        mBinding.srlList.setOnRefreshListener {
            mBinding.rvList.refreshData()
        }

        mAdapter.positionClickListener = itemClickListener
        mAdapter.itemClickListener = { itemData, _ ->
            DetailPageActivity.start(context, itemData, "游戏", 11000)
        }

        // Seeds the list with the first page and marks page 1 as loaded, so the first load-more
        // continues from there.
        mAdapter.replaceData(firstPageData.map { it.toGameItemData() })
        mBinding.rvList.setPage(1, 999)

        // This registration is paired with the removal in onDestroyView, so download events stop
        // reaching a destroyed view.
        DownloadManager.getInstance().addListener(mDownloadListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DownloadManager.getInstance().removeListener(mDownloadListener)
    }

    override fun onContentReady() {

    }

    /**
     * Every item whose downloadUrl matches is updated, so duplicate URLs all change. A negative
     * progress keeps the stored value, and only rows that currently have a view holder are
     * redrawn; the others pick up the new state from the item when they are bound.
     */
    private fun setProgress(url: String, progress: Float, status: Int) {
        scope.launch {
            for (position in 0 until mAdapter.items.size) {
                val item = mAdapter.items[position]
                if (item.downloadUrl == url) {
                    if (progress >= 0) item.progress = progress
                    item.status = status
                    (mBinding.rvList.findViewHolderForAdapterPosition(position) as GameListAdapter.GameViewHolder?)?.updateDownloadState(item)
                }
            }
        }
    }

    /**
     * Maps download events to item statuses: cancel gives 0 with progress reset, start and
     * progress give 1, pause gives 2, and complete gives 3 with progress 1.
     */
    private val mDownloadListener = object : DownloadListener2 {
        override fun onPause(url: String) {
            setProgress(url, -1f, 2)
        }

        override fun onStart(url: String) {
            setProgress(url, -1f, 1)
        }

        override fun onCancel(url: String) {
            setProgress(url, 0f, 0)
        }

        override fun onProgress(url: String, size: Long, progress: Float) {
            setProgress(url, progress, 1)
        }

        override fun onComplete(url: String, file: String) {
            setProgress(url, 1f, 3)
        }
    }

    /**
     * Chooses the action from the clicked item's status, using the same codes that
     * mDownloadListener writes.
     */
    private val itemClickListener = { position: Int ->
        val item = mAdapter.items[position]
        when (item.status) {
            0 -> {
                // Downloadable items are queued in DownloadManager, and any non-empty message it
                // returns is shown. Other items open their URL in an external viewer, and a blank
                // URL does nothing.
                if (item.isDown) {
                    val msg = DownloadManager.getInstance().addTask(
                        null,
                        item.toDownloadData()
                    )
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                    }
                } else {
                    if (!item.downloadUrl.isNullOrBlank()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.downloadUrl)))
                    }
                }
            }
            1 -> {
                DownloadManager.getInstance().pauseTask(item.downloadUrl)
            }
            2 -> {
                DownloadManager.getInstance().resumeTask(item.downloadUrl)
            }
            // Statuses 3 and 4 both go to installation of the stored task; status 3 is what
            // onComplete sets.
            3, 4 -> {
                DownloadManager.getInstance().startInstall(
                    activity,
                    DownloadManager.getInstance().getTask(item.downloadUrl)
                )
            }
        }
    }

    companion object {
        /**
         * Packs group, type and an optional first page into the arguments that ensureArguments
         * reads back.
         */
        fun newInstance(group: String, type: String, datas: Array<RankItemData>? = null) = HomeGameListFragment().apply {
            arguments = Bundle().apply {
                putString("group", group)
                putString("type", type)
                if (datas != null) {
                    putParcelableArray("init", datas)
                }
            }
        }
    }
}
