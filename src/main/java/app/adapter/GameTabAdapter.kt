/*
 * Feeds a MagicIndicator CommonNavigator with one title view per entry in titles, plus a single
 * line indicator. Three colors are resolved once from resources in init and reused by every view
 * built later. A title tap only calls onTabClick with its index; switching pages is left to that
 * callback. The title being entered becomes bold and the one being left returns to normal weight.
 */
package app.adapter

import android.content.Context
import com.xiawaninstall.tool.R
import androidx.core.content.res.ResourcesCompat
import app.emulator.DensityUtils
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * context is used only in init and is not kept.
 */
class GameTabAdapter(
    context: Context,
    private val titles: Array<String>,
    private val onTabClick: (Int) -> Unit
) : CommonNavigatorAdapter() {

    private val normalColor: Int
    private val selectedColor: Int
    private val indicatorColor: Int

    override fun getCount(): Int = titles.size

    /**
     * MODE_EXACTLY keeps the line at a fixed 16dp width, with a 4dp height, instead of sizing it
     * to the title. The round radius of 30 is used as is, not converted from dp.
     */
    override fun getIndicator(context: Context): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            mode = LinePagerIndicator.MODE_EXACTLY
            setLineWidth(DensityUtils.dp2px(context, 16f).toFloat())
            lineHeight = DensityUtils.dp2px(context, 4f).toFloat()
            setRoundRadius(30f)
            setColors(indicatorColor)
        }
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        // Adds 12dp of horizontal padding on each side and no vertical padding.
        val padding = UIUtil.dip2px(context, 12.0)
        return TabTitleView(context).apply {
            setNormalColor(this@GameTabAdapter.normalColor)
            setSelectedColor(this@GameTabAdapter.selectedColor)
            text = titles[index]
            textSize = 14f
            setPadding(padding, 0, padding, 0)
            // index is captured per view, so each title reports its own index.
            setOnClickListener { onTabClick(index) }
        }
    }

    /**
     * The navigator calls onEnter and onLeave as the selection moves. Bold is set after super's
     * color transition, so the entering tab turns bold and the leaving tab turns plain.
     */
    class TabTitleView(context: Context) : ColorTransitionPagerTitleView(context) {
        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            super.onEnter(index, totalCount, enterPercent, leftToRight)
            paint.isFakeBoldText = true
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            super.onLeave(index, totalCount, leavePercent, leftToRight)
            paint.isFakeBoldText = false
        }
    }

    /**
     * Runs after the property declarations but before any view is built, so the colors are set
     * whenever getIndicator or getTitleView runs.
     */
    init {
        val resources = context.resources
        // A null theme resolves the colors from resources alone, without theme attributes.
        normalColor = ResourcesCompat.getColor(resources, R.color.color_gray_99, null)
        selectedColor = ResourcesCompat.getColor(resources, R.color.color_text, null)
        indicatorColor = ResourcesCompat.getColor(resources, R.color.color_main, null)
    }
}
