/*
 * Shows a news screen made of a banner carousel above a paged news list. The suspended
 * initialization fetches the first page of banners and list items. If either part is missing,
 * onLateInit shows an error instead of building the list. Otherwise it sets up the recycler with
 * its adapter, divider and load-more listener, then adds the banner as a header whose height is
 * fixed once it attaches. Each load-more appends to both the adapter and the cached list, whose
 * last id keys the next request, and tapping a banner or row opens a web activity.
 */
package app.detail.comment

import app.base.BaseRecyclerAdapter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import app.emulator.DensityUtils
import app.emulator.ImageTargets
import app.emulator.TimeFormatter
import app.install.InstallActions
import app.ui.base.LateInitFragment
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.NewsBannerItemData
import com.jaldevex.install.data.NewsListItemData
import com.jaldevex.install.ui.home.NewsWebActivity
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeNewsFragment : LateInitFragment() {
    /**
     * First-page banner data, filled in by initializeSuspend; null means it was not received.
     */
    private var flashData: List<NewsBannerItemData>? = null
    /**
     * Every item loaded so far, first page plus each appended page; null means the first fetch
     * gave no list.
     */
    private var initListData: List<NewsListItemData>? = null

    override suspend fun initializeSuspend() {
        val newsList = InstallerApi.getNewsList()
        // A null banner list returns before the list is stored, so both fields stay null and
        // onLateInit reports the error.
        flashData = newsList.flash?.toList() ?: return
        initListData = newsList.list?.toList() ?: return
    }

    override fun onContentReady() {

    }

    override fun onInitFinished() {
        InstallActions.report("浏览", "游戏", "资讯")
    }

    override fun onLateInit() {
        val flashData = this.flashData
        val initListData = this.initListData
        // The screen needs both parts; banners without a list, or a list without banners, still
        // ends in showInitError.
        if (flashData == null || initListData == null) {
            showInitError()
            return
        }
        // The context is null when the fragment is no longer attached, and then nothing is built.
        val ctx = context ?: return
        val recycler = requireView().findViewById<XRecyclerView>(R.id.rv_news)

        recycler.verticalLayoutManager(ctx)
        val adapter = NewsListAdapter(ctx)
        adapter.replaceData(initListData)
        recycler.setAdapter(adapter)
        // Pages count from 1 with a ceiling of 999; loadMore ignores the page number it is handed
        // and keys on the last item id instead.
        recycler.setPage(1, 999)
        recycler.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
            override fun onRefresh() {
            }

            override fun onLoadMore(page: Int) {
                loadMore()
            }

        })
        recycler.addItemDecoration(DividerDecoration(ctx))
        recycler.useDefLoadMoreView()

        // This runs last because loadBanner looks up rv_news to add the banner as a header.
        loadBanner(ctx)
    }

    private fun loadBanner(context: Context) {
        val bannerAdapter = BannerAdapter()
        val pageMargin = DensityUtils.dpToPx(context, 9f)

        val bannerView = BannerViewPager<NewsBannerItemData>(context)
        bannerView.run {
            setAdapter(bannerAdapter)
            setAutoPlay(true)
            // Binds the carousel to this fragment's lifecycle, which drives its auto-play.
            setLifecycleRegistry(lifecycle)
            setPageMargin(pageMargin.toInt())
            setRevealWidth(0)
            setIndicatorVisibility(View.GONE)
            setInterval(5000)
            setScrollDuration(0)
            // flashData here is the field, already checked non-null by onLateInit.
            create(flashData)
        }

        // Without an activity the screen width cannot be read, so the banner is never added as a
        // header.
        val ctx = activity ?: return
        val metrics = DisplayMetrics()
        ctx.windowManager.defaultDisplay.getMetrics(metrics)
        requireView().findViewById<XRecyclerView>(R.id.rv_news).addHeaderView(bannerView)
        // The height is applied on attach, because the header's layout params are only available
        // once it sits in a parent.
        bannerView.addOnAttachStateChangeListener(BannerAttachListener(context, metrics, pageMargin))
    }

    private fun loadMore() {
        // The request runs on the IO dispatcher, and the result is handled back on the scope's own
        // dispatcher before views are touched.
        scope.launch {
            val rsp = withContext(Dispatchers.IO) {
                // Each page request is keyed on the id of the last item loaded so far; an empty
                // list has none, so the first page is asked for again.
                InstallerApi.getNewsList(initListData!!.lastOrNull()?.id)
            }
            // The recycler's adapter wraps the NewsListAdapter set in onLateInit; if the view is
            // gone the response is dropped.
            val adapter = view?.findViewById<XRecyclerView>(R.id.rv_news)?.adapter?.adapter as NewsListAdapter?
                    ?: return@launch
            val moreData = rsp.list
            if (moreData == null) {
                // With no new items nothing is appended; the refresh only ends the load-more state
                // visually.
                adapter.notifyDataSetChanged()
            } else {
                adapter.addData(moreData)
                // Keeping the cache in step makes the next request key on the newest last id.
                initListData = initListData!! + moreData
            }
        }
    }

    private fun BannerAttachListener(
            context: Context, metrics: DisplayMetrics,
            pageMargin: Float
    ) = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {
            // Worked case: with a 1080 px wide screen and 9 dp equal to 27 px, the image height is
            // (1080 - 54) / 345 * 175 ≈ 520.5, so the banner is about 547 px tall.
            val paddingBt = DensityUtils.dpToPx(context, 9f).toInt()
            view.updateLayoutParams<ViewGroup.LayoutParams> {
                // Banner image keeps a 345:175 ratio, plus the bottom padding
                val imageHeight = ((metrics.widthPixels - pageMargin * 2) / 345) * 175
                height = (paddingBt + imageHeight).toInt()
            }
            // The bottom padding matches the extra height, so the image fills the space above a 9
            // dp gap.
            view.setPadding(0, 0, 0, paddingBt)
        }

        override fun onViewDetachedFromWindow(view: View) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_news, container, false)
    }

    private class BannerAdapter : BaseBannerAdapter<NewsBannerItemData>() {
        override fun getLayoutId(viewType: Int): Int {
            return R.layout.layout_news_banner_item
        }

        override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): BannerViewHolder {
            return BannerViewHolder(itemView)
        }

        override fun bindData(
                holder: BaseViewHolder<NewsBannerItemData>,
                data: NewsBannerItemData,
                position: Int,
                pageSize: Int
        ) {
            holder.bindData(data, position, pageSize)
        }
    }

    private class BannerViewHolder(itemView: View) : BaseViewHolder<NewsBannerItemData>(itemView) {
        /**
         * Loads the banner picture into the rounded image, shows its title and opens the banner
         * url on tap.
         */
        override fun bindData(data: NewsBannerItemData, position: Int, pageSize: Int) {
            itemView.findViewById<CornerImageView>(R.id.iv_banner_item).run {
                Glide.with(this)
                        .load(data.pic)
                        .into(ImageTargets.createTarget(this))
            }
            itemView.findViewById<TextView>(R.id.tv_banner_title).run { text = data.title }
            itemView.setOnClickListener { openBanner(data, it) }
        }

        companion object {
            private fun openBanner(data: NewsBannerItemData, view: View) {
                NewsWebActivity.start(view.context, data.url)
            }
        }
    }

    private class NewsListAdapter(context: Context) : BaseRecyclerAdapter<NewsListItemData, NewsListViewHolder>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsListViewHolder {
            return NewsListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false))
        }

        override fun onBindViewHolder(holder: NewsListViewHolder, position: Int) {
            val data = this.items[position]
            holder.title.text = data.title
            holder.time.text = TimeFormatter.format(try {
                // The time field holds seconds as text, so 60 becomes 60000 ms; text that does not
                // parse as a number shows the current time instead.
                data.time.toLong() * 1000
            } catch (e: NumberFormatException) {
                System.currentTimeMillis()
            })

            Glide.with(this.context)
                    .load(data.pic)
                    .into(ImageTargets.createTarget(holder.image))

            // The listener is reset on every bind, so a recycled row always opens the item it
            // currently shows.
            holder.itemView.setOnClickListener { openNewsItem(data, it) }
        }

        companion object {
            fun openNewsItem(data: NewsListItemData, view: View) {
                // List items open by their sid, whereas banners open by their url.
                NewsWebActivity.start(view.context, data.sid)
            }

        }


    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search the
     * row again.
     */
    private class NewsListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val time: TextView = itemView.findViewById(R.id.tv_time)
        val image: ImageView = itemView.findViewById(R.id.iv_image)
    }

    private class DividerDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val paint: Paint = Paint().apply {
            color = context.resources.getColor(R.color.color_divider)
            isAntiAlias = true
        }
        /**
         * Horizontal inset, in pixels, applied at both ends of every divider.
         */
        private val inset = DensityUtils.dpToPx(context, 12f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Reserves a one-pixel gap below each row for the divider line.
            outRect.bottom = 1
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(c, parent, state)
            // Only the rows currently laid out are visited, so a line is drawn under each visible
            // row, including the banner header.
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val startX = child.left + inset
                val endX = child.right - inset
                // The line sits in the one-pixel gap below the child's bottom edge and is inset by
                // 12 dp on both sides.
                val y = child.bottom.toFloat() + 0.5f
                c.drawLine(startX, y, endX, y, paint)
            }
        }
    }
}
