/*
 * Lists HomeData.EvaluationData entries and adds one footer row after them that holds a load-more
 * view. The footer view is created when the adapter attaches to a RecyclerView and is moved into
 * the last row's container on bind. appendEvaluations and showLoadingState change the footer's
 * visibility and mode. New pages are added to the list passed to the constructor, so that list
 * grows as pages arrive.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.emulator.download.LoadMoreView as FooterView
import com.bumptech.glide.Glide as ImageLoader
import app.ui.binding.ItemHomeRecommendEvaluationBinding
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.ui.home.NewsWebActivity
import com.xiawaninstall.tool.R

class EvaluationAdapter(private val evaluations: MutableList<HomeData.EvaluationData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Created in onAttachedToRecyclerView; binding the footer row before that would fail on the !!
     * below.
     */
    private var footerView: FooterView? = null

    class EvaluationViewHolder(val binding: ItemHomeRecommendEvaluationBinding) :
        RecyclerView.ViewHolder(binding.root)

    class FooterViewHolder(view: View) :
        RecyclerView.ViewHolder(view)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        footerView = FooterView(recyclerView.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1, the last position, gets an empty container for the shared footer; every
        // other position gets an evaluation item.
        return if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_container, parent, false)
            FooterViewHolder(view)
        } else {
            EvaluationViewHolder(
                ItemHomeRecommendEvaluationBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EvaluationViewHolder) {
            val evaluation = evaluations[position]
            val binding = holder.binding
            ImageLoader.with(binding.image).load(evaluation.image).into(binding.image)
            binding.title.text = evaluation.title
            binding.score.text = evaluation.score
            // 点击事件
            holder.itemView.setOnClickListener { onItemClick(evaluation, it) }
        } else {
            // The footer is added only to an empty container. detachFromParent first takes it out
            // of any earlier container, because a view that already has a parent cannot be added
            // to another.
            val container = holder.itemView as ViewGroup
            if (container.childCount == 0) {
                val footer = footerView!!
                detachFromParent(footer)
                container.addView(footer)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 4 evaluations, itemCount is 5, so position 4 is the footer.
        return if (position == itemCount - 1) 1 else 0
    }

    override fun getItemCount(): Int {
        return evaluations.size + 1
    }

    private fun onItemClick(data: HomeData.EvaluationData, view: View) {
        NewsWebActivity.start(view.context, data.id.toString())
    }

    /**
     * Returns the same list object the adapter mutates, so later appends show through it.
     */
    fun getEvaluations(): List<HomeData.EvaluationData> {
        return this.evaluations
    }

    fun appendEvaluations(list: List<HomeData.EvaluationData>?) {
        // A null or empty page leaves the list unchanged and switches the footer to its end state.
        if (list == null || list.isEmpty()) {
            val footer = footerView
            if (footer != null) {
                footer.visibility = View.VISIBLE
                footer.showEnd()
            }
            return
        }
        val currentSize = this.evaluations.size
        this.evaluations.addAll(list)
        // The old size is where the footer sat, so the new rows go in before it. With 10 items,
        // appending 5 inserts positions 10 to 14, and the footer moves to 15.
        notifyItemRangeInserted(currentSize, list.size)
        val footer = footerView
        if (footer != null) {
            footer.visibility = View.GONE
        }
    }

    fun showLoadingState() {
        val footer = footerView
        if (footer != null) {
            footer.visibility = View.VISIBLE
            footer.showLoading()
        }
    }

    fun detachFromParent(view: View) {
        if (view.parent != null) {
            val parent = view.parent as ViewGroup
            parent.removeView(view)
        }
    }
}
