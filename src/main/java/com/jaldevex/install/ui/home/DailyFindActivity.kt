/*
 * Shows a daily-find screen built from cached home data: a horizontal strip of icons and a
 * ViewPager2 of detail pages kept in step, where each page has a download button that reflects its
 * item's download state. onCreate copies each item's task state from DownloadManager into the
 * shared mData list, or finishes if nothing is cached, and then inflates the views, registers
 * downloadListener and wires both adapters. The listener rewrites matching mData entries and
 * refreshes the button only for the shown page. Selecting a page refreshes its button and resizes
 * the strip icons. Binding a page sets that page's own button, and onDestroy unregisters the
 * listener.
 */
package com.jaldevex.install.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adapter.ScreenshotAdapter
import app.download2.DownloadManager
import app.emulator.DensityUtils
import app.emulator.ImageTargets
import app.emulator.download.RecommendWidget
import app.emulator.download.SpaceItemDecoration
import com.bumptech.glide.Glide
import app.ui.binding.DailyFindBinding
import app.ui.binding.ItemDailyFindNavBinding
import app.ui.binding.LayoutDailyFindDetailBinding
import com.jaldevex.install.data.DailyFindItemData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R

class DailyFindActivity : AppCompatActivity() {

    private lateinit var mBinding: DailyFindBinding
    private lateinit var mData: List<DailyFindItemData>

    /**
     * The mData writes happen on the calling thread, and only the view refresh is posted through
     * runOnUiThread; both adapters read these same entries when they bind.
     */
    private val downloadListener: RecommendWidget.ItemStateListener =
        object : RecommendWidget.ItemStateListener {
            override fun onItemStateChanged(event: RecommendWidget.DownloadState) {
                val data = mData
                for (i in data.indices) {
                    // Every entry whose downloadUrl equals the event's url is updated, so
                    // duplicate URLs in the list all change together.
                    if (event.url == data[i].downloadUrl) {
                        // A negative progress leaves the stored value as it was, so an event that
                        // only carries a state change keeps the last known progress.
                        if (event.progress >= 0)
                            data[i].progress = event.progress

                        // 条目状态：1 下载中，2 已暂停，3 下载完成，其余为 0
                        data[i].status = when (event.status) {
                            0 -> 1
                            1 -> 2
                            3 -> 3
                            else -> 0
                        }

                        // Only the visible page is refreshed here; other pages show the new state
                        // when they are next bound.
                        if (i == mBinding.vpDetail.currentItem)
                            runOnUiThread { updateDownloadButton() }
                    }
                }
            }
        }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun initViews() {
        mBinding.ivBack.setOnClickListener { view: View ->
            onBackClick(view)
        }

        mBinding.rvNav.adapter = BannerAdapter()
        mBinding.rvNav.addItemDecoration(object : RecyclerView.ItemDecoration() {

            // The first item gets 15dp on its left and the last gets 15dp on its right, and every
            // other side gets 6dp, so neighbouring icons sit 12dp apart; with three items the gaps
            // run 15, 12, 12, 15.
            private val edgeSpace = DensityUtils.dpToPx(this@DailyFindActivity, 15f).toInt()
            private val itemSpace = DensityUtils.dpToPx(this@DailyFindActivity, 6f).toInt()

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val pos = parent.getChildAdapterPosition(view)
                outRect.left = if (pos == 0) edgeSpace else itemSpace
                outRect.right = if (pos == state.itemCount - 1) edgeSpace else itemSpace
            }
        })

        mBinding.vpDetail.adapter = DailyItemAdapter()
        mBinding.vpDetail.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateDownloadButton()

