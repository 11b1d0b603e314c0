/*
 * Shows the signed-in user's collection list, loaded through InstallerApi with the session token,
 * and keeps it current. loadData is the only way the list is refreshed: it runs on entry, on
 * pull-to-refresh, after a successful removal, and when the detail page started with request code
 * 12345 returns. loadJob and removeJob turn repeated taps or refreshes into no-ops while a request
 * of the same kind is still active.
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

// 用户收藏页面。
//
// 列表项可跳转详情，也可通过收藏接口取消收藏后刷新数据。
class MyCollectionActivity : ScopedActivity() {

    // 收藏列表请求任务，用于避免重复加载。
    private var loadJob: Job? = null

    // 取消收藏请求任务，用于避免重复提交删除操作。
    private var removeJob: Job? = null

    // 初始化返回、收藏列表和下拉刷新入口。
    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // 取消收藏后直接刷新当前列表。
        val recyclerView = findViewById<RecyclerView>(R.id.rv_collection)
        val adapter = CollectionAdapter()
        // The request code 12345 passed here must match the one checked in onActivityResult, or
        // returning from the detail page will no longer reload the list.
        adapter.itemClickListener = { data, _ ->
            // 收藏项复用首页详情页，关闭时通过 Activity 结果码请求刷新收藏列表。
            DetailPageActivity.start(
                this,
                data.toGameItemData(),
                "我的收藏",
                12345
            )
        }
        adapter.deleteClickListener = setDeleteClickListener@{ data, _ ->
            if (removeJob?.isActive == true) return@setDeleteClickListener
            // A second tap while removeJob is active is ignored, and a failed status leaves the
            // list untouched. If a load is already running when a removal succeeds, loadData
            // returns early and the running load supplies the list.
            removeJob = launch {
                val result = async(Dispatchers.IO) {
                    InstallerApi.modifyCollection(
                        UserSession.loginInfo.token,
                        1,
                        data.id,
                        1
                    )
                }.await()
                if (result.status){
                    loadData()
                }
            }
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(
            SpaceItemDecoration(
                DensityUtils.dpToPx(recyclerView.context, 1f).toInt(),
                0,
                false,
                true,
                recyclerView.resources.getColor(R.color.color_gray_f2)
            )
        )
        // The spinner is not stopped here; the loading coroutine clears isRefreshing when it
        // finishes.
        findViewById<SwipeRefreshLayout>(R.id.srl_collection).setOnRefreshListener {
            loadData()
        }

        // 进入页面主动刷新一次收藏列表，展示最新收藏状态。
        runOnUiThread {
            loadData()
        }
    }

    // 请求当前用户收藏列表，并在空态和加载完成后统一关闭刷新状态。
    private fun loadData() {
        if (loadJob?.isActive == true) return
        loadJob = launch {
            // 收藏接口需要传入当前登录 token。
            val data = async(Dispatchers.IO) {
                InstallerApi.getCollectionList(UserSession.loginInfo.token)
            }.await()
            // A null response counts as empty: the placeholder is shown and the adapter keeps
            // whatever items it already had.
            if (data == null) {
                findViewById<TextView>(R.id.tv_no_collection).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_no_collection).visibility = View.GONE
                (findViewById<RecyclerView>(R.id.rv_collection).adapter as CollectionAdapter?)?.setItems(data)
            }
            // The flag is reset in both branches, so the spinner never stays on after a load
            // completes.
            findViewById<SwipeRefreshLayout>(R.id.srl_collection).isRefreshing = false
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    /**
     * 处理收藏项详情页返回结果并刷新列表。
     *
     * @param requestCode 详情页启动时传入的请求码。
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads for request code 12345 whatever resultCode the detail page set.
        if (requestCode == 12345) {
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collection)
        initView()
    }

    companion object
}
