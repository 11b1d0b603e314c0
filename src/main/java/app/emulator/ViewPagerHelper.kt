package app.emulator

import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Makes a MagicIndicator follow a ViewPager2 (MagicIndicator's own ViewPagerHelper binds only a
 * ViewPager).
 */
object ViewPagerHelper {

    @JvmStatic
    fun bind(indicator: MagicIndicator, pager: ViewPager2) {
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }
        })
    }
}

/**
 * The same binding written `indicator bind pager`.
 */
infix fun MagicIndicator.bind(pager: ViewPager2) = ViewPagerHelper.bind(this, pager)
