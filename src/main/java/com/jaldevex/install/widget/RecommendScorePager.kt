/*
 * Shows game items four to a page in a ViewPager, with a dot indicator below that follows the
 * pager's scrolling and selection. The constructor reads the title, paddings, corner radius and
 * button text from styled attributes, then wires the pager, its adapter and the indicator.
 * ScorePagerAdapter inflates a page on demand, binds cells from position * 4 onward and caches
 * each page's PageHolder by position until the page is destroyed. setData swaps the list, rebinds
 * every cached page in place and resizes the indicator to the new page count.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jaldevex.install.data.GameItemData
import com.xiawaninstall.tool.R
import app.ui.binding.RecommendItemBinding
import app.ui.binding.RecommendPagerBinding
import app.ui.binding.ScorePageBinding
import com.bumptech.glide.Glide
import com.zhpan.indicator.option.IndicatorOptions
import app.emulator.download.RecommendWidget
import app.emulator.download.RecommendWidget.DownloadState
import app.emulator.DensityUtils
import app.emulator.ImageTargets

class RecommendScorePager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecommendWidget(context, attrs, defStyleAttr) {
    /**
     * Cells are in page order, so cell k of page p shows item p * 4 + k.
     */
    class PageHolder(val binding: ScorePageBinding) {
        val cells = arrayOf<RecommendItemBinding>(binding.item0, binding.item1, binding.item2, binding.item3)
    }
    /**
     * Lazy, but first used in init by setTitle, so the layout is inflated during construction.
     */
    private val binding: RecommendPagerBinding by lazy {
        RecommendPagerBinding.inflate(LayoutInflater.from(context), this)
    }
    private val pagerAdapter = ScorePagerAdapter()
    private var itemCornerRadius = DensityUtils.dpToPx(context, 16f).toInt()
    private var itemButtonText = R.string.install
    private var items: List<GameItemData>? = null

    init {
        val defaultTitleSize = DensityUtils.spToPx(context, 18f).toInt()
        var defaultTitlePadding = DensityUtils.spToPx(context, 15f).toInt()
        var defaultTitlePaddingBottom = 0
        // Only attributes actually set are visited through indexCount, so each missing one keeps
        // its default.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RecommendScorePager, defStyleAttr, 0)
        var title = ""
        var titleSize = defaultTitleSize
        var titlePadding = defaultTitlePadding
        var titlePaddingBottom = defaultTitlePaddingBottom
        var indexCount = ta.indexCount
        for (i in 0 until indexCount) {
            val index = ta.getIndex(i)
            when (index) {
                R.styleable.RecommendScorePager_title -> title = ta.getString(index) ?: ""
                R.styleable.RecommendScorePager_titleSize -> titleSize = ta.getDimensionPixelSize(index, defaultTitleSize)
                R.styleable.RecommendScorePager_titleHorizontalPadding -> titlePadding = ta.getDimensionPixelSize(index, titlePadding)
                R.styleable.RecommendScorePager_titleBottomPadding -> titlePaddingBottom = ta.getDimensionPixelSize(index, titlePaddingBottom)
                R.styleable.RecommendScorePager_itemCornerRadius -> itemCornerRadius = ta.getDimensionPixelSize(index, itemCornerRadius)
                R.styleable.RecommendScorePager_itemButtonText -> itemButtonText = ta.getResourceId(index, itemButtonText)
            }
        }
        // Recycled once read; no attribute is read after this.
        ta.recycle()

        setTitle(title)
        setTitleSize(titleSize.toFloat())
        setTitlePadding(titlePadding, 0, titlePadding, titlePaddingBottom)

        binding.recommendPager.also { viewPager ->
            viewPager.adapter = pagerAdapter
            viewPager.setKeepMaxHeight(true)
            // Forwards scroll offsets and selection to the indicator so its dots track the pager.
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    binding.indicatorBelow.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    binding.indicatorBelow.onPageSelected(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        }

        // The initial page count of 4 is replaced in setData by the adapter's count. Dots are r =
        // 4dp wide and tall with gaps of 4r; at density 2 that is 8px dots 32px apart.
        binding.indicatorBelow.setIndicatorOptions(IndicatorOptions().apply {
            pageSize = 4
            normalSliderColor = ResourcesCompat.getColor(resources, R.color.color_indicator_normal, null)
            checkedSliderColor = Color.WHITE
            val r = DensityUtils.dpToPx(context, 4f)
            normalSliderWidth = r
            sliderGap = 4 * r
            checkedSliderWidth = r
            sliderHeight = r
        })
    }

    override fun onDownloadStateChanged(state: DownloadState): Boolean {
        // Always false; this widget shows no download progress.
        return false
    }

    private inner class ScorePagerAdapter : PagerAdapter() {
        /**
         * Holds a PageHolder only for pages currently instantiated, since destroyItem removes the
         * entry.
         */
        val holders = SparseArray<PageHolder>()
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(holders.get(position).binding.root)
            holders.remove(position)
        }

        override fun getCount(): Int {
            // No list means no pages; otherwise (size + 3) shr 2 rounds size / 4 up: 9 items give
            // 3 pages, 8 give 2, an empty list 0.
            val items = items ?: return 0
            // four items per page
            return (items.size + 3) shr 2
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(container.context)
            // A cached holder is reattached as is; setData keeps cached pages current.
            var holder = holders.get(position)
            if (holder == null) {
                holder = PageHolder(ScorePageBinding.inflate(inflater))
                // Page 2 starts at item 8; cells past the end of the list are hidden, so a last
                // page holding one item shows one cell.
                var i = position shl 2
                for (cell in holder.cells) {
                    if (i < (items ?: emptyList()).size) {
                        bindItem(cell, i++)
                    } else {
                        cell.root.visibility = View.GONE
                    }
                }
                holders.put(position, holder)
            }

            val root = holder.binding.root
            container.addView(root)
            return root
        }

        /**
         * instantiateItem returns the page's root view itself, so identity with the view is the
         * match.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
    }

    private fun bindItem(holder: RecommendItemBinding, index: Int) {
        // Callers check index against the list size first, and items is set before any page exists
        // because getCount is 0 without it.
        val item = items!![index]
        holder.root.visibility = View.VISIBLE
        Glide.with(holder.ivRecommendItemImage)
            .load(item.icon)
            .into(ImageTargets.createTarget(holder.ivRecommendItemImage))

        holder.name.text = item.name
        // The background cycles with the index, so each cell slot keeps the same color on every
        // page, e.g. items 1 and 5 are both blue.
        holder.ivBg.setImageResource(when (index % 4) {
            0 -> R.drawable.bg_recommend_score_yellow
            1 -> R.drawable.bg_recommend_score_blue
            2 -> R.drawable.bg_recommend_score_red
            else -> R.drawable.bg_recommend_score_purple
        })
        holder.score.text = item.score
        // The listener receives the absolute list index, not the cell slot.
        holder.root.setOnClickListener { mOnItemClickListener?.invoke(item, index) }
    }

    fun setTitlePadding(left: Int, top: Int, right: Int, bottom: Int) {
        binding.title.setPadding(left, top, right, bottom)
    }

    override fun setData(list: List<GameItemData>) {
        items = list
        // PagerAdapter's default getItemPosition reports existing pages as unchanged, so this only
        // adds or removes pages; cached pages are rebound by the loop below.
        pagerAdapter.notifyDataSetChanged()
        val holders = pagerAdapter.holders
        val n = holders.size()
        for (i in 0 until n) {
            val page = holders.keyAt(i)
            val holder = holders.valueAt(i)
            // Cells on cached pages are rebound using the same position * 4 mapping that
            // instantiateItem uses. A cell that was hidden earlier is shown again when the new list
            // fills it.
            var index = page shl 2
            for (item in holder.cells) {
                if (index < (items.orEmpty()).size) {
                    bindItem(item, index++)
                } else {
                    item.root.visibility = View.GONE
                }
            }
        }
        // The indicator's page count must follow the adapter's so the dots match the pages.
        binding.indicatorBelow.setPageSize(pagerAdapter.count).notifyDataChanged()
    }

    fun setItemCornerRadius(radius: Int)
    {
        itemCornerRadius = radius
    }

    override fun setOnMoreClickListener(listener: () -> Unit) {
        binding.more.run {
            visibility = View.VISIBLE
            val span = SpannableStringBuilder(text)
            // Colors the character at index 4; text shorter than five characters makes setSpan
            // throw.
            span.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_main)), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = span
            setOnClickListener { listener() }
        }
    }

    fun setTitle(title: String) {
        binding.title.text = title
    }

    fun setTitleSize(size: Float) {
        // The size is in pixels; init passes a value already converted from sp.
        binding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
