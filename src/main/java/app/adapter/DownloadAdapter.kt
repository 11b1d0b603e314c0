/*
 * Keeps its own copy of the download list, which only setItems replaces. onBindViewHolder sets a
 * row's fixed parts (name, icon, click handlers), and bind fills the parts that change.
 * refreshItem reruns only bind on a visible holder, so progress updates do not reload the icon.
 * Callers find a row with indexOfUrl and pass its holder to refreshItem.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.install.ApiUrls
import com.bumptech.glide.Glide
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.view.SwipeMenuLayout
import com.xiawaninstall.tool.R
import recycler.ItemActionListener

/**
 * The download manager's rows: name, icon, progress and a state button by downtype. A tap on the
 * row is action 0, the swipe menu's delete action 1.
 */
class DownloadAdapter(private val activity: Activity) : RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder>() {

    private val items = ArrayList<downloaddata>()
    private var onItemActionListener: ItemActionListener<downloaddata, DownloadViewHolder>? = null

    /**
     * Returns the adapter's backing list itself, not a copy, so it reflects every later setItems.
     */
    fun getItems(): List<downloaddata> = items

    /**
     * Copies list into items, so later changes to the caller's list do not show until the next
     * setItems.
     */
    fun setItems(list: List<downloaddata>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns -1 when no row has this URL, and the first match when several do.
     */
    fun indexOfUrl(url: String?): Int = items.indexOfFirst { it.downurl == url }

    fun setOnItemActionListener(listener: ItemActionListener<downloaddata, DownloadViewHolder>?) {
        onItemActionListener = listener
    }

    /** Shows item's current state in its row; a row that is not on screen (null) binds when it shows. */
    fun refreshItem(item: downloaddata, holder: DownloadViewHolder?) {
        holder?.let { bind(it, item) }
    }

    override fun getItemId(position: Int): Long = items[position].downurl.hashCode().toLong()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder =
        DownloadViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_download_task, parent, false))

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        val item = items[position]
        holder.menuLayout.setSwipeEnable(true)
        holder.nameView.text = item.name
        // A bitmap already held by the item wins; otherwise Glide loads img, showing the
        // placeholder until it arrives.
        if (item.bmpimg != null) {
            holder.iconView.setImageBitmap(item.bmpimg)
        } else {
            Glide.with(holder.iconView).load(item.img).placeholder(R.mipmap.ic_placeholder).into(holder.iconView)
        }
        bind(holder, item)
        // bindingAdapterPosition is read at click time, so it follows moves since binding; it is
        // NO_POSITION (-1) while the row is being removed.
        holder.bodyView.setOnClickListener { onItemActionListener?.onItemAction(holder.bindingAdapterPosition, item, 0, holder) }
        holder.deleteView.setOnClickListener {
            holder.menuLayout.closeMenu()
            onItemActionListener?.onItemAction(holder.bindingAdapterPosition, item, 1, holder)
        }
    }

    private fun bind(holder: DownloadViewHolder, item: downloaddata) {
        // fdownprogress is a fraction; toInt truncates, so 0.457 gives 45.
        val percent = (item.fdownprogress * 100).toInt()
        holder.progressBar.progress = percent
        holder.progressView.text = activity.getString(R.string.download_progress, percent)
        // For example, lsize 1572864 of realFileLength 3145728 shows "1.50MB / 3.00MB". Without a
        // known length, the item's filesize text is shown.
        holder.sizeView.text = if (item.realFileLength > 0) {
            ApiUrls.formatSize(item.lsize.toDouble()) + " / " + ApiUrls.formatSize(item.realFileLength.toDouble())
        } else {
            item.filesize
        }
        holder.stateView.setText(
            when (item.downtype) {
                0, 1 -> R.string.download_state_pause
                2 -> R.string.download_state_resume
                // A finished download offers "open" for emulator sources and "install" for
                // everything else.
                3 -> if (item.sources == downloaddata.Sources.EMULATOR) R.string.download_state_open else R.string.download_state_install
                4 -> R.string.download_state_installing
                else -> R.string.download_state_installed
            }
        )
    }

    class DownloadViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The row's root layout must be a SwipeMenuLayout, or this cast throws ClassCastException.
         */
        val menuLayout: SwipeMenuLayout = view as SwipeMenuLayout
        val bodyView: View = view.findViewById(R.id.rl_body)
        val iconView: ImageView = view.findViewById(R.id.iv_icon)
        val nameView: TextView = view.findViewById(R.id.tv_name)
        val progressBar: ProgressBar = view.findViewById(R.id.pb_progress)
        val sizeView: TextView = view.findViewById(R.id.tv_size)
        val progressView: TextView = view.findViewById(R.id.tv_progress)
        val stateView: TextView = view.findViewById(R.id.tv_state)
        val deleteView: TextView = view.findViewById(R.id.tv_delete)
    }
}
