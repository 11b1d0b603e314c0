/*
 * Shows one ranking group, taken from its arguments, as a ViewPager of two RankDetailFragment
 * pages: an all-time list at index 0 and a month list at index 1. The tv_all and tv_month labels
 * switch between them. Instances should come from newInstance, because onViewCreated reads the
 * group from the arguments and setupPager builds both pages from it. Each click handler restyles
 * both labels and then moves the pager.
 */
package app.rank

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.base.LateInitFragment
import com.xiawaninstall.tool.R
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

class RankTypeFragment: Fragment() {
    companion object {
        /**
         * Storing group in the arguments Bundle lets it survive the fragment being recreated by
         * the system.
         */
        fun newInstance(group: String): RankTypeFragment {
            val bundle = Bundle()
            bundle.putString("group", group)

            val fragment = RankTypeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in setupPager before the adapter is attached; the adapter reads it per position.
     */
    private lateinit var mFragmentList: List<LateInitFragment>

    private lateinit var mGroup: String

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        // A missing group argument becomes an empty string, which is then passed to both detail
        // pages.
        this.mGroup = arguments?.getString("group") ?: ""
        setupPager()
    }

    private fun setupPager() {
        // The order "all" then "month" is what the click handlers rely on when they select pages 0
        // and 1.
        mFragmentList = listOf(RankDetailFragment.newInstance(mGroup, "all"), RankDetailFragment.newInstance(mGroup, "month"))

        requireView().findViewById<ViewPager>(R.id.vp_detail).adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }

            override fun getCount(): Int {
                return mFragmentList.size
            }
        }
        // Starts on the all-time list; this code does not restyle the labels for this initial
        // page.
        requireView().findViewById<ViewPager>(R.id.vp_detail).currentItem = 0
        requireView().findViewById<TextView>(R.id.tv_month).setOnClickListener(::onMonthClick)
        requireView().findViewById<TextView>(R.id.tv_all).setOnClickListener(::onAllClick)
    }

    // Highlights the month tab and selects page 1, the "month" list.
    private fun onMonthClick(view: View) {
        val ctx = context
        // Restyling is skipped when the fragment has no context, but the page still switches
        // below.
        if (ctx != null) {
            requireView().findViewById<TextView>(R.id.tv_month).setTextColor(ctx.resources.getColor(R.color.color_main))
            requireView().findViewById<TextView>(R.id.tv_month).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            requireView().findViewById<TextView>(R.id.tv_all).setTextColor(ctx.resources.getColor(R.color.color_text))
            requireView().findViewById<TextView>(R.id.tv_all).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        requireView().findViewById<ViewPager>(R.id.vp_detail).currentItem = 1
    }

    // Highlights the all tab and selects page 0, the "all" list.
    private fun onAllClick(view: View) {

        val ctx = context
        if (ctx != null) {
            requireView().findViewById<TextView>(R.id.tv_month).setTextColor(ctx.resources.getColor(R.color.color_text))
            requireView().findViewById<TextView>(R.id.tv_month).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            requireView().findViewById<TextView>(R.id.tv_all).setTextColor(ctx.resources.getColor(R.color.color_main))
            requireView().findViewById<TextView>(R.id.tv_all).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
        requireView().findViewById<ViewPager>(R.id.vp_detail).currentItem = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_rank_type, container, false)
    }
}
