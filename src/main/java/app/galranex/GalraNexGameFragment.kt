/*
 * Shows a paged list of games fetched from H5GameRepository, with pull-to-refresh, load-more and a
 * classification filter picked in FilterPopup. The first page is loaded during initialization
 * through initializeSuspend. onLateInit then wires the list only if that load produced games, and
 * otherwise shows the init error. Later loads go through loadData, which keeps one job at a time
 * and runs the fetch on the IO dispatcher. loadDataBlock applies each result inside scope.launch,
 * replacing the list on page 1 or appending on later pages. The games list, classifications map
 * and keyword are shared between the loader, the adapter and the popup.
 */
package app.galranex

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.emulator.DensityUtils
import app.emulator.ImageTargets
import app.emulator.ToastUtils
import app.emulator.download.SpaceItemDecoration
import com.bumptech.glide.Glide
import app.install.InstallActions
import app.ui.base.LateInitFragment
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.H5GameSimpleData
import com.jaldevex.install.ui.home.h5game.H5DetailActivity
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GalraNexGameFragment : LateInitFragment() {
    private var loadJob: Job? = null
    /**
     * Kept so that the next open can check whether this popup is still sliding out.
     */
    private var filterPopup: FilterPopup? = null

    fun showFilterPopup(view: View, filterView: View) {
        // Opening is refused while the previous popup is animating closed; otherwise a new popup
        // is built on every call from the current classifications and keyword.
        if (filterPopup?.isDismissing == true) return

        val popup = FilterPopup(view, requireView().findViewById(R.id.iv_mask), classifications, keyword)
        // A chosen tag becomes the filter for later refresh and load-more calls, marks the filter
        // view as active when non-empty, and reloads from page 1; an empty string clears the
        // filter.
        popup.onSelected = { s: String ->
            keyword = s
            filterView.isSelected = s.isNotEmpty()
            loadData(1, s)
        }
        popup.show()
        filterPopup = popup
    }

    /**
     * Filled only from page-1 responses with putAll, so keys gathered earlier stay even when a
     * later response lacks them.
     */
    private val classifications = hashMapOf<String, String>()
    private val games = arrayListOf<H5GameSimpleData>()
    private val adapter = GameAdapter()
    private var keyword = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_h5_small_game, container, false)
    }

    override fun onLateInit() {
        // An empty list here means the initial page-1 load failed or returned no games, so the
        // list listeners are never attached.
        if (games.isEmpty()) {
            showInitError()
        } else {
            requireView().findViewById<XRecyclerView>(R.id.rv_h5_small)
                .also {
                    it.setAdapter(adapter)
                    it.verticalLayoutManager(it.context)
                    it.addItemDecoration(SpaceItemDecoration(DensityUtils.dpToPx(it.context, 12f).toInt(), 0, true, false))
                    it.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
                        override fun onLoadMore(page: Int) {
                            loadData(page, keyword)
                        }

                        override fun onRefresh() {
                            // Pull-to-refresh and load-more both keep the current filter keyword.
                            loadData(1, keyword)
                        }
                    })
                    it.useDefLoadMoreView()
                }
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body)
                .setOnRefreshListener { refreshData() }
        }
    }

    override suspend fun initializeSuspend() {
        // Loads with an empty keyword; the fetch runs on the thread of initializeSuspend itself,
        // not on the IO dispatcher that loadData uses.
        loadDataBlock(1)
    }

    override fun onContentReady() {
        // Do nothing
    }

    override fun onInitFinished() {
        InstallActions.report("浏览", "在线玩", "小游戏")
    }

    private fun loadData(page: Int, keyword: String = "") {
        loadJob?.also {
            // A page-1 request cancels an unfinished load and takes its place, while a later page
            // asked for during any active load is dropped. For example, refreshing while page 3
            // loads restarts at page 1, but asking for page 2 while page 1 loads does nothing.
            if (it.isActive) if (page == 1) it.cancel() else return
        }
        loadJob = scope.launch(Dispatchers.IO) {
            loadDataBlock(page, keyword)
        }
    }

    private fun refreshData() {
        requireView().findViewById<XRecyclerView>(R.id.rv_h5_small).refreshData()
    }


    private fun loadDataBlock(page: Int, keyword: String = "") {
        // The fetch blocks the calling thread; only the handling of its result is launched on
        // scope, so list and view changes happen there and not on the fetch thread.
        val resp = H5GameRepository.fetchH5Page(1, page, keyword)
        scope.launch {
            // An empty first page counts as failure, so a filter with no results keeps the
            // previous games on screen.
            if (resp.status && resp.data?.list?.isNotEmpty() == true) {
                if (page == 1) {
                    resp.data?.classifications?.also { classifications.putAll(it) }
                    games.clear()
                    games.addAll(resp.data!!.list!!)
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<XRecyclerView>(R.id.rv_h5_small)
                        .also {
                            // Paging restarts at page 1 and the list jumps to the top, because the
                            // whole list was just replaced.
                            it.setPage(1, 999)
                            it.scrollToPosition(0)
                        }
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body).isRefreshing = false
                } else {
                    // Only the new rows are announced, starting at the old end; e.g. 20 games plus
                    // 10 new ones inserts positions 20 to 29.
                    val oldSize = games.size
                    games.addAll(resp.data!!.list!!)
                    adapter.notifyItemRangeInserted(oldSize, resp.data?.list!!.size)
                    requireView().findViewById<XRecyclerView>(R.id.rv_h5_small)!!.setPage(page, 999)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body)!!.isRefreshing = false
                }
            } else if (resp.status && page > 1) {
                // A later page with no games is the end of the list: paging stops at the page
                // before, and only a message the server sent is shown.
                requireView().findViewById<XRecyclerView>(R.id.rv_h5_small).setPage(page - 1, page - 1)
                if (!resp.msg.isNullOrEmpty()) ToastUtils.makeText(resp.msg, Toast.LENGTH_LONG).show()
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body).isRefreshing = false
            } else {
                if (resp.msg.isNullOrEmpty()) {
                    // Paging is set back one page, e.g. a failed page 3 sets page 2 and a failed
                    // page 1 sets 0; with no server message, a fixed text is shown instead.
                    requireView().findViewById<XRecyclerView>(R.id.rv_h5_small)!!.setPage(page - 1, 999)
                    ToastUtils.makeText("网络连接错误", Toast.LENGTH_LONG).show()
                    adapter.notifyDataSetChanged()
                } else {
                    requireView().findViewById<XRecyclerView>(R.id.rv_h5_small)!!.setPage(page - 1, 999)
                    ToastUtils.makeText(resp.msg, Toast.LENGTH_LONG).show()
                    adapter.notifyDataSetChanged()
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body)!!.isRefreshing = false
            }
        }
    }

    inner class GameAdapter : RecyclerView.Adapter<GameViewHolder>() {

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            // The click handler keeps this bind-time position, and openDetail looks the game up
            // again with it.
            val item = games[position]
            Glide.with(holder.coverView)
                .load(item.cover)
                .into(ImageTargets.createTarget(holder.coverView, 0, maxSize = Float.MAX_VALUE))
            holder.titleView.text = item.title
            holder.popularityView.text = "人气" + item.hits
            holder.itemView.setOnClickListener {
                openDetail(holder, this@GalraNexGameFragment, position, it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
            return GameViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_h5_small_game, parent, false))
        }

        override fun getItemCount() = games.size

        private fun openDetail(holder: GameViewHolder, fragment: GalraNexGameFragment, position: Int, view: View) {
            // Opens the detail screen with the id of the game at the bound position, passing 1 as
            // the second argument.
            H5DetailActivity.start(holder.itemView.context, 1, fragment.games[position].id)
        }
    }

    class GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder and reused on every rebind.
         */
        val coverView: CornerImageView = itemView.findViewById<CornerImageView>(R.id.iv_image)
        val titleView: TextView = itemView.findViewById<TextView>(R.id.tv_title)
        val popularityView: TextView = itemView.findViewById<TextView>(R.id.tv_popularity)
    }
}