                // The strip adapter is set before this callback is registered, so the cast finds
                // the BannerAdapter whose mHost is already attached.
                val navAdapter = mBinding.rvNav.adapter as BannerAdapter?
                navAdapter?.updateCurrentPage(position)
            }
        })

        // 关闭 ViewPager 内部 RecyclerView 的越界回弹效果
        val innerRecyclerView = mBinding.vpDetail.getChildAt(0)
        if (innerRecyclerView is RecyclerView)
            innerRecyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
    }

    /**
     * Sets the button of the page for item currentItem: by default the shown page's, found among
     * the pager's bound pages; a page bound later sets its own from onBindViewHolder.
     */
    private fun updateDownloadButton(
        currentItem: Int = mBinding.vpDetail.currentItem,
        tvDownload: TextView? = (mBinding.vpDetail.getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(currentItem)?.itemView?.findViewById(R.id.tv_download)
    ) {
        // tvDownload is null when the page has no bound holder, and then nothing changes.
        if (tvDownload != null) {
            // An item without a URL always shows the reservation label, whatever its status.
            if (TextUtils.isEmpty(mData[currentItem].downloadUrl)) {
                tvDownload.setText("预约")
            } else {
                // Progress is stored as a fraction and truncated, so 0.425 shows as 42%.
                val progress = (100 * mData[currentItem].progress).toInt()
                // Status 1 and any unlisted value show the percentage.
                val statusText = when (mData[currentItem].status) {
                    2 -> "继续"
                    3, 4 -> "安装"
                    5 -> "已安装"
                    0 -> "下载"
                    else -> "$progress%"
                }
                tvDownload.setText(statusText)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val home: HomeData? = HomeRepository.cachedHomeData
        home?.dailyFind?.let { data ->
            for (item in data) {
                // The task is looked up by URL; with no task the item is reset to status 0 and
                // zero progress, otherwise the task's downtype and fdownprogress are copied as
                // they are.
                val downtask = DownloadManager.getInstance().getTask(item.downloadUrl)
                if (downtask == null) {
                    item.status = 0
                    item.progress = 0F
                } else {
                    item.status = downtask.downtype
                    item.progress = downtask.fdownprogress
                }
            }
            // The items are changed in place, so the cached HomeData list holds the same objects
            // that this screen updates.
            this.mData = data
        } ?: run {
            // 没有数据时直接结束当前页面
            finish()
            // Returning here skips the layout inflation and listener registration, so mBinding
            // stays uninitialized on this path.
            return
        }

        mBinding = DailyFindBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // The listener is added only after mData and mBinding are set, since it reads both.
        DownloadManager.getInstance().addListener(downloadListener)

        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the download callbacks that read this activity's data and views.
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    class BannerViewHolder(val binding: ItemDailyFindNavBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Drives the icon strip: the icon for the pager's current page is 69dp tall and every other
     * icon is 50dp.
     */
    inner class BannerAdapter : RecyclerView.Adapter<BannerViewHolder>() {

        private val smallHeight = DensityUtils.dpToPx(this@DailyFindActivity, 50f).toInt()
        private val largeHeight = DensityUtils.dpToPx(this@DailyFindActivity, 69f).toInt()

        /**
         * Set in onAttachedToRecyclerView; updateCurrentPage needs it, so it must only be called
         * once the adapter is attached.
         */
        lateinit var mHost: RecyclerView

        /**
         * Remembers which icon was last enlarged so it can be shrunk on the next page change.
         */
        var currentPosition = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            return BannerViewHolder(
                ItemDailyFindNavBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        private fun onBannerClick(position: Int, view: View) {
            mBinding.vpDetail.currentItem = position
        }

        override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
            val icon = holder.binding.icon
            Glide.with(icon).load(mData[position].icon).into(icon)

            // The height follows the pager's current item, so icons bound later are already sized
            // correctly.
            updateItemHeight(icon, position)

            // The click handler captures the position known when the holder was bound.
            icon.setOnClickListener { view: View ->
                onBannerClick(position, view)
            }
        }

        override fun getItemCount() = mData.size

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            mHost = recyclerView
        }

        /**
         * updateItemHeight compares against vpDetail.currentItem, which this relies on already
         * being equal to position; moving from page 2 to page 3 enlarges icon 3 and shrinks icon
         * 2. Icons without an attached holder are sized when they are next bound.
         */
        fun updateCurrentPage(position: Int) {
            // 先把新选中的 item 更新为放大形态
            val vhNew = mHost.findViewHolderForAdapterPosition(position) as BannerViewHolder?
            vhNew?.let {
                updateItemHeight(it.binding.icon, position)
            }

            // 再把之前的那个 item 更新为缩小形态
            val vhOld = mHost.findViewHolderForAdapterPosition(currentPosition) as BannerViewHolder?
            vhOld?.let {
                updateItemHeight(it.binding.icon, currentPosition)
            }

            currentPosition = position
        }

        private fun updateItemHeight(icon: CornerImageView, position: Int) {
            val lp = icon.layoutParams
            lp.height = if (position == mBinding.vpDetail.currentItem) largeHeight else smallHeight
            // Assigning the params back makes the view lay out again with the new height.
            icon.layoutParams = lp
        }
    }

    class ItemViewHolder(val binding: LayoutDailyFindDetailBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Binds one detail page per mData entry, using the same indices as the icon strip.
     */
    inner class DailyItemAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(
                LayoutDailyFindDetailBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val itemData = mData[position]
            val b = holder.binding

            Glide.with(b.iconView)
                .load(itemData.icon)
                .into(ImageTargets.createTarget(b.iconView))
            b.dateText.text = itemData.date
            b.titleText.text = itemData.title
            b.typeAndSizeText.text = "${itemData.type} | ${itemData.size}"
            // A score of "8.5" shows as "8" and ".5", and "9.2.1" as "9" and ".2"; a score without
            // a dot, like a null score, leaves both texts untouched.
            itemData.score?.let { score ->
                val split = score.split('.')
                if (split.size >= 2) {
                    b.scoreIntegerText.text = split[0]
                    b.scoreDecimalText.text = ".${split[1]}"
                }
            }

            // When screenshots is null, the list's adapter and decorations are left as they were.
            itemData.screenshots?.let { screenshots ->
                b.screenshotList.adapter =
                    ScreenshotAdapter(screenshots) { _: String, index: Int ->
                        ShowScreenshotActivity.open(
                            b.screenshotList.context,
                            screenshots,
                            index
                        )
                    }

                val intervalPixels = DensityUtils.dpToPx(b.screenshotList.context, 12f).toInt()
                // Existing decorations are removed before the 12dp one is added, so rebinding a
                // recycled page does not stack spacings.
                val itemDecorationCount = b.screenshotList.itemDecorationCount
                if (itemDecorationCount > 0) {
                    for (i in 0 until itemDecorationCount) {
                        b.screenshotList.removeItemDecorationAt(i)
                    }
                }
                b.screenshotList.addItemDecoration(SpaceItemDecoration(intervalPixels, 1))
            }

            // Converting to a string drops the HTML markup and styling, leaving plain text.
            b.descriptionText.text = Html.fromHtml(itemData.content).toString()

            b.backgroundImage.setOnClickListener { view: View ->
                openDetail(itemData, view)
            }

            b.downloadText.setOnClickListener { view: View ->
                onActionClick(itemData, this@DailyFindActivity, view)
            }
            // Passes this page's own button, so every bound page shows its status, not just the
            // current one.
            updateDownloadButton(position, b.downloadText)
        }

        override fun getItemCount() = mData.size

        private fun openDetail(data: DailyFindItemData, view: View) {
            DetailPageActivity.start(
                view.context,
                GameItemData.createEmptyData(data.id), "游戏", 11000
            )
        }

        private fun onActionClick(
            data: DailyFindItemData,
            activity: DailyFindActivity,
            view: View
        ) {
            // Without a URL the action button opens the same detail page as a click on the
            // background image.
            if (TextUtils.isEmpty(data.downloadUrl)) {
                DetailPageActivity.start(
                    view.context,
                    GameItemData.createEmptyData(data.id), "游戏", 11000
                )
                return
            }

            // Status 0 starts a download or opens the link, 3 and 4 install, 1 pauses and 2
            // resumes; any other value does nothing.
            when (data.status) {
                0 -> {
                    // isDown decides between queueing the download in DownloadManager and handing
                    // the URL to an ACTION_VIEW intent; a non-empty message returned by addTask is
                    // shown as a toast.
                    if (data.isDown) {
                        val msg = DownloadManager.getInstance().addTask(null, data.toDownloadData())
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                        }
                    } else if (!data.downloadUrl.isNullOrBlank()) {
                        // 跳转到下载链接
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(data.downloadUrl)
                            )
                        )
                    }
                }

                3,
                4 -> {
                    // The task is looked up again by URL at click time instead of being taken from
                    // the item.
                    DownloadManager.getInstance().startInstall(
                        activity,
                        DownloadManager.getInstance().getTask(data.downloadUrl)
                    )
                }

                1 -> {
                    DownloadManager.getInstance().pauseTask(data.downloadUrl)
                }

                2 -> {
                    DownloadManager.getInstance().resumeTask(data.downloadUrl)
                }
            }
        }
    }
}
