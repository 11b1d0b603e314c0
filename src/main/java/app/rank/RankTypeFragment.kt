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
import kotlinx.android.synthetic.main.fragment_rank_type.*

class RankTypeFragment: Fragment() {
    companion object {
        /**
         * The group goes through arguments so it survives fragment recreation.
         */
        fun newInstance(group: String): RankTypeFragment {
            val bundle = Bundle()
            bundle.putString("group", group)

            val fragment = RankTypeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mFragmentList: List<LateInitFragment>

    private lateinit var mGroup: String

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        // A missing argument becomes an empty group, not a crash.
        this.mGroup = arguments?.getString("group") ?: ""
        setupPager()
    }

    private fun setupPager() {
        // Page 0 is the "all" list and page 1 the "month" list.
        mFragmentList = listOf(RankDetailFragment.newInstance(mGroup, "all"), RankDetailFragment.newInstance(mGroup, "month"))

        // Child manager, so these pages belong to this fragment and go with its view.
        vp_detail.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }

            override fun getCount(): Int {
                return mFragmentList.size
            }
        }
        vp_detail.currentItem = 0
        tv_month.setOnClickListener(::onMonthClick)
        tv_all.setOnClickListener(::onAllClick)
    }

    // Highlights the month tab but selects page 0, the "all" list.
    private fun onMonthClick(view: View) {
        val ctx = context
        // Styling is skipped when detached; the page still changes.
        if (ctx != null) {
            tv_month.setTextColor(ctx.resources.getColor(R.color.color_main))
            tv_month.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tv_all.setTextColor(ctx.resources.getColor(R.color.color_text))
            tv_all.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        vp_detail.currentItem = 0
    }

    // Highlights the all tab but selects page 1, the "month" list.
    private fun onAllClick(view: View) {

        val ctx = context
        if (ctx != null) {
            tv_month.setTextColor(ctx.resources.getColor(R.color.color_text))
            tv_month.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tv_all.setTextColor(ctx.resources.getColor(R.color.color_main))
            tv_all.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
        vp_detail.currentItem = 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_rank_type, container, false)
    }
}
