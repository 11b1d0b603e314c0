/*
 * Shows a paged list of emulator games of one type, seeded either from category items passed in
 * the arguments or from page 1 of the emulator list request. loadData runs first and fetches only
 * when no items were passed. onLateInit then turns the categories into adapter rows, wires refresh
 * and load-more to the private page loader, and registers a download listener. The listener and
 * the page loader both change the adapter's games list in place, so both rely on mAdapter, which
 * onLateInit assigns before either can run.
 */
package home

import app.adapter.EmulatorGameAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.ui.base.LateInitFragment
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.data.EmulatorPageData
import com.jaldevex.install.data.GameCategoryItemData
import com.xiawaninstall.tool.R
import app.ui.binding.LateInitRecyclerBinding
import app.emulator.download.SpaceItemDecoration
import app.download.DownloadListener2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.download2.DownloadManager
import app.emulator.DensityUtils
import app.emulator.ToastUtils
import app.detail.comment.GameEmulatorFragment
import app.detail.comment.InstallerApi

class HomeEmulatorListFragment(): LateInitFragment() {
    var type: String = ""
    var categories: List<GameCategoryItemData>? = null
    /**
     * Inflated on first use; onCreateView returns its root, and onLateInit fills it.
     */
    private val binding by lazy { LateInitRecyclerBinding.inflate(layoutInflater)}
    private val mDownloadListener by lazy {
        DownloadListener()
    }

    override suspend fun loadData() {
        readArguments()
        // Items passed under "init" by newInstance skip the request entirely.
        if (categories != null) return
        val result = withContext(Dispatchers.IO){ InstallerApi.getEmulatorList(type, 1) }
        // A failed or empty response leaves categories null, which onLateInit turns into
        // showInitError.
        if (result.status && result.data?.list != null) {
            categories = result.data.list.toList()
        }
    }

