package com.jaldevex.install.ui.install

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.adapter.GameListAdapter2
import app.detail.comment.InstallerApi
import app.download2.DownloadManager
import app.install.ApiUrls
import app.install.HttpClient2
import app.ui.base.ScopedActivity
import cn.droidlover.xrecyclerview.XRecyclerView
import com.google.gson.Gson
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.GameCategoryItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import recycler.ItemActionListener
import java.net.URLEncoder

/**
 * Searches the installer API for games by text. Extras: "search", the text to search at once, and
 * "channel", passed on to the detail page a row opens. A row's button downloads the game.
 */
class GameSearchActivity : ScopedActivity() {

    /**
     * Kept in step with the adapter's rows, so a row position indexes the same game here.
     */
    private val games = ArrayList<GameCategoryItemData>()
    private lateinit var adapter: GameListAdapter2
    private lateinit var list: XRecyclerView
    /**
     * The trimmed text last searched. Refresh and load-more reuse it even after the box has been
     * edited.
     */
    private var keyword = ""
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_search)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val etSearch = findViewById<EditText>(R.id.et_search)
        findViewById<TextView>(R.id.tv_search).setOnClickListener { search(etSearch.text.toString()) }
        // Returning true only for the search action leaves other IME actions to their default
        // handling.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(etSearch.text.toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }

        adapter = GameListAdapter2(this)
        adapter.setItemActionListener(object : ItemActionListener<GameListAdapter2.GameItem, GameListAdapter2.GameViewHolder> {
            override fun onItemAction(
                position: Int,
                data: GameListAdapter2.GameItem,
                actionId: Int,
                viewHolder: GameListAdapter2.GameViewHolder
            ) {
                when (actionId) {
                    0 -> download(games[position])
                    2 -> DetailPageActivity.start(
                        this@GameSearchActivity, games[position].toGameItemData(), intent.getStringExtra("channel")
                    )
                }
            }
        })
        list = findViewById(R.id.xrv_search)
        list.verticalLayoutManager(this).setAdapter(adapter)
        list.useDefLoadMoreView()
        list.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
            override fun onRefresh() {
                load(1)
            }

            override fun onLoadMore(page: Int) {
                load(page)
            }
        })

        val text = intent.getStringExtra("search")
        if (!text.isNullOrEmpty()) {
            etSearch.setText(text)
            search(text)
        }
    }

    /**
     * The keyword is replaced even for blank text, but only non-blank text starts a load.
     */
    private fun search(text: String) {
        keyword = text.trim()
        if (keyword.isNotEmpty()) {
            load(1)
        }
    }

    private fun load(page: Int) {
        // Cancelling the earlier load stops its page from landing after a newer search.
        // withContext throws on cancellation before any list is touched.
        loadJob?.cancel()
        loadJob = launch {
            val result = withContext(Dispatchers.IO) { requestSearch(keyword, page) }
            // A failed or empty reply counts as an empty page.
            val found = result.data ?: emptyArray()
            // Page 1 starts over: both games and the adapter rows are replaced, which keeps their
            // positions aligned.
            if (page == 1) games.clear()
            games.addAll(found)
            val rows = found.map {
                GameListAdapter2.GameItem(it.title, it.cover, null, it.size, it.downUrl, it.type, 0, true, null)
            }
            if (page == 1) adapter.replaceData(rows) else adapter.addData(rows)
            // A full page may have another behind it.
            list.setPage(page, if (found.size < PAGE_SIZE) page else page + 1)
            // The message shows when the reply failed or when nothing at all has been found, not
            // merely when a later page is empty.
            if (!result.status || games.isEmpty()) {
                Toast.makeText(this@GameSearchActivity, result.msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun requestSearch(keyword: String, page: Int): BoolApiResult<Array<GameCategoryItemData>> {
        try {
            // The keyword is URL-encoded as UTF-8, so spaces and Chinese text survive the query
            // string.
            val url = ApiUrls.baseUrl + "search?keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&page=" + page
            val response = HttpClient2.client().get(url).body()?.string()
            if (!response.isNullOrEmpty()) {
                return Gson().fromJson(response, InstallerApi.CategoryItemsResultType().type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    private fun download(game: GameCategoryItemData) {
        val message = DownloadManager.getInstance().addTask(null, game.toDownloadData())
        // A null or empty reply from addTask counts as started. Any other reply is shown as the
        // message.
        Toast.makeText(this, if (message.isNullOrEmpty()) "已开始下载" else message, Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * A page with fewer rows than this is taken as the last one.
         */
        private const val PAGE_SIZE = 10
    }
}
