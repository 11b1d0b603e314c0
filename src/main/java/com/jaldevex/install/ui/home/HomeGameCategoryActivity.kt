/*
 * Shows a paged list of items for one category and keeps each row's download state current.
 * onCreate takes the category from a serialized extra or from link query parameters, and finishes
 * early if neither gives one. It then builds the list and loads page 1. loadData fetches a page on
 * the IO dispatcher and either replaces or appends rows. It registers the inner listener, which
 * onDestroy removes; the listener matches download events to rows by URL.
 */
package com.jaldevex.install.ui.home

import android.os.Bundle
import app.adapter.GameCategoryAdapter
import app.ui.base.ScopedActivity
import app.ui.binding.ActivityMoreBinding
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.GameCategoryItemData
import app.emulator.download.SpaceItemDecoration
import app.download.DownloadListener2
import app.download2.DownloadManager
import app.detail.comment.InstallerApi
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.emulator.DensityUtils
import app.emulator.ToastUtils

/**
 * 标签
 */
class HomeGameCategoryActivity : ScopedActivity() {

    /**
     * Serializable so it can travel in the intent as the "type" extra.
     */
    sealed class CategoryType(val title: String, val id: String) : Serializable {

        class SimpleType(title: String, id: String) : CategoryType(title, id)

    }

    companion object {}

    lateinit var mBinding: ActivityMoreBinding

    lateinit var mType: CategoryType

    lateinit var mData: MutableList<GameCategoryItemData>

    lateinit var mAdapter: GameCategoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ActivityMoreBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // Opened either with a serialized type or through a link carrying title and id
        mType = intent.getSerializableExtra("type") as CategoryType? ?: intent.data?.run {

            val title: String? = getQueryParameter("title")
            val id: String? = getQueryParameter("id")

            // Both query parameters must be present; if either is missing this yields null, which
            // falls through to finish.
            if (title != null && id != null) CategoryType.SimpleType(
                title = title, id = id
            )
            else null

        } ?: run {
            // The return leaves onCreate at once, so setupViews and loadData never run with mType
            // uninitialized.
            finish(); return
        }

        setupViews()

        loadData(1)
    }

    fun setupViews() {
        mBinding.backButton.setOnClickListener { finish() }
        mBinding.titleText.text = mType.title

        mData = ArrayList()
        // The adapter shares this same mData list, so every change loadData makes to it must be
        // followed by a notify call.
        mAdapter = GameCategoryAdapter(this, mType, mData)

        mBinding.listView.setAdapter(mAdapter)
        mBinding.listView.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
            override fun onRefresh() {
                // A pull-to-refresh reloads page 1, which clears and replaces every row.
                loadData(1)
            }

            override fun onLoadMore(page: Int) {
                loadData(page)
            }
        })
        mBinding.listView.useDefLoadMoreView();

        mBinding.listView.addItemDecoration(SpaceItemDecoration(DensityUtils.dpToPx(mBinding.listView.context, 15f).toInt()))
    }

    fun loadData(page: Int): Job = launch {

        // Only the request runs on the IO dispatcher; the list is updated after withContext
        // returns.
        val result = withContext(Dispatchers.IO) { InstallerApi.getTagList(mType.id, page) }


            // Both a true status and a non-empty list are required; a successful but empty page
            // takes the else branch.
            if (result.status && result.data.run { !isNullOrEmpty() }) {

                val list = requireNotNull(result.data)

                if (page == 1) {
                    mData.clear()
                    mData.addAll(list)
                    mAdapter.notifyDataSetChanged()
                } else {
                    // Example: with 20 rows held and 10 arriving, notifyItemRangeInserted(20, 10)
                    // covers only positions 20 to 29.
                    val prevCount = mData.size
                    mData.addAll(list)
                    mAdapter.notifyItemRangeInserted(prevCount, list.size)
                }

                mBinding.listView.setPage(page, 9999)

                DownloadManager.getInstance().addListener(mDownloadListener)

            } else {
                ToastUtils.makeText(result.msg ?: "").show()

                mAdapter.notifyDataSetChanged()
                // If the result equals the empty marker, the view is set back one page, so an
                // empty page 3 leaves it at page 2. Any other failure passes page for both
                // arguments.
                if (result == BoolApiResult.empty<Array<GameCategoryItemData>>()) {
                    mBinding.listView.setPage(page - 1, 9999)
                } else {
                    mBinding.listView.setPage(page, page)
                }

                DownloadManager.getInstance().addListener(mDownloadListener)

            }

    }

    /**
     * One instance is kept so that onDestroy removes the same object that loadData adds.
     */
    val mDownloadListener = DownloadListener()

    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.getInstance().removeListener(mDownloadListener)
    }

    inner class DownloadListener : DownloadListener2 {
        fun setProgress(url: String?, progressValue: Float, status: Int) = launch {

            // Every row whose downUrl matches is updated, not just the first.
            for (i in mData.indices) {
                val item = mData[i]

                if (item.downUrl == url) {

                    // A negative value leaves the stored progress untouched
                    if (progressValue >= 0) {
                        // A negative progress from pause or start keeps the stored value. Cancel
                        // resets it to 0.
                        item.progress = progressValue
                    }
                    // Status codes set here: cancel 0, start and progress 1, pause 2, complete 3.
                    item.status = status

                    (mBinding.listView.findViewHolderForAdapterPosition(i) as GameCategoryAdapter.GameCategoryViewHolder?)?.run {
                        updateProgress(item)
                    }
                }
            }

        }

        override fun onPause(url: String) {
            // Pauses and starts pass -1 so the last known progress stays shown.
            setProgress(url, -1f, 2)
        }

        override fun onStart(url: String) {
            setProgress(url, -1f, 1)
        }

        override fun onCancel(url: String) {
            setProgress(url, 0f, 0)
        }

        override fun onProgress(url: String, length: Long, progress: Float) {
            setProgress(url, progress, 1)
        }

        override fun onComplete(url: String, storePath: String) {
            // Completion forces progress to 1 whatever the last reported value was.
            setProgress(url, 1f, 3)
        }
    }

}
