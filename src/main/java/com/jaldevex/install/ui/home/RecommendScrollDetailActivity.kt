/*
 * Shows the detail page for one recommendation entry, opened with a shared-element transition from
 * another screen. The caller hands over the scroller bitmaps through the companion's
 * setSharedBitmaps before starting the activity, and the entry comes from the "data" intent extra;
 * if either is missing, the activity finishes at once. onCreate configures the transitions, titles
 * and scroller, then builds the game list from DownloadManager task state. When the enter
 * transition ends, the scroller is moved into the body and a download listener is registered, and
 * onDestroy removes it. onStop saves the Activity's private transition state by reflection and
 * replaces it, and finishAfterTransition puts the saved state back.
 */
package com.jaldevex.install.ui.home

import app.adapter.GameAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.transition.Transition
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.SharedElementCallback
import androidx.core.view.ViewCompat
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.RecommendScrollView
import com.xiawaninstall.tool.R
import app.ui.binding.RecommendScrollDetailBinding
import app.download2.DownloadManager
import transition.SharedElementTransition
import app.emulator.DensityUtils
import app.emulator.download.RecommendWidget
import app.emulator.download.SpaceItemDecoration
import java.lang.reflect.Field

class RecommendScrollDetailActivity : AppCompatActivity() {
    private val bindingLazy = lazy { RecommendScrollDetailBinding.inflate(layoutInflater) }
    /**
     * Reads the entry parcelled under "data". It is null when the extra is missing, which makes
     * onCreate finish.
     */
    private val dataLazy = lazy {
        intent.getParcelableExtra<HomeData.HomeRecommendData>("data")
    }

    private val binding by bindingLazy
    private val recommendData by dataLazy

    companion object {
        /**
         * Static, so bitmaps can be set before the activity exists. This class never clears it,
         * and each setSharedBitmaps call replaces it.
         */
        private var sharedBitmaps: List<Bitmap>? = null

        fun setSharedBitmaps(bitmaps: List<Bitmap>?) {
            this.sharedBitmaps = bitmaps
        }
    }

