/*
 * Shows collected games in a RecyclerView, where each row can be dragged left to reveal a delete
 * action. onCreateViewHolder inflates rows and computes shared sizes once, and onBindViewHolder
 * fills in text, cover and tag chips and installs the click and touch listeners. During a drag the
 * touch listener moves the row's body by hand. On release it snaps the body open or closed and
 * arms the delete click only while the row is open.
 */
package app.adapter

import android.graphics.PointF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.emulator.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import kotlin.math.abs
import kotlin.math.max

class CollectionAdapter : RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder>() {
    private val items: MutableList<GameCollectItemData> = ArrayList<GameCollectItemData>()
    /**
     * These sizes stay 0 until the first onCreateViewHolder, which treats tagPadding == 0 as not
     * yet computed.
     */
    private var tagPadding: Int = 0
    private var tagMarginEnd: Int = 0
    private var cornerRadius: Int = 0

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        Glide.with(holder.icon).load(items.get(position).cover).apply(requestOptions).into(holder.icon)
        holder.icon.setCorners(cornerRadius)
        holder.nameView.setText(items.get(position).title)
        holder.typeView.setText(items.get(position).type)
        // The delete-mode flag is read at bind time, so rows already on screen keep their size
        // text until they are rebound.
        holder.sizeView.setText(if (deleteMode) "" else items.get(position).size)
        // Rows are recycled, so chips from the last bind are removed before new ones are added.
        holder.tagsLayout.removeAllViews()
        val tags = items.get(position).tags
        if (tags != null) {
            // Each comma-separated piece becomes a chip, empty pieces included: tags "a,,b" yields
            // three chips, and the middle one is blank.
            for (tag in tags.split(',')) {
                val tagLayout = holder.tagsLayout
                val view = TextView(holder.itemView.context)
                view.setLayoutParams(
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                view.setPadding(tagPadding, 0, tagPadding, 0)
                // The cast holds because LinearLayout.LayoutParams extends MarginLayoutParams, and
                // the view keeps this same params object when it is added.
                val layoutParams: ViewGroup.MarginLayoutParams =
                    view.getLayoutParams() as ViewGroup.MarginLayoutParams
                layoutParams.setMarginEnd(tagMarginEnd)
                view.setText(tag)
                view.setTextSize(10f)
                view.setTextColor(view.getContext().getResources().getColor(R.color.gray))
                view.setBackgroundResource(R.drawable.btn_tag_bg)
                tagLayout.addView(view)
            }
        }

        holder.itemView.setOnClickListener(
            View.OnClickListener { v: View? ->
                if (itemClickListener != null) {
                    itemClickListener!!.invoke(items.get(position), position)
                }
            })

        // Swiping the row left past the threshold reveals the delete action.
        var touchSlop = 0f
        // These locals are recreated on every bind and captured by the listener, so drag state
        // never carries over to a recycled row.
        var swipeThreshold = 0f
        var top = 0
        var bottom = 0
        var down: PointF? = null
        var move: PointF? = null
        holder.itemView.setOnTouchListener { v: View, event: MotionEvent ->
            when (event.getAction()) {
                MotionEvent.ACTION_DOWN -> {
                    // Each press recomputes the 10 dp tap/drag slop and the 30 dp open threshold.
                    // It also saves top and bottom so that the snap on release keeps the body's
                    // vertical place.
                    touchSlop = DensityUtils.dp2px(v.getContext(), 10f)
                    swipeThreshold = DensityUtils.dp2px(v.getContext(), 30f)
                    top = holder.bodyLayout.getTop()
                    bottom = holder.bodyLayout.getBottom()
                    down = PointF(event.x, event.y)
                    move = PointF(down!!.x, down!!.y)
                }

                MotionEvent.ACTION_MOVE -> {
                    if (abs(event.x - down!!.x) > touchSlop) {
                        // While the row is being dragged, the RecyclerView may not steal the
                        // gesture and the enclosing SwipeRefreshLayout is disabled; the cast
                        // requires the RecyclerView's parent to be a SwipeRefreshLayout.
                        holder.itemView.getParent().requestDisallowInterceptTouchEvent(true)
                        ((holder.itemView.getParent().getParent()) as SwipeRefreshLayout).setEnabled(
                            false
                        )
                        // The shift is the distance since the previous move, because move is
                        // updated on every event, under the slop too. With a 30 px slop and a
                        // press at x=100, a move to 120 shifts nothing, and a following move to
                        // 135 shifts the body 15 px.
                        offsetContent(holder, (event.x - move!!.x).toInt())
                    }

                    move!!.set(event.x, event.y)
                }

                MotionEvent.ACTION_UP -> {
                    val offsetX = event.x - down!!.x
                    val offsetY = event.y - down!!.y
                    val threshold = swipeThreshold
                    // Releasing more than the threshold left of the press opens the row. With a 90
                    // px threshold and no right padding, the body spans -180 to width - 180, which
                    // uncovers the delete view.
                    if (offsetX < -threshold) {
                        layoutContent(
                            holder,
                            (-threshold * 2 - holder.itemView.getPaddingRight()).toInt(),
                            top,
                            bottom
                        )
                        // The delete click is armed only while the row is open; the closed branch
                        // clears it.
                        holder.deleteLayout.setOnClickListener(
                            View.OnClickListener { v1: View? ->
                                if (deleteClickListener != null) {
                                    deleteClickListener!!.invoke(items.get(position), position)
                                }
                            })
                    } else {
                        layoutContent(
                            holder,
                            holder.itemView.getPaddingLeft() + 0,
                            top,
                            bottom
                        )
                        holder.deleteLayout.setOnClickListener(null)
                    }

                    // A release within the slop on both axes is a tap. It has to be fired by hand
                    // because the listener returns true and consumes every event, so the row's
                    // click listener would never run otherwise.
                    if (max(abs(offsetX), abs(offsetY)) < touchSlop) {
                        v.performClick()
                    }

                    // The drag-time changes are undone on every release, even when no drag
                    // happened.
                    holder.itemView.getParent().requestDisallowInterceptTouchEvent(false)
                    ((holder.itemView.getParent().getParent()) as SwipeRefreshLayout).setEnabled(
                        true
                    )
                }

                else -> {}
            }
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
        if (tagPadding == 0) {
            tagPadding = DensityUtils.dp2px(parent.getContext(), 4f).toInt()
            tagMarginEnd = DensityUtils.dp2px(parent.getContext(), 8f).toInt()
            cornerRadius = DensityUtils.dp2px(parent.getContext(), 10f).toInt()
        }

        return CollectionViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_my_collection,
                parent,
                false
            )
        )
    }

    /**
     * Copies the given elements into the adapter's own list, then redraws every row.
     */
    fun setItems(list: List<GameCollectItemData>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    var itemClickListener: Function2<GameCollectItemData, Int, Unit>? = null

    var deleteClickListener: Function2<GameCollectItemData, Int, Unit>? = null

    class CollectionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val icon: CornerImageView = itemView.findViewById<CornerImageView>(R.id.iv_game_icon)
        val infoLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_game_info)
        val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_game_name)
        val typeView: TextView = itemView.findViewById<TextView>(R.id.tv_game_type)
        val sizeView: TextView = itemView.findViewById<TextView>(R.id.tv_game_size)
        val tagsLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_tags)
        val bodyLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rl_body)
        val deleteLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_delete)
    }

    private val requestOptions: RequestOptions =
        RequestOptions().placeholder(R.mipmap.ic_placeholder_216).error(R.mipmap.ic_placeholder_216)

    private var deleteMode = false

    fun enableDeleteMode() {
        deleteMode = true
    }

    /**
     * Shifts the body by offsetX from its current place, once for each drag step.
     */
    private fun offsetContent(holder: CollectionViewHolder, offsetX: Int) {
        holder.bodyLayout.layout(
            holder.bodyLayout.getLeft() + offsetX,
            holder.bodyLayout.getTop(),
            holder.bodyLayout.getRight() + offsetX,
            holder.bodyLayout.getBottom()
        )
    }

    /**
     * Places the body at the absolute left edge offsetX, one item-width wide, between the saved
     * top and bottom.
     */
    private fun layoutContent(
        holder: CollectionViewHolder,
        offsetX: Int,
        top: Int,
        bottom: Int
    ) {
        holder.bodyLayout.layout(
            offsetX,
            top,
            holder.itemView.getWidth() + offsetX,
            bottom
        )
    }
}
