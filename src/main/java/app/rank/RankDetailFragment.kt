/*
 * Shows one ranking list for the group and period passed in the arguments. initializeSuspend
 * fetches the first page before the views exist, and onLateInit then uses mFirstPageData: the top
 * three items fill three fixed header cards and the rest go into a paging list, with later pages
 * arriving through loadMore. Download state from DownloadManager is copied onto each item when a
 * page arrives and kept current by a registered listener. The listener updates both the adapter
 * rows and the header cards, which keep their item in the root view tag, and labels come from
 * status codes 0 to 5.
 */
package app.rank

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.adapter.RankAdapter
import app.download.DownloadListener2
import app.download2.DownloadManager
import app.emulator.DensityUtils
import app.emulator.ImageTargets
import app.emulator.ToastUtils
import app.emulator.download.SpaceItemDecoration
import com.bumptech.glide.Glide
import app.ui.base.DisabledFeatureFlag
import app.ui.base.LateInitFragment
import app.ui.binding.GameItemBinding
import app.ui.binding.RankDetailBinding
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.widget.DownloadProgressTextView
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RankDetailFragment : LateInitFragment() {
    private lateinit var mGroup: String  // 排行榜分组
    private lateinit var mPeriod: String  // 排行榜时间段
    private lateinit var mBinding: RankDetailBinding
    /**
     * Null until a first page with data arrives; onLateInit treats null as a failed first load and
     * shows the init error instead of the list.
     */
    private var mFirstPageData: List<RankItemData>? = null
    private val mDownloadListener = DownloadListenerImpl()
    /**
     * Holds the running loadMore request; at most one runs at a time, and onDestroyView cancels
     * it.
     */
    private var loadJob: Job? = null
    private lateinit var mAdapter: RankAdapter

    companion object {
        fun newInstance(group: String, period: String): RankDetailFragment {
            return RankDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("group", group)
                    putString("period", period)
                }
            }
        }
    }

    private fun initArguments() {
        // Both fields are set together, so checking both makes later calls from initializeSuspend
        // or onCreateView return at once; missing arguments become empty strings.
        if (::mGroup.isInitialized && ::mPeriod.isInitialized) return
        mGroup = arguments?.getString("group") ?: ""
        mPeriod = arguments?.getString("period") ?: ""
    }

    override suspend fun initializeSuspend() {
        initArguments()
        val list = RankRepository.fetchRankPage(mGroup, mPeriod, 1)
        // A failed status or an empty page leaves mFirstPageData null; the null-or-empty check
        // above is what the !! assertion relies on.
        if (list.status && !list.data.isNullOrEmpty()) {
            mFirstPageData = applyDownloadStatus(list.data!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        initArguments()
        mBinding = RankDetailBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onLateInit() {
        // This flag hides only the three header cards' download buttons; adapter rows are not
        // touched here.
        if (DisabledFeatureFlag.isEnabled()) {
            mBinding.first.tvDownload.visibility = View.GONE
            mBinding.second.tvDownload.visibility = View.GONE
            mBinding.third.tvDownload.visibility = View.GONE
        }
        val list = mFirstPageData ?: run {
            showInitError()
            return
        }
        val activity = activity ?: return
        // Height handed to the adapter is the first card's bottom minus the root's top padding,
        // e.g. bottom 600 px and padding 40 px give 560.
        val height = mBinding.first.root.bottom - mBinding.root.paddingTop
        mAdapter = RankAdapter(activity, height).apply {
            itemClickListener = { data, _ ->
                DetailPageActivity.start(activity, data.toGameItemData(), "排行榜")
            }
            // pos is used directly as an index into mAdapter.items, so it must be an item index
            // rather than a holder position.
            positionClickListener = { pos ->
                DetailPageActivity.start(activity, mAdapter.items[pos].toGameItemData(), "排行榜")
            }
            // Forwards touches on the list to one of the header cards, chosen by rawX against the
            // first card's left and right: left of it goes to the second card, inside it to the
            // first, beyond it to the third. A copy is moved into the target's local coordinates
            // by subtracting its screen position, e.g. rawX 500 with the card at screen x 360
            // gives x 140; the copy is recycled after dispatch.
            touchListener = { event ->
                val e = MotionEvent.obtain(event)
                val location = IntArray(2)
                when {
                    event.rawX < mBinding.first.root.left -> {
                        mBinding.second.root.getLocationOnScreen(location)
                        e.setLocation(event.rawX - location[0], event.rawY - location[1])
                        mBinding.second.root.dispatchTouchEvent(e)
                    }

                    event.rawX <= mBinding.first.root.right -> {
                        mBinding.first.root.getLocationOnScreen(location)
                        e.setLocation(event.rawX - location[0], event.rawY - location[1])
                        mBinding.first.root.dispatchTouchEvent(e)
                    }

                    else -> {
                        mBinding.third.root.getLocationOnScreen(location)
                        e.setLocation(event.rawX - location[0], event.rawY - location[1])
                        mBinding.third.root.dispatchTouchEvent(e)
                    }
                }
                e.recycle()
            }
        }
        mBinding.rankList.apply {
            setAdapter(mAdapter)
            addItemDecoration(SpaceItemDecoration(DensityUtils.dpToPx(activity, 16f).toInt(), 0, false, false, Color.WHITE))
            setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
                override fun onLoadMore(page: Int) {
                    loadMore(page)
                }

                override fun onRefresh() {
                }
            })
            verticalLayoutManager(activity)
            useDefLoadMoreView()
        }
        // The first three items go to the header cards in rank order; only items from index 3 on
        // enter the adapter.
        if (list.isNotEmpty()) bindRankItem(mBinding.first, list[0])
        if (list.size >= 2) bindRankItem(mBinding.second, list[1])
        if (list.size >= 3) bindRankItem(mBinding.third, list[2])
        if (list.size > 3) {
            mAdapter.addData(list.subList(3, list.size))
            // Records page 1 as loaded so the next onLoadMore asks for page 2; with three or fewer
            // items this is skipped.
            mBinding.rankList.setPage(1, 999)
        }
        // Registered only after the cards and adapter are bound, since the listener writes to
        // both.
        DownloadManager.getInstance().addListener(mDownloadListener)
    }

    override fun onContentReady() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Leaving the fragment cancels any page load still running and stops the download events,
        // so neither touches views that are gone; onLateInit registers again with a new view.
        if (loadJob?.isActive == true) {
            loadJob?.cancel()
        }
        DownloadManager.getInstance().removeListener(mDownloadListener)
    }

    // 绑定排名item
    private fun bindRankItem(itemBinding: GameItemBinding, data: RankItemData) {
        // Without a context nothing is bound, not even the tag, so download events then skip this
        // card.
        val context = context ?: return
        Glide.with(itemBinding.ivIcon).load(data.icon).into(ImageTargets.createTarget(itemBinding.ivIcon))
        itemBinding.tvName.text = data.title
        itemBinding.tvType.text = data.type
        itemBinding.tvScore.text = data.score
        itemBinding.root.setOnClickListener { v -> openDetail(context, data, v) }
        itemBinding.tvDownload.setOnClickListener { v -> onDownloadClick(data, v) }
        // data.progress is a fraction: 0.37 becomes 37, shown as "37%" for status 1 or any status
        // not listed below.
        val progress = (data.progress * 100).toInt()
        itemBinding.tvDownload.setProgress(progress)
        itemBinding.tvDownload.text = when (data.status) {
            0 -> "下载"
            2 -> "继续"
            3, 4 -> "安装"
            5 -> "已安装"
            else -> "$progress%"
        }
        // Bindings are compared to the three header bindings to pick the border image for ranks
        // one to three.
        when (itemBinding) {
            mBinding.first -> itemBinding.ivBorder.setImageResource(R.mipmap.ic_rank_border_first)
            mBinding.second -> itemBinding.ivBorder.setImageResource(R.mipmap.ic_rank_border_second)
            mBinding.third -> itemBinding.ivBorder.setImageResource(R.mipmap.ic_rank_border_third)
        }
        // The tag lets updateTagProgress match this card by URL and update the same item object.
        itemBinding.root.tag = data
    }

    // 打开详情页
    private fun openDetail(context: Context, data: RankItemData, view: View) {
        DetailPageActivity.start(context, data.toGameItemData(), "排行榜")
    }

    // 下载按钮点击
    private fun onDownloadClick(data: RankItemData, view: View) {
        // Both statuses labelled as install (3 and 4) start the install; an installed game does
        // nothing.
        when (data.status) {
            // For status 0, isDown chooses between an in-app download task and opening data.url in
            // an outside app.
            0 -> {
                if (data.isDown) {
                    // 直接下载
                    val msg =  DownloadManager.getInstance().addTask(null, data.toDownloadData())
                    // addTask returns a message string; a non-empty one is shown as a long toast.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.makeText(msg ?: "", Toast.LENGTH_LONG).show()
                    }
                } else {
                    // 打开外部链接
                    if (!data.url.isNullOrBlank()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.url!!)))
                    }
                }
            }

            // Pause and resume find the task by data.url, the same key the listener matches on.
            1 -> DownloadManager.getInstance().pauseTask(data.url)  // 暂停
            2 -> DownloadManager.getInstance().resumeTask(data.url)  // 继续
            3, 4 -> DownloadManager.getInstance().startInstall(activity, DownloadManager.getInstance().getTask(data.url))  // 安装
        }
    }

    /**
     * 加载更多
     */
    fun loadMore(page: Int) {
        // A trigger that arrives while a load is still running is dropped without telling the
        // list.
        if (loadJob?.isActive == true) return
        loadJob = scope.launch {
            // The fetch runs on the IO dispatcher; the result is handled back in the coroutine
            // launched on scope.
            val list = async(Dispatchers.IO) {
                RankRepository.fetchRankPage(mGroup, mPeriod, page)
            }.await()
            when {
                list.status && !list.data.isNullOrEmpty() -> {
                    mAdapter.addData(applyDownloadStatus(list.data!!))
                    // Marks this page as the current one so the next trigger asks for page + 1.
                    mBinding.rankList.setPage(page, 999)
                }

                list.status -> {
                    // An empty page is the end of the list: paging stops at the page before, and
                    // only a message the server sent is shown.
                    mBinding.rankList.setPage(page - 1, page - 1)
                    if (!list.msg.isNullOrEmpty()) {
                        context?.let { Toast.makeText(it, list.msg, Toast.LENGTH_LONG).show() }
                    }
                }

                else -> {
                    // On failure, the list is told the previous page is the last completed one, so
                    // the same page can be requested again.
                    mBinding.rankList.setPage(page - 1, 999)
                    if (!list.msg.isNullOrEmpty()) {
                        context?.let { Toast.makeText(it, list.msg, Toast.LENGTH_LONG).show() }
                    } else {
                        context?.let { Toast.makeText(it, "网络连接错误", Toast.LENGTH_LONG).show() }
                    }
                }
            }
        }
    }

    /**
     * 应用下载状态
     */
    private fun applyDownloadStatus(list: List<RankItemData>): List<RankItemData> {
        // Items are changed in place and the same list is returned; items with no matching task
        // keep their own progress and status.
        list.forEach { data ->
            val task = DownloadManager.getInstance().getTask(data.url) ?: return@forEach
            data.progress = task.fdownprogress
            data.status = task.downtype
        }
        return list
    }

    /**
     * 下载回调
     */
    private inner class DownloadListenerImpl : DownloadListener2 {
        override fun onPause(url: String) {
            // Pause maps to status 2, shown as the resume label. Start maps to status 1 with no
            // progress change, and cancel back to 0, the download label.
            setProgress(url, -1f, 2)
        }

        override fun onStart(url: String) {
            setProgress(url, -1f, 1)
        }

        override fun onCancel(url: String) {
            setProgress(url, 0f, 0)
        }

        /**
         * progress arrives as a fraction and keeps status 1, so the label shows a percentage.
         */
        override fun onProgress(url: String, size: Long, progress: Float) {
            setProgress(url, progress, 1)
        }

        override fun onComplete(url: String, localFile: String) {
            // Completion sets progress to 1 and status 3, which shows the install label.
            setProgress(url, 1f, 3)
        }

        /**
         * Each event launches on scope and updates every adapter item and header card whose URL
         * matches. Adapter item i is looked up at holder position i + 1. A row that is off screen
         * has no holder, so only its data changes and it is drawn from that data when bound again.
         */
        private fun setProgress(url: String, progress: Float, status: Int) = scope.launch {
            mAdapter.items.forEachIndexed { i, item ->
                if (url != item.url) return@forEachIndexed
                // A negative progress, as sent by onStart and onPause, keeps the stored progress
                // and changes only the status.
                if (progress >= 0) item.progress = progress
                item.status = status
                (mBinding.rankList.findViewHolderForAdapterPosition(i + 1) as RankAdapter.RankViewHolder?)?.updateDownloadState(item)
            }
            updateTagProgress(mBinding.first.root, mBinding.first.tvDownload, url, progress, status)
            updateTagProgress(mBinding.second.root, mBinding.second.tvDownload, url, progress, status)
            updateTagProgress(mBinding.third.root, mBinding.third.tvDownload, url, progress, status)
        }

        private fun updateTagProgress(root: ViewGroup, progressText: DownloadProgressTextView, url: String?, progress: Float, status: Int) {
            // Cards that were never bound have no tag and are skipped.
            val data = root.tag as RankItemData? ?: return
            if (url != data.url) return
            if (progress >= 0) data.progress = progress
            data.status = status
            // E.g. onPause on an item at 0.42 keeps the bar at 42 while the label switches to the
            // resume text for status 2.
            val progressPercent = (data.progress * 100).toInt()
            progressText.setProgress(progressPercent)
            progressText.text = when (data.status) {
                0 -> "下载"
                2 -> "继续"
                3, 4 -> "安装"
                5 -> "已安装"
                else -> "$progressPercent%"
            }
        }
    }
}
