/*
 * Lists H5 games below an optional header view that takes adapter position 0. Because of the
 * header, every game sits one position later than its index in items. getItemCount,
 * getItemViewType and onBindViewHolder all apply this offset. Rows change only through
 * appendGames, which notifies a range insert, and replaceGames, which resets the whole list.
 * setHeaderView sends no notification, so it should be called before rows are shown.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.data.H5GameSimpleData
import com.jaldevex.install.ui.home.h5game.H5DetailActivity
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import app.emulator.ImageTargets
import com.bumptech.glide.Glide

class H5GameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var headerView: View? = null
    private val items = ArrayList<H5GameSimpleData>()

    private fun openGameDetail(holder: RecyclerView.ViewHolder, data: H5GameSimpleData) {
        H5DetailActivity.start(holder.itemView.context, 0, data.id)
    }

    /**
     * With a header and 5 games this returns 6; without a header it returns 5.
     */
    override fun getItemCount(): Int = if (headerView == null) items.size else items.size + 1

    fun appendGames(datas: Array<H5GameSimpleData>) {
        // The start includes the header. With a header and 5 games, new rows begin at position 6,
        // which is the first free adapter position. An empty array inserts a range of 0.
        val startPosition = getItemCount()
        items.addAll(datas)
        notifyItemRangeInserted(startPosition, datas.size)
    }

    /**
     * Returns the backing list itself as a read-only view, so later appends and replacements show
     * through it.
     */
    fun getItems(): List<H5GameSimpleData> = items

    override fun getItemViewType(position: Int): Int {
        // Type 0 is used only for position 0 while a header is set. Every other position is a game
        // row of type 1.
        return if (position == 0 && headerView != null) 0 else 1
    }

    fun replaceGames(datas: Array<H5GameSimpleData>) {
        items.clear()
        items.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Sends no notification. Counts and offsets use the new header only after the next notify or
     * rebind.
     */
    fun setHeaderView(view: View?) {
        headerView = view
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows have nothing to bind.
        if (holder !is H5GameViewHolder) {
            return
        }
        // With a header, position 1 maps to items[0].
        val data = items[if (headerView != null) position - 1 else position]
        Glide.with(holder.cover)
            .load(data.cover)
            .into(ImageTargets.createTarget(holder.cover, R.mipmap.ic_placeholder_216))
        holder.title.text = data.title
        holder.brief.text = data.brief
        holder.itemView.setOnClickListener {
            openGameDetail(holder, data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            // Type 0 is returned only while headerView is non-null, so the assertion holds unless
            // the header is cleared after the type was chosen.
            HeaderViewHolder(headerView!!)
        } else {
            H5GameViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_h5_online_game, parent, false)
            )
        }
    }

    class H5GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val brief: TextView = view.findViewById(R.id.tv_introduction)
        val cover: CornerImageView = view.findViewById(R.id.iv_icon)
        val title: TextView = view.findViewById(R.id.tv_title)
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
