/*
 * Hosts two child tabs, the online H5 list and the GalraNex game list, in a ViewPager with a
 * MagicIndicator title bar bound to it. setupTabs runs from onViewCreated and builds the pager,
 * the titles and a filter icon, and it records the current tab in selectedIndex. Each time a tab
 * becomes current, by selection or when this fragment turns visible, that tab's onInitFinished is
 * called. The filter icon is shown only on the second tab and opens that tab's filter popup.
 */
package app.galranex

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.base.LateInitFragment
import com.xiawaninstall.tool.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class H5GameTabsFragment : Fragment() {

    /**
     * Array position is the tab index, so it must line up with titles in setupTabs, and the filter
     * code expects index 1 to be a GalraNexGameFragment.
     */
    private val tabFragments: Array<LateInitFragment> = arrayOf(
        H5OnlineGameFragment(), GalraNexGameFragment()
    )

    private var selectedIndex: Int = -1

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reports the selected tab when the page is shown; before setupTabs has selected one
        // (selectedIndex still -1) there is nothing to report.
        if (isVisibleToUser && selectedIndex >= 0) {
            tabFragments[selectedIndex].onInitFinished()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs()
    }

    private fun setupTabs() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab is moved to RESUMED, and
        // the adapter hands out the instances held in tabFragments.
        val adapter: PagerAdapter = object : FragmentPagerAdapter(
            childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount(): Int {
                return tabFragments.size
            }

            override fun getItem(position: Int): Fragment {
                return tabFragments[position]
            }
        }
        requireView().findViewById<ViewPager>(R.id.vp_main).setAdapter(adapter)

        val commonNavigator = CommonNavigator(context)
        val titles = arrayOf("H5游戏", "小游戏")
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val leftAndRightPadding = UIUtil.dip2px(context, 12.0)
                return BoldTabTitleView(context).apply {
                    // The title color moves between these two as the pager scrolls, and
                    // BoldTabTitleView adds bold on top. Since getIndicator returns null there is
                    // no underline, so this is the only selection cue.
                    normalColor = Color.rgb(102, 102, 102)
                    selectedColor = resources.getColor(R.color.color_main)
                    text = titles[index]
                    textSize = 18f
                    setPadding(leftAndRightPadding, 0, leftAndRightPadding, 0)
                    setOnClickListener {
                        requireView().findViewById<ViewPager>(R.id.vp_main).setCurrentItem(index)
                    }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        })
        requireView().findViewById<MagicIndicator>(R.id.mi_navigator).navigator = commonNavigator

        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.mi_navigator)
        // bind forwards the pager's scroll and selection events to the indicator, so the titles
        // follow swipes as well as clicks.
        ViewPagerHelper.bind(magicIndicator, requireView().findViewById<ViewPager>(R.id.vp_main))

        requireView().findViewById<ViewPager>(R.id.vp_main).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                selectedIndex = position
                // INVISIBLE rather than GONE keeps the icon's space in the layout while the first
                // tab is current.
                requireView().findViewById<ImageView>(R.id.iv_filter)
                    .visibility = if (position == 1) View.VISIBLE else View.INVISIBLE
                tabFragments[selectedIndex].onInitFinished()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })

        requireView().findViewById<ImageView>(R.id.iv_filter).setOnClickListener {
            (tabFragments[1] as GalraNexGameFragment).showFilterPopup(
                requireView().findViewById<MagicIndicator>(R.id.mi_navigator),
                it
            )
        }

        // onPageSelected does not fire for the initial page 0, so the first tab is reported here.
        // Setting selectedIndex also lets setUserVisibleHint report it later.
        tabFragments[0].onInitFinished()
        selectedIndex = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game_h5, container, false)
    }

    private class BoldTabTitleView(context: Context) : ColorTransitionPagerTitleView(context) {
        /**
         * The navigator calls onEnter for the title of the page being scrolled toward. The fake
         * bold flag is set on the text paint here and cleared again in onLeave.
         */
        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            super.onEnter(index, totalCount, enterPercent, leftToRight)
            paint.isFakeBoldText = true
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            super.onLeave(index, totalCount, leavePercent, leftToRight)
            paint.isFakeBoldText = false
        }
    }
}