    override fun onLateInit() {
        // With no categories, nothing below is wired, including the download listener.
        val convertedGames=categories?.toEmulatorItems()?:return showInitError()
        binding.rvList.apply {
            layoutParams = ViewPager.LayoutParams()
            // The request code given to the adapter is the one onActivityResult matches to refresh
            // the parent's download badge.
            setAdapter(EmulatorGameAdapter(requireActivity(), getString(R.string.recommend_nav_emulator), convertedGames.toMutableList(),
                114514, this@HomeEmulatorListFragment).also { adapter->
                    this@HomeEmulatorListFragment.mAdapter=adapter
            })
            verticalLayoutManager(context)
            useDefLoadMoreView()
            addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(context, 15f).toInt()))
            // showPageResult later resets these two values; for example, an empty page 4 sets them
            // to (3, 3).
            setPage(1, 9999)
            setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener{
                override fun onRefresh() { this@HomeEmulatorListFragment.loadData(1) }
                override fun onLoadMore(current: Int) { this@HomeEmulatorListFragment.loadData(current) }
            })
        }
        // Swipe refresh goes through the recycler's own onRefresh, which calls loadData(1);
        // loadData clears the spinner when the request ends.
        binding.srlList.setOnRefreshListener{
            binding.rvList.onRefresh()
        }
        //注册监听器
        DownloadManager.instance.addListener(mDownloadListener)
    }

    // The listener updates this view's rows, so it goes with the view; onLateInit adds it again.
    override fun onDestroyView() {
        super.onDestroyView()
        DownloadManager.instance.removeListener(mDownloadListener)
    }

    inner class DownloadListener(): DownloadListener2 {
        override fun onCancel(url: String) { setProgress(url, 0f , 0) }
        override fun onStart(url: String) { setProgress(url, -1f, 1) }
        override fun onProgress(url: String, size: Long, progress: Float) { setProgress(url, progress, 1) }

        override fun onComplete(url: String, path: String) { setProgress(url, 1f, 3, path) }
        override fun onPause(url: String) { setProgress(url, -1f, 2) }
        /**
         * Status codes used here: cancel 0 with progress reset to 0, start and progress 1, pause
         * 2, complete 3 with progress 1. Every row with a matching URL has its data updated. Only
         * rows with a bound view holder are redrawn at once.
         */
        fun setProgress(
            url:String, newProgress: Float,newStatus:Int, newFilepath:String?=null
        )= scope.launch {
            mAdapter.games.forEachIndexed { i,_ ->
                mAdapter.games[i].takeIf{ it.downloadUrl==url }?.apply {
                    // A negative progress (start, pause) keeps the last known progress; only the
                    // status changes.
                    if (newProgress>=0f) progress =newProgress
                    status=newStatus
                    if (!newFilepath.isNullOrEmpty())  filePath=newFilepath
                    binding.rvList.findViewHolderForAdapterPosition(i)?.let{
                        it as EmulatorGameAdapter.EmulatorGameViewHolder
                        it.updateProgress(this)
                    }
                }
            }
        }
    }


    /**
     * Fetches off the main thread, then applies the result and stops the refresh spinner, on
     * success or failure.
     */
    private fun loadData(page: Int)=scope.launch {
        val pageResult= withContext(Dispatchers.IO){
            InstallerApi.getEmulatorList(type,page)
        }
        showPageResult(binding.rvList, pageResult, page)
        binding.srlList.isRefreshing=false
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showPageResult(v: XRecyclerView, pageResult: BoolApiResult<EmulatorPageData>, page: Int){
        val adapter= mAdapter
        if (pageResult.status && pageResult.data != null){
            val data= (pageResult.data.list ?: emptyArray()).convertToItems()
            // Page 1 replaces every row, so a refresh also drops rows from earlier load-more
            // pages.
            if (page== 1) {
                adapter.games.clear()
                adapter.games.addAll(data)
                adapter.notifyDataSetChanged()
            }
            else{
                // With 20 rows and 10 new ones, notifies an insert of 10 starting at position 20.
                val posStart=adapter.itemCount
                adapter.games.addAll(data)
                adapter.notifyItemRangeInserted(posStart,data.size)
                // An empty later page is the end of the list: paging stops at the page before.
                if (data.isEmpty()) v.setPage(page - 1, page - 1)
            }
        }
        else {
            ToastUtils.makeText(pageResult.msg ?: "").show()
            adapter.notifyDataSetChanged() //无论如何都更新
            // A result equal to BoolApiResult.empty() rolls back to page - 1 and restores the 9999
            // bound, so a failed page 3 leaves page 2 current. Any other failure sets both values
            // to page.
            if (pageResult == BoolApiResult.empty<EmulatorPageData>())
                v.setPage(page - 1, 9999)
            else
                v.setPage(page, page)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = super.onActivityResult(requestCode, resultCode, data).run {
        // Runs after the superclass has handled the result.
        if(requestCode==114514){
            (parentFragment as? GameEmulatorFragment)?.updateDownloadBadge()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Also called here so that type and categories are set before loadData runs; repeating the
        // call only rewrites the same values.
        readArguments()
        return binding.root
    }
    override fun onContentReady() {}
    private fun readArguments()= arguments?.run {
        // type keeps its current value when the key is absent.
        type = getString("typeKey", type)
        (getParcelableArray("init"))?.apply {
            // Replaced only when "init" exists; an element that is not a GameCategoryItemData
            // throws ClassCastException.
            categories= arrayListOf<GameCategoryItemData>().also { list ->
                this.forEach{
                    list.add(it as GameCategoryItemData)
                }
            }
        }
    }
    private lateinit var mAdapter: EmulatorGameAdapter
    /**
     * Converts each item and overlays any existing download task for its downloadUrl. The task's
     * downtype becomes the status, any status of 3 or more forces progress to 1, and the task's
     * file path is copied. This way, rows for finished or running downloads show their state
     * before any listener callback arrives.
     */
    private fun Array<GameCategoryItemData> .convertToItems(): MutableList<EmulatorGameItemData>
    =arrayListOf<EmulatorGameItemData>().apply {
        this@convertToItems.forEach{ gameData->
            gameData.toEmulatorGameItemData().run{
                DownloadManager.instance.getTask(downloadUrl)?.let{
                    status = it.downtype
                    if (status>= 3) progress =1f
                    filePath=it.filepath
                }
                add(this)

            }
        }
    }
    private fun List<GameCategoryItemData>.toEmulatorItems()=toTypedArray().convertToItems().toList()
    companion object {
        // Stores type under "typeKey" and, when given, the items under "init", which lets loadData
        // skip the first request.
        fun newInstance(type:String, categories: Array<GameCategoryItemData>?=null)=
            HomeEmulatorListFragment().also{
                it.arguments=Bundle().also{ b->
                    b.putString("typeKey", type)
                    categories?.let{
                        b.putParcelableArray("init", categories)
                    }
                }
            }
    }
}