    /**
     * Assigned when the game list is built. The download listener does nothing while it is null.
     */
    private var adapter: GameAdapter? = null
    @SuppressLint("DiscouragedPrivateApi")
    private val transitionStateField: Field =
        Activity::class.java.getDeclaredField("mActivityTransitionState")
            .apply { isAccessible = true }
    /**
     * Holds the original transition-state object taken in onStop. Once it is non-null, later
     * onStop calls skip the swap, so the first saved object is kept.
     */
    private var savedTransitionState: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the static bitmaps and the intent entry are required; otherwise nothing is set as
        // content and the activity closes.
        if (sharedBitmaps != null && recommendData != null) {
            setContentView(binding.root)
            setupContent(sharedBitmaps!!)
            setupGames()
        } else {
            finish()
        }
    }

    @SuppressLint("SoonBlockedPrivateApi")
    override fun finishAfterTransition() {
        // Stops nested scrolling and replaces any running fling with a zero-velocity one before
        // the return transition begins.
        binding.svDetail.also { scroll ->
            scroll.stopNestedScroll()
            scroll.fling(0)
        }
        // Restores the state saved in onStop before the superclass starts the finish transition. A
        // reflection error is printed and the finish goes on.
        if (savedTransitionState != null) {
            try {
                transitionStateField.set(this, savedTransitionState)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.finishAfterTransition()
    }

    override fun onStop() {
        try {
            if (savedTransitionState == null) {
                // The `!!` throws on a null state, and that error, like any reflection error, is
                // caught and printed. A fresh instance built with the class's no-arg constructor
                // replaces the saved one.
                val state = transitionStateField.get(this)!!
                savedTransitionState = state
                transitionStateField.set(this,state::class.java.getDeclaredConstructor().run {
                    isAccessible = true
                    newInstance()
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is added only in reparentScrollView. Removing it here also covers the case
        // where the enter transition never ended.
        DownloadManager.getInstance().removeListener(itemStateListener)
    }

    private fun setupContent(bitmaps: List<Bitmap>) {
        // The enter transition overshoots with tension 1.5 over 600 ms. When it ends, it reparents
        // the scroller and unregisters itself. When it is canceled, it only unregisters, so the
        // scroller stays in place and no download listener is added.
        val enter = SharedElementTransition()
            .setInterpolator(OvershootInterpolator(1.5f))
            .setDuration(600)
            .addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                }

                override fun onTransitionEnd(transition: Transition) {
                    reparentScrollView()
                    transition.removeListener(this)
                }

                override fun onTransitionCancel(transition: Transition) {
                    transition.removeListener(this)
                }

                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionResume(transition: Transition) {
                }
            })
        // One decelerating 400 ms transition serves as both the return and the exit transition.
        val exit = SharedElementTransition()
            .setInterpolator(DecelerateInterpolator())
            .setDuration(400)
        window.setSharedElementEnterTransition(enter)
        window.setSharedElementReturnTransition(exit)
        window.setSharedElementExitTransition(exit)

        // These names pair these views with the calling screen's shared elements.
        // SharedElementCallbackImpl switches on the same strings, so a change must be made in both
        // places.
        ViewCompat.setTransitionName(binding.rsvRecommend, "recommendScrollDetailActivity:recommend_scroll")
        ViewCompat.setTransitionName(binding.ivRecommendBg, "recommendScrollDetailActivity:background")
        ViewCompat.setTransitionName(binding.svDetail, "recommendScrollDetailActivity:body_scroll")
        ViewCompat.setTransitionName(binding.tvTitleAnimStub, "recommendScrollDetailActivity:title")

        recommendData!!.let { data ->
            binding.tvTitleAnimStub.text = data.title
            binding.tvTitle.text = data.title
        }
        binding.rsvRecommend.apply {
            setData(bitmaps)
            // Passes the "progress" extra to the scroller, or 0 when the extra is absent.
            startTimestamp = intent.getLongExtra("progress", 0)
        }
        setEnterSharedElementCallback(SharedElementCallbackImpl())

        val displayMetrics = resources.displayMetrics
        val top = DensityUtils.dp2px(this, 68f).toInt()

        // Sizes the list to the screen height minus 68dp. For example, on a 2400 px screen where
        // 68dp converts to 204 px, the list gets 2196 px. The cast requires the container's parent
        // to be a LinearLayout.
        binding.rvContainer.also { container ->
            container.layoutParams = (container.layoutParams as LinearLayout.LayoutParams).apply {
                height = displayMetrics.heightPixels - top
            }
        }
    }

    private fun setupGames() {
        binding.ivBack.setOnClickListener { supportFinishAfterTransition() }
        // Converts each entry. If DownloadManager has a task for its URL, the item's status and
        // progress are copied from the task, and any downtype of 3 or more forces progress to 1.0.
        recommendData?.games?.map { home ->
            home.toGameItemData().also { game ->
                DownloadManager.getInstance().getTask(game.downloadUrl)?.also { data ->
                    game.status = data.downtype
                    game.progress = data.fdownprogress
                    if (data.downtype >= 3)
                        game.progress = 1.0f
                }
            }
        }?.also { games ->
            binding.rvContainer.adapter = GameAdapter(games).also {
                // A primary click opens the detail page. A secondary click also opens it when the
                // URL is empty.
                it.setPrimaryClickListener { game, _ ->
                    DetailPageActivity.start(this, game, "\u6e38\u620f", 11000)
                }
                it.setSecondaryClickListener { game, _ ->
                    if (TextUtils.isEmpty(game.downloadUrl)) {
                        DetailPageActivity.start(this, game, "\u6e38\u620f", 11000)
                        return@setSecondaryClickListener
                    }
                    when (game.status) {
                        // Status 0 queues a download when isDown is set and shows any non-empty
                        // message that addTask returns. Otherwise, a non-blank URL is opened with
                        // an ACTION_VIEW intent.
                        0 -> {
                            if (game.isDown) {
                                val result = DownloadManager.getInstance().addTask(null, game.toDownloadData())
                                if (!TextUtils.isEmpty(result)) {
                                    Toast.makeText(this, result, Toast.LENGTH_LONG).show()
                                }
                            } else if (game.downloadUrl?.isBlank() == false) {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(game.downloadUrl)))
                            }
                        }

                        1 -> {
                            DownloadManager.getInstance().pauseTask(game.downloadUrl)
                        }

                        2 -> {
                            DownloadManager.getInstance().resumeTask(game.downloadUrl)
                        }

                        // Statuses 3 and 4 both start installing from the stored task. Any other
                        // status does nothing.
                        3, 4 -> {
                            DownloadManager.getInstance().startInstall(this, DownloadManager.getInstance().getTask(game.downloadUrl))
                        }
                    }
                }
                // Kept so that itemStateListener can push progress into this adapter.
                adapter = it
            }
        }
        // Spaces items 12dp apart, with no divider before the first item or after the last.
        binding.rvContainer.addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(this, 12f).toInt(), drawFirstDivider = false, drawLastDivider = false))
    }

    private val itemStateListener: RecommendWidget.ItemStateListener = object : RecommendWidget.ItemStateListener {
        // Posts each update to the UI thread. States that arrive before the adapter exists are
        // dropped.
        override fun onItemStateChanged(state: RecommendWidget.DownloadState) {
            adapter?.also { gameAdapter ->
                runOnUiThread {
                    gameAdapter.updateDownloadProgress(state, binding.rvContainer)
                }
            }
        }
    }

    /**
     * Runs once, after the enter transition ends. It re-anchors the top of
     * sv_recommend_scroll_detail below iv_divider, moves the recommend scroller from the root to
     * the top of llBody, and only then subscribes to download updates.
     */
    private fun reparentScrollView() {
        ConstraintSet().apply {
            clone(binding.root)
            clear(R.id.sv_recommend_scroll_detail, ConstraintSet.TOP)
            connect(R.id.sv_recommend_scroll_detail, ConstraintSet.TOP, R.id.iv_divider, ConstraintSet.BOTTOM)
        }.applyTo(binding.root)

        binding.root.removeView(binding.rsvRecommend)
        binding.llBody.addView(binding.rsvRecommend, 0)

        DownloadManager.getInstance().addListener(itemStateListener)
    }

    class SharedElementCallbackImpl: SharedElementCallback() {
        /**
         * A snapshot Bundle that carries a scroll or background corner key becomes an ImageView
         * showing its bitmap, with the corner array stored as the view's tag. The scroll key is
         * checked first, and anything else falls back to the default view.
         */
        override fun onCreateSnapshotView(context: Context, snapshot: Parcelable?): View? {
            if (snapshot is Bundle) {
                if (snapshot.containsKey("recommendScrollDetailActivity:sharedElement:snapshot:scroll:corner")) {
                    val view = ImageView(context)
                    view.setImageBitmap(snapshot.getParcelable("recommendScrollDetailActivity:sharedElement:snapshot:scroll:bitmap"))
                    view.tag = snapshot.getFloatArray("recommendScrollDetailActivity:sharedElement:snapshot:scroll:corner")
                    return view
                }
                if (snapshot.containsKey("recommendScrollDetailActivity:sharedElement:snapshot:bg:corner")) {
                    val view = ImageView(context)
                    view.setImageBitmap(snapshot.getParcelable("recommendScrollDetailActivity:sharedElement:snapshot:bg:bitmap"))
                    view.tag = snapshot.getFloatArray("recommendScrollDetailActivity:sharedElement:snapshot:bg:corner")
                    return view
                }
            }
            return super.onCreateSnapshotView(context, snapshot)
        }

        override fun onSharedElementStart(names: MutableList<String>, sharedViews: MutableList<View>, sharedSnapshots: MutableList<View>?) {
            // Runs only when snapshots are supplied. Names, views and snapshots are read by the
            // same index.
            if (sharedSnapshots == null) return
            names.forEachIndexed { i, name ->
                when (name) {
                    "recommendScrollDetailActivity:recommend_scroll" -> {
                        (sharedViews[i] as RecommendScrollView).also { rsv ->
                            rsv.setCornerRadius(0f)
                            // If the scroller lies more than its own height above the screen, it
                            // is laid out as a strip of that height ending at y = 0. For example,
                            // a height of 300 at y = -500 gives the bounds (0, -300, right, 0).
                            IntArray(2).also {
                                rsv.getLocationOnScreen(it)
                                if (it[1] < -rsv.height) {
                                    rsv.setLeftTopRightBottom(0, -rsv.height, rsv.right, 0)
                                }
                            }
                        }
                    }
                    "recommendScrollDetailActivity:background" -> {
                        (sharedViews[i] as CornerImageView).also { iv ->
                            (iv.tag as FloatArray).also { corners ->
                                iv.setCornerRadii(corners[0], corners[1], corners[2], corners[3])
                            }
                        }
                    }
                }
            }
        }

        override fun onSharedElementEnd(names: MutableList<String>, sharedViews: MutableList<View>, sharedSnapshots: MutableList<View>?) {
            if (sharedSnapshots == null) return
            names.forEachIndexed { i, _ ->
                when (names[i]) {
                    "recommendScrollDetailActivity:recommend_scroll" -> {
                        (sharedViews[i] as RecommendScrollView).also { rsv ->
                            rsv.setCornerRadius(sharedSnapshots[i].tag as FloatArray)
                        }
                    }
                    "recommendScrollDetailActivity:background" -> {
                        sharedSnapshots[i].tag.also {
                            val corners = it as FloatArray
                            (sharedViews[i] as CornerImageView).also { iv ->
                                iv.tag = iv.corners
                                iv.setCornerRadii(corners[0], corners[1], corners[2], corners[3])
                            }
                        }
                    }
                }
            }
        }
    }
}
