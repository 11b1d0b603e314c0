/*
 * Shows a titled row of game items in a RecyclerView whose layout, item size and adapter depend on
 * an ItemType taken from XML attributes or set later. Init parses the styled attributes and picks
 * a PageAdapter for PAGE or an ItemAdapter otherwise. The first onLayout measures the width,
 * derives a per-item width for four items and five gaps, attaches the adapter and picks a grid,
 * vertical or horizontal layout manager. setData swaps the list, and onDownloadStateChanged
 * updates matching items and redraws visible install buttons through bindInstallButton, with both
 * adapters reading the shared items, itemWidth and itemType fields.
 */
package com.jaldevex.install.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemGameBinding
import app.ui.binding.ItemRecommendPageBinding
import app.ui.binding.RecommendLineBinding
import com.jaldevex.install.data.GameItemData
import com.xiawaninstall.tool.R
import app.emulator.download.RecommendWidget
import app.emulator.download.RecommendWidget.DownloadState
import app.emulator.download.SpaceItemDecoration
import app.emulator.ImageTargets
import app.emulator.dpToPx
import app.emulator.spToPx
import com.bumptech.glide.Glide
import app.install.ApiUrls
import com.bumptech.glide.request.target.DrawableImageViewTarget

/**
 * The item and button listeners used by the adapters are not declared here and are invoked only
 * when non-null, with the item and its position.
 */
