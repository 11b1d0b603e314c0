/*
 * Shows the detail page of one H5 mini-game, chosen by the type and id extras in the intent.
 * onCreate inflates the layout, wires the listeners once, then calls loadData. loadData fetches
 * the detail off the main thread. On success it stores the result in mData and fills the views
 * through bindData; on failure it shows a retry control that calls loadData again. Tapping a game
 * in the recommended or hot rows reopens this activity through start with the current type.
 */
package com.jaldevex.install.ui.home.h5game

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ScreenshotAdapter
import app.emulator.DensityUtils
import app.emulator.ImageTargets
import app.emulator.ToastUtils
import app.emulator.download.SpaceItemDecoration
import app.galranex.H5GameRepository
import com.bumptech.glide.Glide
import app.ui.base.ScopedActivity
import app.ui.base.BaseActivity
import app.views.childAt
import com.jaldevex.install.data.H5GameDetailData
import com.jaldevex.install.ui.WebActivity
import com.jaldevex.install.ui.home.ShowScreenshotActivity
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.RecommendLine
import com.jaldevex.install.widget.ScoreStar
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class H5DetailActivity : ScopedActivity() {

    companion object {
        //启动小游戏详情
        fun start(context: Context, type: Int, id: String) {
            // The extra keys "type" and "id" are the ones loadData reads back.
            val intent = Intent(context, H5DetailActivity::class.java)
            intent.run {
                putExtra("type", type)
                putExtra("id", id)
            }
            context.startActivity(intent)
            // The slide-in transition is applied only when the caller is a BaseActivity; other
            // contexts start the page with the default animation.
            if (context is BaseActivity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }
    }

    /**
     * -1 means no valid type. loadData overwrites it from the intent and rejects negatives, and
     * the recommendation listeners pass it on to the next detail page.
     */
    private var type: Int = -1
    private lateinit var mData: H5GameDetailData

    @SuppressLint("SetTextI18n")
    private fun bindData() {
        val ivIcon = findViewById<CornerImageView>(R.id.iv_icon)
        Glide.with(ivIcon).load(mData.cover).into(ImageTargets.createTarget(ivIcon))
        findViewById<TextView>(R.id.tv_name).text = mData.title
        findViewById<TextView>(R.id.tv_type).text = mData.clsname
        // score is given out of 10, shown as five stars
        val score = try {
            // For example, "7.5" gives 3.75, so stars 0–2 are full, star 3 is at 0.75 and star 4
            // is empty. A non-numeric score gives 0, which leaves every star empty.
            mData.score.toFloat() / 2
        } catch (e: NumberFormatException) {
            0f
        }
        val starsLayout = findViewById<LinearLayout>(R.id.ll_score_stars)
        val fullCount = score.toInt()
        for (i in 0 until 5) {
            // The layout is expected to hold at least five children in this container, each a
            // ScoreStar.
            val star = starsLayout.childAt(i) as ScoreStar
            if (i < fullCount) {
                star.setStarPercent(1f)
            } else if (i < score) {
                star.setStarPercent(score - i)
            } else {
                star.setStarPercent(0f)
            }
        }
        // The label shows the raw score string, not the halved star value.
        findViewById<TextView>(R.id.tv_score).text = "${mData.score}分"
        findViewById<RecyclerView>(R.id.rv_picture).run {
            // Tapping a screenshot opens the full-screen viewer at the tapped index.
            adapter = ScreenshotAdapter(mData.cutpics) { _, i ->
                ShowScreenshotActivity.open(this@H5DetailActivity, mData.cutpics, i)
            }
        }
        findViewById<TextView>(R.id.tv_introduction).text = Html.fromHtml(mData.content)
        findViewById<RecommendLine>(R.id.rl_recommend).setData(mData.tltj.map { it.toGameItemData() })
        findViewById<RecommendLine>(R.id.rl_hot).setData(mData.rmyx.map { it.toGameItemData() })
        // This removes the loading overlay after a successful bind. The safe call keeps bindData
        // from failing if the overlay is already gone.
        findViewById<FrameLayout>(R.id.fl_late_init_progress)?.run {
            (parent as ViewGroup).removeView(this)
        }
    }

    private fun setupListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv_picture).run {
            // The layout manager and decoration are set once here, not in bindData, so loading
            // again does not stack more decorations.
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            addItemDecoration(EdgeSpacingDecoration(this, DensityUtils.vp2px(context, 8f).toInt()))
        }
        findViewById<RecommendLine>(R.id.rl_recommend).setOnItemClickListener { gameData, _ ->
            start(this, type, gameData.id)
        }
        findViewById<RecommendLine>(R.id.rl_hot).setOnItemClickListener { gameData, _ ->
            start(this, type, gameData.id)
        }
        findViewById<TextView>(R.id.tv_start).setOnClickListener {
            // The button is wired before any data arrives, so taps do nothing until a load
            // succeeds.
            if (::mData.isInitialized) WebActivity.start(this, mData.url)
        }
    }

    private fun loadData() {
        // Retries go through here again and read the same extras.
        type = intent.getIntExtra("type", -1)
        val id = intent.getStringExtra("id")
        if (type >= 0 && !id.isNullOrEmpty()) {
            launch {
            // The fetch runs on the IO dispatcher. The code after withContext runs back in the
            // launching coroutine's context, where the views are updated.
            val result = withContext(Dispatchers.IO) {
                H5GameRepository.fetchH5GameDetail(type, id)
            }
            val data = result.data
            // mData is lateinit and assigned only here: bindData relies on a successful load, and
            // the start button does nothing until then.
            if (result.status && data != null) {
                mData = data
                bindData()
            } else {
                // A null or empty message shows no toast, but the retry control is still shown.
                result.msg?.takeIf { it.isNotEmpty() }?.let {
                    ToastUtils.makeText(it).show()
                }
                showRetryButton()
            }
            }
        } else {
            // A negative type or a missing or empty id closes the page after the toast.
            ToastUtils.makeText("参数错误").show()
            finish()
        }
    }

    private fun showRetryButton() {
        // The overlay is shown again with the spinner hidden and the retry text visible.
        findViewById<FrameLayout>(R.id.fl_late_init_progress).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.GONE
        findViewById<TextView>(R.id.tv_late_init_retry).run {
            visibility = View.VISIBLE
            setOnClickListener {
                // Tapping retry swaps the text back to the spinner before reloading.
                this@H5DetailActivity.findViewById<TextView>(R.id.tv_late_init_retry).visibility = View.GONE
                this@H5DetailActivity.findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.VISIBLE
                loadData()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5_detail)
        setupListeners()
        loadData()
    }

    /**
     * This adds a 15vp margin at both ends of the row, on top of the spacing that
     * SpaceItemDecoration gives.
     */
    class EdgeSpacingDecoration(recyclerView: RecyclerView, itemSpacing: Int) : SpaceItemDecoration(itemSpacing, 1) {
        private val edgeOffset: Int = DensityUtils.vp2px(recyclerView.context, 15f).toInt()
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            val position = parent.getChildAdapterPosition(view)
            when {
                // With a single item, position 0 matches only the first branch, so its right edge
                // is not widened. A view with no adapter position matches neither branch.
                position == 0                     -> outRect.left = edgeOffset
                position == state.itemCount - 1   -> outRect.right = edgeOffset
                else                              -> {}
            }
        }
    }
}
