package app.adapter

import android.content.Context
import com.xiawaninstall.tool.R
import o7.a_2
import o7.c_2
import o7.d_2
import util.DensityUtils
import y.f_2

/**
 * Supplies tab count, indicator and title views for a tab strip; only clicks are reported back, by
 * index.
 */
class GameTabAdapter(
    context: Context,
    private val titles: Array<String>,
    private val onTabClick: (Int) -> Unit
) : a_2() {

    private val normalColor: Int
    private val selectedColor: Int
    private val indicatorColor: Int

    private fun dispatchTabClick(i: Int) {
        onTabClick(i)
    }

    /**
     * One tab per title.
     */
    override fun a(): Int = titles.size

    override fun b(context: Context): c_2 {
        return p7.a_2(context).apply {
            mode = 2
            // A fixed 16dp by 4dp indicator bar with rounded ends, in the main color.
            setLineWidth(DensityUtils.dp2px(context, 16f).toFloat())
            lineHeight = DensityUtils.dp2px(context, 4f).toFloat()
            setRoundRadius(30f)
            setColors(indicatorColor)
        }
    }

    override fun c(context: Context, i: Int): d_2 {
        // 12 units of horizontal padding on each side of every title.
        val padding = m7.b_2.a(context, 12.0)
        return TabTitleView(context).apply {
            setNormalColor(normalColor)
            setSelectedColor(selectedColor)
            text = titles[i]
            textSize = 14f
            setPadding(padding, 0, padding, 0)
            // i is captured per view, so each title reports its own index.
            setOnClickListener { dispatchTabClick(i) }
        }
    }

    class TabTitleView(context: Context) : r7.a_2(context) {
        /**
         * Bold is switched on in one state callback and off in the other, so only one title looks
         * bold at a time.
         */
        override fun e(i: Int, i1: Int, f: Float, z: Boolean) {
            super.e(i, i1, f, z)
            paint.isFakeBoldText = true
        }

        override fun g(i: Int, i1: Int, f: Float, z: Boolean) {
            super.g(i, i1, f, z)
            paint.isFakeBoldText = false
        }
    }

    /**
     * Runs after the property declarations but before any view is built, so the colors are set
     * whenever b or c runs.
     */
    init {
        val resources = context.resources
        normalColor = f_2.d(resources, R.color.color_gray_99, null)
        selectedColor = f_2.d(resources, R.color.color_text, null)
        indicatorColor = f_2.d(resources, R.color.color_main, null)
    }
}