class RecommendLine @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defAttr: Int = 0
) : RecommendWidget(context, attrs, defAttr) {
    
    /**
     * The itemType attribute is used as an index into this order, so reordering the constants
     * changes which type an XML value selects.
     */
    enum class ItemType {
        NORMAL,
        LARGE,
        MULTILINE,
        PAGE,
        SCORE,
        SCORE_LIST
    }
    
    @StringRes
    private var buttonTextRes: Int = R.string.install
    /**
     * Read only when holders are bound, so setItemCornerRadius affects rows bound after the call.
     */
    private var itemCornerRadius: Int = context.dpToPx(16f).toInt()
    /**
     * Inflated on first access, which is the first setter called from init, and attached to this
     * view as parent.
     */
    private val mBinding by lazy { RecommendLineBinding.inflate(LayoutInflater.from(context), this) }
    /**
     * Readers check isInitialized first, so both adapters report zero rows until setData is
     * called.
     */
    private lateinit var items: List<GameItemData>
    /**
     * Set only in onLayout; inside updateLayoutParams blocks the name width refers to the layout
     * params instead.
     */
    private var width = 0
    /**
     * Width of one item when four items and five spacing gaps fill the line; zero until the first
     * layout.
     */
    private var itemWidth = 0f
    /**
     * Makes onLayout set up the adapter and layout manager once; setItemType clears it so the next
     * layout redoes that setup.
     */
    private var laidOut = false
    private var itemType = ItemType.NORMAL
    private val spacing = context.dpToPx(15f)
    private var adapter: RecyclerView.Adapter<*>
    
    init {
        var title = ""
        var description = ""
        var titleSize = context.spToPx(18f).toInt()
        var titlePadding = context.spToPx(15f).toInt()
        var titleBottomPadding = 0
        var itemSpace = context.dpToPx(15f).toInt()
        context.obtainStyledAttributes(attrs, R.styleable.RecommendLine, defAttr, 0).let {
            for (att in 0 until it.indexCount) {
                when (val index = it.getIndex(att)) {
                    R.styleable.RecommendLine_title -> title = it.getString(index) ?: ""
                    R.styleable.RecommendLine_titleSize -> titleSize =
                        it.getDimensionPixelSize(index, titleSize)
                        
                    R.styleable.RecommendLine_titleHorizontalPadding -> titlePadding =
                        it.getDimensionPixelSize(index, titlePadding)
                        
                    R.styleable.RecommendLine_titleBottomPadding -> titleBottomPadding =
                        it.getDimensionPixelSize(index, titleBottomPadding)
                        
                    // The int value is taken as an ordinal, so a value outside 0..5 throws.
                    R.styleable.RecommendLine_itemType -> itemType = ItemType.values()[it.getInt(index, 0)]
                    R.styleable.RecommendLine_itemSpace -> itemSpace =
                        it.getDimensionPixelSize(index, itemSpace)
                        
                    R.styleable.RecommendLine_description -> description = it.getString(index) ?: ""
                    R.styleable.RecommendLine_itemCornerRadius -> itemCornerRadius =
                        it.getDimensionPixelSize(index, itemCornerRadius)
                        
                    R.styleable.RecommendLine_itemButtonText -> buttonTextRes =
                        it.getResourceId(index, buttonTextRes)
                }
            }
            // Recycled only after every attribute has been read.
            it.recycle()
        }
        // Chosen here from the parsed type, but attached to the RecyclerView only in onLayout.
        adapter = when (itemType) {
            ItemType.PAGE -> PageAdapter()
            else -> ItemAdapter()
        }
        setTitle(title)
        setTitleSize(titleSize.toFloat())
        setTitlePadding(titlePadding, 0, titlePadding, titleBottomPadding)
        // Runs after parsing because the decoration added depends on itemType.
        setItemSpace(itemSpace)
        setDescription(description)
    }
    
    private fun setupGridLayoutManager(recycler: RecyclerView) {
        // Four columns, matching the four items that itemWidth is sized for.
        recycler.layoutManager = GridLayoutManager(recycler.context, 4, RecyclerView.VERTICAL, false)
        // side margins derived from the item width and spacing
        val padding = ((spacing * 8 + itemWidth * 4 - width) / 6)
        recycler.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            rightMargin = padding.toInt()
            leftMargin = padding.toInt()
        }
    }
    
    /**
     * Returns false when hidden or without data, otherwise true only if at least one on-screen
     * install view was redrawn.
     */
    override fun onDownloadStateChanged(state: DownloadState): Boolean {
        if (isVisible.not() || ::items.isInitialized.not()) {
            return false
        }
        var changed = false
        for (i in items.indices) {
            if (state.url == items[i].downloadUrl) {
                // A negative progress leaves the stored value, so a status-only update keeps the
                // last progress.
                if (state.progress >= 0) {
                    items[i].progress = state.progress
                }
                // Maps the state code to the item code as 0 to 1, 1 to 2, 2 to 0, 3 to 3 and
                // anything else to 0; for example state 0 becomes item status 1, which
                // bindInstallButton shows as a percentage.
                items[i].status = when (state.status) {
                    0 -> 1
                    1 -> 2
                    2 -> 0
                    3 -> 3
                    else -> 0
                }
                // Only rows that currently have a holder are redrawn. Off-screen rows pick up the
                // new status when they are bound again. A PAGE line shows item i in slot i % 4 of
                // page i / 4.
                val page = itemType == ItemType.PAGE
                // For i = 9 in a PAGE line, holder 2 is looked up and its slot 1 redrawn; a null
                // holder means the row is off screen.
                mBinding.recommend.findViewHolderForAdapterPosition(if (page) i shr 2 else i)?.let {
                    val row = if (it is PageViewHolder) it.itemViews[i and 3].root else it.itemView
                    // PAGE slots use tv_download and other rows tv_recommend_item_install; a row
                    // lacking that view does not count as a change.
                    if (bindInstallButton(row, if (page) R.id.tv_download else R.id.tv_recommend_item_install, items[i]) != null) {
                        changed = true
                    }
                }
            }
        }
        return changed
    }
    
    /**
     * Returns null when the row has no install view, and Unit after the text is set.
     */
    fun bindInstallButton(row: View, id: Int, data: GameItemData): Unit? {
        val view = row.findViewById<DownloadProgressTextView>(id)
        view ?: return null
        // An empty or null download URL shows a fixed label and never touches the progress.
        if (TextUtils.isEmpty(data.downloadUrl)) {
            view.text = "预约"
        } else {
            // Progress is stored as a fraction, so 0.42 becomes 42, used both for the bar and the
            // percentage label.
            val progress = (data.progress * 100).toInt()
            view.setProgress(progress)
            // Status 1 and any unlisted code fall to the percentage, such as "42%".
            view.text = when (data.status) {
                0 -> "下载"
                2 -> "继续"
                3,4 -> "安装"
                5 -> "已安装"
                else -> "${progress}%"
            }
        }
        return Unit
    }
    
    fun setTitlePadding(l: Int, t: Int, r: Int, b: Int) {
        mBinding.title.setPadding(l, t, r, b)
    }
    
    /**
     * The layout managers are created inside onLayout, but only on the pass where laidOut is
     * false.
     */
    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (laidOut.not()) {
            val recycler = mBinding.recommend
            width = (right - left)
            // With width 1080 and spacing 45: (1080 - 225) / 4 = 213.75.
            itemWidth = (width - spacing * 5) / 4f
            recycler.adapter = adapter
            when (itemType) {
                ItemType.MULTILINE -> setupGridLayoutManager(recycler)
                // SCORE_LIST scrolls vertically, MULTILINE uses the grid, and every other type
                // scrolls horizontally.
                ItemType.SCORE_LIST->recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false)
                else -> recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.HORIZONTAL, false)
            }
            laidOut = true
        }
    }
    
    /**
     * Keeps the caller's list, so onDownloadStateChanged writes progress and status into these
     * same objects; every row is rebound.
     */
    override fun setData(list: List<GameItemData>) {
        items = list
        adapter.notifyDataSetChanged()
    }
    
    fun setDescription(s: String) {
        // An empty string leaves the description view as it was, so this cannot hide it again.
        if (s.isEmpty()) return
        mBinding.description.apply {
            text = s
            isVisible = true
        }
    }
    
    fun setItemCornerRadius(radius: Int) {
        itemCornerRadius = radius
    }
    
    /**
     * The decoration added depends on the current itemType and setItemType does not call this, so
     * call it again after a type change if spacing should follow.
     */
    fun setItemSpace(space: Int) {
        mBinding.recommend.apply {
            repeat(itemDecorationCount) { removeItemDecorationAt(it) }
            when (itemType) {
                // MULTILINE gets no decoration; its spacing comes from the grid margins.
                ItemType.MULTILINE -> {}
                ItemType.SCORE_LIST -> {
                    addItemDecoration(SpaceItemDecoration(space))
                }
                else -> {
                    // The third argument tells the decoration whether the title has left padding.
                    addItemDecoration(SpaceItemDecoration(space, 1, mBinding.title.paddingLeft != 0))
                }
            }
        }
    }
    
    fun setItemType(type: ItemType) {
        // The same type is a no-op, keeping the current adapter and its holders.
        if (type == itemType) return
        itemType = type
        // Every switch gets a new adapter, so no holder keeps the old type's layout, and the next
        // layout sets up the layout manager for the new type.
        laidOut = false
        if (type == ItemType.PAGE) {
            adapter = PageAdapter()
            mBinding.recommend.adapter = adapter
        } else {
            adapter = ItemAdapter()
            mBinding.recommend.adapter = adapter
            if (type == ItemType.MULTILINE) {
                // apply returns the RecyclerView itself, with its decorations cleared before the
                // grid is set up.
                val recycler = mBinding.recommend.apply {
                    repeat(itemDecorationCount) { removeItemDecorationAt(it) }
                }
                // Uses the current width and itemWidth, which are zero before the first layout;
                // the next onLayout runs this again since laidOut is false.
                setupGridLayoutManager(recycler)
            }
        }
    }
    
    /**
     * Colors the character at index 4 of the existing text, which therefore needs at least five
     * characters or setSpan throws; any earlier listener is replaced.
     */
    override fun setOnMoreClickListener(listener: () -> Unit) {
        mBinding.more.apply {
            isVisible = true
            text = SpannableStringBuilder(text).also {
                it.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.color_main)),
                    4,
                    5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            setOnClickListener { listener() }
        }
    }
    
    fun setTitle(title: String) {
        mBinding.title.text = title
    }
    
    fun setTitleSize(size: Float) {
        // The size is in raw pixels, matching the pixel value computed in init.
        mBinding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
    
    /**
     * The layout is chosen per holder from itemType at creation, which is why setItemType builds a
     * fresh adapter.
     */
    inner class ItemAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    when (itemType) {
                        ItemType.LARGE -> R.layout.item_recommend_large
                        ItemType.MULTILINE -> R.layout.item_recommend_normal_multiline
                        ItemType.SCORE -> R.layout.item_recommend_score
                        ItemType.SCORE_LIST-> R.layout.item_recommend_score_list
                        ItemType.PAGE -> R.layout.item_recommend_page
                        else -> R.layout.item_recommend_normal
                    }, parent, false
                )
            )
        }
        
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.image.setCorners(itemCornerRadius)
            Glide.with(holder.itemView.context).load(items[position].icon).into(ItemImageTarget(holder.image))
            holder.nameView.text = items[position].name
            // The install view is optional; both listeners capture the position at bind time.
            holder.installView?.setOnClickListener { mOnItemButtonListener?.invoke(items[position], position) }
            holder.itemView.setOnClickListener { mOnItemClickListener?.invoke(items[position], position) }
            if(itemType == ItemType.SCORE) {
                holder.itemView.findViewById<TextView>(R.id.tv_recommend_item_score).text=items[position].score
                val backgroundView = holder.itemView.findViewById<ImageView>(R.id.iv_bg)
                // Backgrounds cycle every four rows, so position 5 gets the blue one.
                when(position % 4) {
                    0 -> { backgroundView.setImageResource(R.drawable.bg_recommend_score_yellow) }
                    1 -> { backgroundView.setImageResource(R.drawable.bg_recommend_score_blue) }
                    2 -> { backgroundView.setImageResource(R.drawable.bg_recommend_score_red) }
                    else -> { backgroundView.setImageResource(R.drawable.bg_recommend_score_purple) }
                }
                val half = holder.itemView.findViewById<CornerImageView>(R.id.iv_bg_half)
                // The half background's radius is 2dp larger than the item corner radius.
                val cornerRadius=itemCornerRadius + context.dpToPx(2f)
                half.setCornerRadii(0F,0F,cornerRadius,cornerRadius)
            }  else if(itemType == ItemType.SCORE_LIST) {
                val tvTypeAndSize = holder.itemView.findViewById<TextView>(R.id.tv_type_and_size)
                val type = items[position].type
                val size = ApiUrls.formatSize(items[position].size)
                // Type and formatted size share one line, separated by " | ".
                tvTypeAndSize.text="$type | $size"
                val tvScore = holder.itemView.findViewById<TextView>(R.id.tv_score)
                tvScore.text = items[position].score
            }
            // Runs for every type; rows without the install view are skipped by the null return.
            bindInstallButton(holder.itemView, R.id.tv_recommend_item_install, items[position])
        }
        
        override fun getItemCount(): Int {
            return if (::items.isInitialized.not()) 0 else items.size
        }
    
        /**
         * LARGE keeps the placeholder as background so the loaded image draws over it; other types
         * put it in the image itself.
         */
        private inner class ItemImageTarget(view: CornerImageView) : DrawableImageViewTarget(view) {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                if (itemType == ItemType.LARGE) {
                    view.setBackgroundResource(R.mipmap.ic_placeholder)
                } else {
                    view.setImageResource(R.mipmap.ic_placeholder)
                }
            }
            
            override fun onLoadStarted(placeholder: Drawable?) {
                super.onLoadStarted(placeholder)
                if (itemType == ItemType.LARGE) {
                    view.setBackgroundResource(R.mipmap.ic_placeholder)
                } else {
                    view.setImageResource(R.mipmap.ic_placeholder)
                }
            }
            
            override fun onLoadCleared(placeholder: Drawable?) {
                super.onLoadCleared(placeholder)
                // Clearing removes the background placeholder that LARGE rows set.
                view.background = null
            }
        }
    }
    
    /**
     * Sizes use itemWidth as it is when the holder is created.
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: CornerImageView = itemView.findViewById(R.id.iv_recommend_item_image)
        val nameView: TextView = itemView.findViewById(R.id.tv_recommend_item_name)
        val installView: TextView? = itemView.findViewById(R.id.tv_recommend_item_install)
        
        init {
            val w = when (itemType) {
                // NORMAL and SCORE shrink to 93 percent, e.g. 213.75 becomes 198.
                ItemType.NORMAL, ItemType.SCORE -> (itemWidth * 0.93).toInt()
                else -> itemWidth.toInt()
            }
            if (itemType == ItemType.SCORE){
                // SCORE resizes only the whole item; SCORE_LIST keeps the layout's own sizes.
                itemView.updateLayoutParams { width = w }
            } else if (itemType != ItemType.SCORE_LIST) {
                image.updateLayoutParams {
                    width = w
                    height = w
                }
                nameView.updateLayoutParams { width = w }
                installView?.apply {
                    // The button text is set once per holder from buttonTextRes.
                    setText(buttonTextRes)
                    updateLayoutParams { width = w }
                }
            }
        }
    }
    
    /**
     * Each page holder shows up to four consecutive items.
     */
    inner class PageAdapter : RecyclerView.Adapter<PageViewHolder>() {
        /**
         * Read at each bind, since an adapter built in init exists before the first layout sets
         * itemWidth.
         */
        private val itemSize get() = itemWidth * 2 / 3
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            return PageViewHolder(ItemRecommendPageBinding.inflate(LayoutInflater.from(parent.context))).apply {
                // The page's minimum width is 88 percent of the line, e.g. 1080 gives 950.
                binding.root.minimumWidth = (width * 0.88).toInt()
            }
        }
        
        // four items per page
        override fun getItemCount(): Int {
            // For 10 items, (10 + 3) shr 2 gives 3 pages.
            return if (::items.isInitialized.not()) 0 else (items.size + 3) shr 2
        }
        
        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            // Page p starts at item 4p; with 10 items, page 2 binds items 8 and 9 and hides the
            // last two slots.
            var index = position shl 2
            holder.itemViews.forEach {
                if (index < items.size) {
                    bindItem(it, index++)
                } else {
                    it.root.isGone = true
                }
            }
        }
        
        private fun bindItem(binding: ItemGameBinding, position: Int) {
            val data = items[position]
            // Icons load through ImageTargets, not the ItemImageTarget used by ItemAdapter.
            Glide.with(binding.icon).load(data.icon).into(ImageTargets.createTarget(binding.icon))
            binding.apply {
                // Reshown explicitly because a reused holder may have hidden this slot for a
                // shorter page.
                root.isGone = false
                name.text = data.name
                download.setOnClickListener { mOnItemButtonListener?.invoke(data, position) }
                root.setOnClickListener { mOnItemClickListener?.invoke(data, position) }
                // itemSize follows itemWidth: 213.75 * 2 / 3 = 142.5, so icons become 142 px
                // square.
                binding.icon.updateLayoutParams {
                    width = itemSize.toInt()
                    height = itemSize.toInt()
                }
            }
        }
    }
    
    class PageViewHolder(val binding: ItemRecommendPageBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Slot order must match the i and 3 index used in onDownloadStateChanged.
         */
        val itemViews = arrayOf(binding.firstItem, binding.secondItem, binding.thirdItem, binding.fourthItem)
    }
}
