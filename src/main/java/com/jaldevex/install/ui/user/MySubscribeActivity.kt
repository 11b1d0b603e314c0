/*
 * Lists the user's subscribed games and lets the user remove them, refresh them by pulling down,
 * or open one in its detail page. initView wires a CollectionAdapter in delete mode, a divider and
 * the swipe refresh, then triggers the first load. loadData and the delete handler each keep their
 * own Job, so a repeat tap or refresh while the previous request is still active is ignored. A
 * successful removal reloads the list, and so does returning from the detail page with the
 * matching request code.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.CollectionAdapter
import app.detail.comment.InstallerApi
import app.emulator.DensityUtils
import app.emulator.download.SpaceItemDecoration
import app.ui.base.ScopedActivity
import user.UserSession
import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MySubscribeActivity : ScopedActivity() {

    /**
     * Active while a list fetch is running; loadData checks it so that fetches never overlap.
     */
    private var loadJob: Job? = null
    /**
     * Tracks the latest removal request for the guard in the delete listener.
     */
    private var subscribeJob: Job? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_subscribe)
        initView()
    }

    private fun initView() {
        val ivBack: ImageView = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            finish()
        }
        val rvSubscribe: RecyclerView = findViewById<RecyclerView>(R.id.rv_subscribe)
        val adapter = CollectionAdapter()
        adapter.enableDeleteMode()
        // The number 12345 is the same request code that onActivityResult checks before reloading.
        adapter.itemClickListener = { data: GameCollectItemData, extra: Int ->
            DetailPageActivity.start(this, data.toGameItemData(), "我的预约", 12345)
        }
        // The label lets the early return leave only this lambda rather than initView.
        adapter.deleteClickListener = setDeleteClickListener@{ data: GameCollectItemData, extra: Int ->
            // Ignore the click while a previous request is still running
            subscribeJob?.let {
                if (it.isActive) return@setDeleteClickListener
            }
            val newJob = launch {
                val subResult = async(Dispatchers.IO) { InstallerApi.modifyCollection(UserSession.loginInfo.token, 2, data.id, 1) }
                // Only a successful status triggers a reload; a failed removal leaves the list
                // unchanged and shows no message.
                if (subResult.await().status) {
                    loadData()
                }
            }
            subscribeJob = newJob
        }
        rvSubscribe.adapter = adapter
        rvSubscribe.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Draws a 1 dp divider in color_gray_f2 between rows; the remaining arguments are passed
        // to SpaceItemDecoration as given.
        val itemDecoration = SpaceItemDecoration(
            DensityUtils.dpToPx(rvSubscribe.context, 1f).toInt(),
            0,
            false,
            true,
            rvSubscribe.getResources().getColor(R.color.color_gray_f2)
        )
        rvSubscribe.addItemDecoration(itemDecoration)

        val srlSubscribe : SwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.srl_subscribe)
        // If a load is already active, loadData returns at once, and the running load clears the
        // spinner when it ends.
        srlSubscribe.setOnRefreshListener {
            loadData()
        }

        runOnUiThread {
            loadData()
        }
    }

    private fun loadData() {
        loadJob?.also {
            if (it.isActive) return
        }
        // The Job is stored as soon as launch returns, so a second call made before the fetch
        // finishes sees it as active.
        loadJob = launch {
            val data = async(Dispatchers.IO) { InstallerApi.getFavoriteList(UserSession.loginInfo.token) }
            val result = data.await()
            // A null result shows the empty-state text and leaves the adapter's current items
            // untouched, while a non-null result hides the text and passes the result to setItems.
            if (result == null) {
                findViewById<TextView>(R.id.tv_no_subscribe).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_no_subscribe).visibility = View.GONE
                val rv: RecyclerView = findViewById<RecyclerView>(R.id.rv_subscribe)
                rv.adapter?.also {
                    (it as CollectionAdapter).setItems(result)
                }
            }
            // Runs after both branches, so the spinner stops whether or not data arrived.
            findViewById<SwipeRefreshLayout>(R.id.srl_subscribe).isRefreshing = false
        }
    }

    /**
     * Overriding finish gives every close, including the one from the back icon, the slide-out
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the list after returning from the detail page
        if (requestCode == 12345) {
            loadData()
        }
    }
}
