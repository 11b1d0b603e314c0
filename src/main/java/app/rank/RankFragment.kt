/*
 * Hosts a two-tab ranking screen: a ViewPager of two RankTypeFragment pages, for "game" and
 * "soft", under a MagicIndicator title bar bound to that pager. After onCreateView inflates the
 * layout, onViewCreated runs initViews, which wires the pager adapter, the title navigator and a
 * page listener. currentTab is shared by that listener and setMenuVisibility. So a tab change, or
 * this fragment becoming visible, sends InstallActions.report a browse event naming the current
 * tab.
 */
package app.rank

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.install.InstallActions
import com.xiawaninstall.tool.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class RankFragment : Fragment() {
    /**
     * Page order must match the titles in initViews: index 0 is the game ranking and index 1 the
     * soft ranking.
     */
    private val fragments = arrayListOf(
            RankTypeFragment.newInstance("game"),
            RankTypeFragment.newInstance("soft")
    )

    /**
     * When a parent FragmentPagerAdapter hosts this fragment, it calls this as the fragment
     * becomes or stops being its current page, which can happen before the view exists.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        // Reports only when the menu becomes visible, and never before initViews has set
        // currentTab.
        if (!menuVisible) return
        refresh()
        if (currentTab < 0) return
        InstallActions.report("浏览", "排行榜", if (currentTab == 0) "游戏排行榜" else "软件排行榜")
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        initViews()
        refresh()
    }

    /**
     * Starts at -1 as a not-ready marker; initViews sets 0, and onPageSelected then keeps it equal
     * to the selected page.
     */
    private var currentTab = -1

    private fun initViews() {
        // Under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED; the
        // other page stops at STARTED.
        requireView().findViewById<ViewPager>(R.id.vp_main).adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = fragments[position]

            override fun getCount() = fragments.size
        }

        val tabNavigatorAdapter = object : CommonNavigatorAdapter() {
            private val titles = arrayOf("游戏排行榜", "软件排行榜")

            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // Horizontal padding of 12 dp converted to pixels for this context.
                val padding = UIUtil.dip2px(context, 12.0)
                // Adds fake bold as a title scrolls into the selected slot and removes it as it
                // scrolls out, on top of the colour fade between the normal and selected colours.
                val titleView = object : ColorTransitionPagerTitleView(context) {
                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        super.onEnter(index, totalCount, enterPercent, leftToRight)
                        paint.isFakeBoldText = true
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight)
                        paint.isFakeBoldText = false
                    }
                }
                titleView.setNormalColor(Color.rgb(0x66, 0x66, 0x66))
                titleView.setSelectedColor(titleView.resources.getColor(R.color.color_main))
                titleView.text = titles[index]
                titleView.textSize = 18f
                titleView.setPadding(padding, 0, padding, 0)

                // A tap only moves the pager; the page listener and the bound indicator then
                // update the styling and send the report.
                titleView.setOnClickListener { selectPage(index, it) }
                return titleView
            }

            private fun selectPage(index: Int, tabView: View) {
                requireView().findViewById<ViewPager>(R.id.vp_main).currentItem = index
            }

            // Returning null draws no indicator line, so the selection shows only by colour and
            // bold.
            override fun getIndicator(context: Context): IPagerIndicator? = null
        }
        val navigator = CommonNavigator(context)
        navigator.setAdapter(tabNavigatorAdapter)
        requireView().findViewById<MagicIndicator>(R.id.mi_navigator).navigator = navigator
        // Forwards pager scroll and selection to the indicator, which drives the onEnter and
        // onLeave calls above.
        ViewPagerHelper.bind(requireView().findViewById(R.id.mi_navigator), requireView().findViewById(R.id.vp_main))
        requireView().findViewById<ViewPager>(R.id.vp_main).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                currentTab = position
                InstallActions.report("浏览", "排行榜", if (position == 0) "游戏排行榜" else "软件排行榜")
            }
        })
        // The listener was added after the adapter, so it has not seen page 0; the initial tab is
        // recorded and reported here instead.
        currentTab = 0
        InstallActions.report("浏览", "排行榜", if (currentTab == 0) "游戏排行榜" else "软件排行榜")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 11000 triggers a refresh; all other results are ignored.
        if (requestCode == 11000) {
            refresh()
        }
    }

    fun refresh() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_rank, container, false)
    }
}
