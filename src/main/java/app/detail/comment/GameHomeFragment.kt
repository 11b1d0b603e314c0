/*
 * Builds a game home screen with a top auto-playing banner and three tabbed game lists.
 * loadGameData fetches the first "pro" page and fills the two lateinit data fields; onLateInit
 * proceeds only if both are set, otherwise it calls showInitError. It then builds the banner, then
 * the list fragments, then the pager adapter, then the tab navigator. The adapter reads
 * mFragments, so loadRankFragments must run before the adapter is attached.
 */
package app.detail.comment

import app.adapter.BannerAdapter
import app.adapter.GameTabAdapter
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.base.LateInitFragment
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.data.RecommendBannerData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.xiawaninstall.tool.R
import com.zhpan.bannerview.BannerViewPager
import androidx.viewpager.widget.ViewPager
import com.zhpan.indicator.base.IIndicator
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import app.install.InstallActions
import com.zhpan.bannerview.utils.BannerUtils
import app.emulator.DensityUtils

open class GameHomeFragment : LateInitFragment() {

    /**
     * Set only by loadGameData; stays uninitialized when the request fails or its list is null.
     */
    lateinit var mFirstPageData: List<RankItemData>
    lateinit var mFlashData: List<RecommendBannerData>
    lateinit var mFragments: Array<HomeGameListFragment>

    fun noop() {}

    override suspend fun initializeSuspend() {
        loadGameData(this)
    }

    override fun onContentReady() {}

    override fun onLateInit() {
        // Reading an unset lateinit field throws UninitializedPropertyAccessException, so both
        // fields are checked before any view is built.
        if (!this::mFlashData.isInitialized || !this::mFirstPageData.isInitialized) {
            showInitError()
            return
        }
        setupBannerView()
        loadRankFragments()
        requireView().findViewById<ViewPager>(R.id.vp_game).adapter = createPagerAdapter()
        setupNavigator()
        noop()
    }

    /**
     * Only the first tab is handed preloaded items, taken from the fetched first page; the "new"
     * and "hot" tabs are created without data.
     */
    open fun loadRankFragments() {
        mFragments = arrayOf(
            //推荐
            HomeGameListFragment.newInstance("game", "pro", mFirstPageData.toTypedArray()),
            HomeGameListFragment.newInstance("game", "new"),
            HomeGameListFragment.newInstance("game", "hot")
        )
    }

    override fun onInitFinished() {
        InstallActions.report("浏览", "游戏", "游戏")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_game, container, false)
    }

    fun setupNavigator() {
        val texts = arrayOf("推荐", "最新", "最热")
        val navigator = CommonNavigator(context)
        // Clicking tab index it switches the pager to the page at the same index, so the tab order
        // must match the order of mFragments.
        navigator.adapter = GameTabAdapter(requireContext(), texts) {
            requireView().findViewById<ViewPager>(R.id.vp_game).currentItem = it
        }
        requireView().findViewById<MagicIndicator>(R.id.mi_game_navigator).navigator = navigator
        // A limit of 2 around the current page covers all three pages, so none of them is
        // destroyed while the user switches tabs.
        requireView().findViewById<ViewPager>(R.id.vp_game).offscreenPageLimit = 2
        // Binding keeps the indicator's selection and scroll position in step with the pager's.
        ViewPagerHelper.bind(requireView().findViewById(R.id.mi_game_navigator), requireView().findViewById(R.id.vp_game))
    }

    /**
     * With this behavior only the visible page is resumed; the other pages are held at STARTED.
     */
    fun createPagerAdapter() = object : FragmentPagerAdapter(
        childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getCount(): Int = mFragments.size

        override fun getItem(position: Int) = mFragments[position]
    }

    fun setupBannerView() {
        val adapter = BannerAdapter()
        adapter.setOnBannerClickListener(BannerClickHandler)
        val bannerView = requireView().findViewById<BannerViewPager<RecommendBannerData>>(R.id.bv_top)
        bannerView.setAdapter(adapter)
        bannerView.setInterval(5000)
        bannerView.setScrollDuration(500)
        bannerView.setLifecycleRegistry(lifecycle)
        bannerView.setIndicatorGravity(0)
        bannerView.setAutoPlay(true)
        bannerView.setPageMargin(0)
        bannerView.setRevealWidth(0)
        // This 6dp value is used for both the indicator height and the two slider widths.
        val width = BannerUtils.dp2px(6f)
        bannerView.setIndicatorGravity(0)
        bannerView.setIndicatorStyle(4)
        bannerView.setIndicatorSliderGap(DensityUtils.dpToPx(bannerView.context, 4f).toInt())
        bannerView.setIndicatorSlideMode(0)
        bannerView.setIndicatorHeight(width)
        bannerView.setIndicatorSliderColor(
            ResourcesCompat.getColor(
                bannerView.resources,
                R.color.white_a60,
                requireActivity().theme
            ),
            ResourcesCompat.getColor(bannerView.resources, R.color.white, requireActivity().theme)
        )
        bannerView.setIndicatorSliderWidth(width, width)
        bannerView.setIndicatorView(requireView().findViewById<View>(R.id.indicator_below) as IIndicator?)
        bannerView.create(mFlashData)
        val outMetrics = DisplayMetrics()
        // display is non-null only while the view is attached to a window; otherwise the !!
        // throws.
        bannerView.display!!.getRealMetrics(outMetrics)
        // banner height follows a 375:197 ratio of the width left after the margins
        val margins = bannerView.layoutParams as ViewGroup.MarginLayoutParams
        // For example, a 1080px-wide screen with 16px side margins gives (1080 - 32) / 375 ≈
        // 2.795, so the height becomes (2.795 * 197).toInt() = 550px.
        val scale: Float = (outMetrics.widthPixels - (margins.leftMargin + margins.rightMargin)).toFloat() / 375f
        val params = bannerView.layoutParams
        params.height = (scale * 197).toInt()
        bannerView.layoutParams = params
    }

    /**
     * A singleton that implements the click function type, so every banner click opens the detail
     * page of the clicked item.
     */
    private object BannerClickHandler : (View, RecommendBannerData) -> Unit {

        override fun invoke(v: View, data: RecommendBannerData) {
            DetailPageActivity.start(v.context, data.toGameItemData(), "游戏", 11000)
        }
    }

    companion object {

        /**
         * On a failed status or missing data this returns without setting anything, and onLateInit
         * then reports the error.
         */
        private suspend fun loadGameData(fragment: GameHomeFragment) {
            val result = InstallerApi.getGamePageList("game", "pro", 1)
            if (!result.status) {
                return
            }
            val data = result.data
            // Once flash and list pass this null check, they are smart-cast to non-null for the
            // assignments below.
            if (data?.flash == null || data.list == null) {
                return
            }
            fragment.mFlashData = data.flash
            fragment.mFirstPageData = data.list
        }
    }
}
