/*
 * Shows the online H5 game list with a banner header on top. Page 1 is fetched during
 * LateInitFragment's suspend initialization, and onLateInit wires the recycler, pull-to-refresh
 * and banner only if that page filled the adapter. Later paging goes from loadMore to fetchPage on
 * Dispatchers.IO and then to H5GameRepository.fetchH5Page. fetchPage then launches on scope to
 * apply the result: page 1 replaces the games and stores the banner data, later pages append, and
 * a failed page shows a toast.
 */
package app.galranex

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.BannerAdapter
import app.adapter.H5GameAdapter
import app.emulator.DensityUtils
import app.emulator.ToastUtils
import app.emulator.download.SpaceItemDecoration
import app.install.InstallActions
import app.ui.base.LateInitFragment
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.RecommendBannerData
import com.jaldevex.install.ui.home.h5game.H5DetailActivity
import com.jaldevex.install.widget.CusIndicatorView
import com.xiawaninstall.tool.R
import com.zhpan.bannerview.BannerViewPager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.zhpan.bannerview.utils.BannerUtils

class H5OnlineGameFragment : LateInitFragment() {

    private val listAdapter = H5GameAdapter()
    /**
     * This is the last paging coroutine, and loadMore checks it so that only one of its fetches
     * runs at a time.
     */
    private var loadMoreJob: Job? = null
    /**
     * Set from the flash field of a successful page 1, and setupBanner builds the header only when
     * it is non-null.
     */
    private var recommendBanners: List<RecommendBannerData>? = null

    override suspend fun initializeSuspend() {
        fetchPage(1)
    }

    override fun onInitFinished() {
        InstallActions.report("浏览", "在线玩", "H5游戏")
    }

    override fun onLateInit() {
        // Relies on the page-1 items from initializeSuspend already being in the adapter. If there
        // are none, the error view is shown and the list, refresh and banner are left unwired.
        if (listAdapter.getItems().isEmpty()) {
            showInitError()
            return
        }
        val context = requireContext()
        requireView().findViewById<XRecyclerView>(R.id.rv_h5_online).apply {
            verticalLayoutManager(context)
            setAdapter(listAdapter)
            addItemDecoration(SpaceItemDecoration(
                DensityUtils.dp(context, 16f).toInt(), drawFirstDivider = false, drawLastDivider = false
            ))
            setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
                override fun onRefresh() {
                    loadMore(1)
                }

                override fun onLoadMore(page: Int) {
                    loadMore(page)
                }
            })
            useDefLoadMoreView()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body).setOnRefreshListener {
            requireView().findViewById<XRecyclerView>(R.id.rv_h5_online).refreshData()
        }
        setupBanner()
    }

    private fun loadMore(page: Int) {
        // A call made while the previous paging job is still active is ignored, not queued.
        if (loadMoreJob?.isActive == true) return
        loadMoreJob = scope.launch(Dispatchers.IO) {
            fetchPage(page)
        }
    }

    /**
     * Calls the repository on the calling thread, which is IO when reached through loadMore. It
     * then launches on scope to touch the views and the adapter.
     */
    private fun fetchPage(page: Int) {
        val result = H5GameRepository.fetchH5Page(0, page)
        scope.launch {
            val recyclerView: XRecyclerView = requireView().findViewById(R.id.rv_h5_online)
            val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body)
            // A false status, null data, or a null or empty list all land here, so an empty later
            // page also shows a toast. setPage(page - 1, ...) steps the recycler back so the next
            // load-more asks for the same page again. For example, a failed page 3 sets the page
            // to 2.
            if (!result.status || result.data == null || result.data!!.list == null || result.data!!.list!!.isEmpty()) {
                if (!result.msg.isNullOrEmpty()) {
                    recyclerView.setPage(page - 1, 999)
                    ToastUtils.makeText(result.msg, Toast.LENGTH_LONG).show()
                    listAdapter.notifyDataSetChanged()
                } else {
                    recyclerView.setPage(page - 1, 999)
                    ToastUtils.makeText("网络连接错误", Toast.LENGTH_LONG).show()
                    listAdapter.notifyDataSetChanged()
                }
            } else {
                if (page == 1) {
                    recommendBanners = result.data!!.flash
                    listAdapter.replaceGames(result.data!!.list!!)
                    recyclerView.setPage(page, 999)
                } else {
                    listAdapter.appendGames(result.data!!.list!!)
                    recyclerView.setPage(page, 999)
                }
            }
            // Both branches reach this line, so the pull-to-refresh spinner is stopped after
            // success and after failure.
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun setupBanner() {
        if (recommendBanners == null) return
        val bannerIndicatorView = View.inflate(context, R.layout.layout_banner_indicator_under, null)
        val pagerAdapter = BannerAdapter()
        val indicatorView = bannerIndicatorView.findViewById<CusIndicatorView>(R.id.indicator_below)
        val bannerViewPager = bannerIndicatorView.findViewById<BannerViewPager<RecommendBannerData>>(R.id.bvp_banner)
        // A banner click opens the detail screen with type 0, the same H5 type this list fetches,
        // and with the banner's id.
        pagerAdapter.setOnBannerClickListener { view, data ->
            H5DetailActivity.start(view.context, 0, data.id)
        }
        bannerViewPager.setAdapter(pagerAdapter)
        bannerViewPager.setInterval(5000)
        bannerViewPager.setScrollDuration(500)
        // Gives the banner this fragment's lifecycle, so the library can pause and resume auto
        // play along with it.
        bannerViewPager.setLifecycleRegistry(lifecycle)
        bannerViewPager.setIndicatorGravity(0)
        bannerViewPager.setAutoPlay(true)
        bannerViewPager.setPageMargin(0)
        bannerViewPager.setRevealWidth(0)
        // The indicator slider is 6 dp in height and width with a 4 dp gap. Its colors are
        // translucent white for the other pages and white for the current page.
        val size = BannerUtils.dp2px(6f)
        bannerViewPager.setIndicatorGravity(0)
        bannerViewPager.setIndicatorStyle(4)
        bannerViewPager.setIndicatorSliderGap(DensityUtils.dp(bannerViewPager.context, 4f).toInt())
        bannerViewPager.setIndicatorSlideMode(0)
        bannerViewPager.setIndicatorHeight(size)
        bannerViewPager.setIndicatorSliderColor(
            ResourcesCompat.getColor(bannerViewPager.resources, R.color.white_a60, requireActivity().theme),
            ResourcesCompat.getColor(bannerViewPager.resources, R.color.white, requireActivity().theme)
        )
        bannerViewPager.setIndicatorSliderWidth(size, size)
        bannerViewPager.setIndicatorView(indicatorView)
        bannerViewPager.create(recommendBanners)
        val metrics = DisplayMetrics()
        val display = requireView().display
        display!!.getRealMetrics(metrics)
        val margins: ViewGroup.MarginLayoutParams =
            bannerViewPager.layoutParams as ViewGroup.MarginLayoutParams
        val offsetWidth = margins.leftMargin + margins.rightMargin
        val layoutParams = bannerViewPager.layoutParams
        // The height keeps a 375:197 ratio over the width left after the margins. For example, a
        // 1080 px display with 40 px margins on each side gives 1000 / 375 * 197 = 525.33, which
        // is truncated to 525 px.
        layoutParams.height = (1f * (metrics.widthPixels - offsetWidth) / 375f * 197).toInt()
        bannerViewPager.layoutParams = layoutParams
        // As the adapter's header, the banner scrolls with the list above the first game.
        listAdapter.setHeaderView(bannerIndicatorView)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_h5_online_game, container, false)
    }

    override fun onContentReady() {}
}
