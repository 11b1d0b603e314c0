/*
 * Builds the home recommendation screen from a HomeData snapshot and keeps its download buttons in
 * step with the download manager. initializeSuspend fetches the data into mData. onLateInit then
 * wires the listeners once and calls bindHomeData, and refreshHome and onContentReady rebind after
 * later fetches. Banner, navigation icons, news cards, game lines, the evaluation list and two
 * image-preview sections are each filled from fields of mData, and most clicks start activities
 * with request code 11000. A download listener registered in onCreate posts each state change to
 * the main executor, where refreshItemState updates the matching widgets and caches them by URL in
 * viewsByKey.
 */
package com.jaldevex.install.ui.home

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.net.toUri
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.core.view.iterator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BannerAdapter
import app.adapter.EvaluationAdapter
import app.detail.comment.InstallerApi
import app.download2.DownloadManager
import app.emulator.DensityUtils
import app.emulator.ToastUtils
import app.emulator.download.RecommendWidget
import app.install.InstallActions
import app.ui.base.LateInitFragment
import app.ui.binding.HomeRecommendBinding
import app.ui.binding.ItemHomeRecommendNavBinding
import app.ui.binding.RecommendScrollBinding
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.data.RecommendBannerData
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.RecommendLine
import com.jaldevex.install.widget.RecommendScrollView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.xiawaninstall.tool.R
import executor.AppExecutors
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class HomeRecommendFragment : LateInitFragment() {

    /**
     * The binding is created lazily from the fragment's inflater and reused for the fragment's
     * life, so onCreateView always returns the same root view.
     */
    private val binding by lazy { HomeRecommendBinding.inflate(layoutInflater) }

    /**
     * Guards evaluation paging. It is set when a next page is requested and cleared by
     * onContentReady or by a non-empty page. An empty page leaves it set, so reaching the end no
     * longer requests more.
     */
    private var isLoadingMore = false

    /**
     * Stays uninitialized until a fetch succeeds; onLateInit and onContentReady check
     * isInitialized before reading it.
     */
    lateinit var mData: HomeData
    private var evaluationAdapter: EvaluationAdapter? = null
    /**
     * Maps a download URL to the widgets that last reported handling its state, so later updates
     * for the same URL reach them first.
     */
    private val viewsByKey = HashMap<String, MutableList<RecommendWidget>>()


    /**
     * Both reactions are posted to the main executor before they touch views. Only status 5 or 4
     * triggers a badge recount, while every state goes on to the widgets.
     */
    private val itemStateListener =
        object : RecommendWidget.ItemStateListener {
            override fun onItemStateChanged(state: RecommendWidget.DownloadState) {
                if (state.status == 5 || state.status == 4) {
                    AppExecutors.getInstance().mainThread().execute { updateBadge() }
                }
                updateItemStateAsync(state)
            }
        }

    /**
     * The keyboard is hidden for every editor action. Only IME_ACTION_SEARCH opens the search
     * screen, using the typed text or, when that is blank, the hint title passed as defaultText,
     * and it returns true so the action is consumed.
     */
    private fun onSearchEditorAction(
        searchView: EditText,
        activity: Context,
        defaultText: String,
        v: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        hideKeyboard(searchView)
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val intent = Intent(activity, GameSearchActivity::class.java)
            intent.putExtra(
                "search",
                if (!searchView.text.isBlank()) searchView.text.toString() else defaultText
            )
            startActivity(intent)

            return true
        }
        return false
    }

    private fun onDownloadClick(view: View) {
        startActivityForResult(
            Intent(view.context, DownloadTasksActivity::class.java),
            11000
        )
    }

    /**
     * The count is read from the download manager on each call; zero hides the badge, and any
     * positive count shows it with that number.
     */
    private fun updateBadge() {
        val size = DownloadManager.getInstance().taskCount
        binding.downloadNumber.run {
            visibility = if (size > 0) View.VISIBLE else View.GONE
            text = size.toString()
        }
    }

    /**
     * setPackage keeps the VIEW intent inside this app, so only this app's own handlers resolve
     * the navigation URL; the report then records the item title.
     */
    private fun onNavClick(data: HomeData.NavigationData, v: TextView, view: View?) {
        startActivityForResult(
            Intent(Intent.ACTION_VIEW, data.url.toUri()).setPackage(v.context.packageName),
            11000
        )
        InstallActions.report("浏览", "游戏", data.title)
    }

    private fun onDailyFindClick(view: View) {
        startActivityForResult(Intent(view.context, DailyFindActivity::class.java), 11000)
    }

    /**
     * The upper news card always opens the web page, while the lower card, through
     * onNewsTypeClick, opens it only when its type is "news" and otherwise shows a toast.
     */
    private fun onNewsClick(data: HomeData.NewsData, view: View) {
        NewsWebActivity.start(view.context, data.id.toString())
    }

    private fun onNewsTypeClick(data: HomeData.NewsData, view: View) {
        if (data.type == "news") NewsWebActivity.start(
            view.context,
            data.id.toString()
        ) else ToastUtils.makeText("暂不支持该功能，请尝试更新到最新版本").show()
    }

    /**
     * Collects the preview bitmaps of a section and binds them once every request has finished.
     */
    private class ImageLoadTracker(
        private val data: HomeData.HomeRecommendData,
        section: RecommendScrollBinding,
        fragment: HomeRecommendFragment,
    ) : RequestListener<Bitmap> {
        /**
         * Counts finished requests, loaded or failed; checkAllLoaded acts only when this equals
         * expectedCount.
         */
        private var loadedCount = 0
        /**
         * Fixed at construction. bindSection creates the tracker only after checking that games is
         * non-null and non-empty, so this is at least 1.
         */
        private val expectedCount: Int = data.games!!.size
        /**
         * Bitmaps are appended in completion order, so their order can differ from the games list.
         */
        private val bitmaps = ArrayList<Bitmap>()
        /**
         * Weak references let the section views and the fragment be released while requests are
         * pending; if either is gone when the last callback arrives, nothing is bound.
         */
        private val holderRef = WeakReference(section)
        private val fragmentRef = WeakReference(fragment)

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Returning true tells Glide the listener handled the result, so no target receives
            // the bitmap; the tracker keeps it in its own list instead. A submitted request calls
            // back on Glide's threads, so the counting and binding happen on the main thread.
            AppExecutors.getInstance().mainThread().execute {
                loadedCount++
                bitmaps.add(resource)
                checkAllLoaded()
            }
            return true
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // A failed image still counts toward the total, so one failure does not stall the
            // section; it just adds no bitmap.
            AppExecutors.getInstance().mainThread().execute {
                loadedCount++
                checkAllLoaded()
            }
            return true
        }

        private fun checkAllLoaded() {
            // Runs after every callback but does nothing until the last request has reported. The
            // half rule below uses integer division: with 5 games 5 / 2 is 2, so 2 bitmaps
            // suffice; with 1 game the threshold is 0, so the section binds even with no bitmap.
            if (expectedCount != loadedCount) {
                return
            }
            // show the section only when at least half of the images loaded
            if (bitmaps.size < expectedCount / 2) {
                return
            }
            val holder = holderRef.get() ?: return
            val fragment = fragmentRef.get() ?: return
            // The click handler reuses the same bitmap list and section data that were just bound.
            holder.previewScroll.setData(bitmaps)
            holder.previewScroll.setOnClickListener {
                fragment.openScrollDetail(
                    holder,
                    bitmaps,
                    data,
                )
            }
        }
    }

    private fun openScrollDetail(
        section: RecommendScrollBinding,
        bitmaps: List<Bitmap>,
        data: HomeData.HomeRecommendData,
    ) {
        // The transition names are set on the views right before makeSceneTransitionAnimation, and
        // each matches the name paired with that view in the options below.
        ViewCompat.setTransitionName(section.titleText, "recommendScrollDetailActivity:title")
        ViewCompat.setTransitionName(section.previewScroll, "recommendScrollDetailActivity:recommend_scroll")
        ViewCompat.setTransitionName(section.bgImage, "recommendScrollDetailActivity:background")
        ViewCompat.setTransitionName(section.stubScroll, "recommendScrollDetailActivity:body_scroll")
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            requireActivity(),
            Pair
                .create<View, String>(section.titleText, "recommendScrollDetailActivity:title"),
            Pair.create<View, String>(
                section.previewScroll,
                "recommendScrollDetailActivity:recommend_scroll"
            ),
            Pair
                .create<View, String>(section.bgImage, "recommendScrollDetailActivity:background"),
            Pair
                .create<View, String>(section.stubScroll, "recommendScrollDetailActivity:body_scroll")
        ).toBundle()
        // The bitmaps go through a static setter on the detail activity rather than the Intent;
        // only the preview's startTimestamp and the section data travel as extras.
        RecommendScrollDetailActivity.setSharedBitmaps(bitmaps)
        startActivityForResult(
            Intent(context, RecommendScrollDetailActivity::class.java)
                .putExtra("progress", section.previewScroll.startTimestamp)
                .putExtra("data", data),
            11000,
            options
        )
    }

    /**
     * A null section leaves the views untouched. A section without games still gets its title but
     * starts no image requests, so its preview is never filled or made clickable.
     */
    private fun bindSection(section: RecommendScrollBinding, data: HomeData.HomeRecommendData?) {
        if (data == null) return
        section.titleText.text = data.title
        val games = data.games
        if (games == null || games.isEmpty()) return
        // Every preview is decoded at 72dp square, center-cropped with 16dp rounded corners in
        // RGB_565. autoClone makes any later change copy the options instead of altering the
        // shared instance.
        val size = DensityUtils.dpToPx(context, 72f).toInt()
        val corner = DensityUtils.dpToPx(context, 16f).toInt()
        val option = RequestOptions().override(size)
            .centerCrop().transform(RoundedCorners(corner))
            .format(DecodeFormat.PREFER_RGB_565)
            .autoClone()
        // One tracker listens to every request of the section. submit() loads into no view, so the
        // bitmaps reach the screen only through the tracker.
        val tracker = ImageLoadTracker(data, section, this)
        (data.games ?: emptyList()).forEachIndexed { _, game ->
            Glide.with(this)
                .asBitmap()
                .load(game.image)
                .apply(option)
                .listener(tracker)
                .submit()
        }
    }

    private fun bindHomeData() {
        // Navigation icons are requested at 37dp and given the same bounds when ready, because
        // setCompoundDrawables draws with the drawable's own bounds.
        val iconSize = DensityUtils.dpToPx(context, 37f).toInt()
        val navOptions = RequestOptions().placeholder(R.mipmap.ic_placeholder).override(iconSize)
        // Clearing the container first keeps a rebind from duplicating the navigation entries.
        binding.navigation.removeAllViews()
        for (data in mData.nav) {
            // inflate with attachToRoot true adds the item to the container; only its navText view
            // is kept.
            val v =
                ItemHomeRecommendNavBinding.inflate(
                    LayoutInflater.from(context),
                    binding.navigation,
                    true
                ).navText
            Glide.with(this)
                .load(data.image)
                .apply(navOptions)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        resource.setBounds(0, 0, iconSize, iconSize)
                        v.setCompoundDrawables(null, resource, null, null)
                    }
                })
            v.text = data.title
            v.setOnClickListener { onNavClick(data, v, it) }
        }
        val dailyFindList = mData.dailyFind.orEmpty()
        // Only the first daily-find entry is shown; an empty or null list leaves the card without
        // an image or a click handler.
        dailyFindList.firstOrNull()?.let {
            Glide.with(binding.dailyFind).load(it.image).into(binding.dailyFind)
            binding.dailyFind.setOnClickListener { v -> onDailyFindClick(v) }
        }
        val newsList = mData.news.orEmpty()
        // The first news item fills the upper card and the second, if present, the lower one; any
        // further items are ignored.
        if (newsList.isNotEmpty()) {
            val news0 = newsList[0]
            Glide.with(binding.imageNewsUp).load(news0.image).into(binding.imageNewsUp)
            binding.newsTitleUp.text = news0.title
            binding.newsSubtitleUp.text = news0.subtitle
            binding.bgNewsUp.setOnClickListener { v -> onNewsClick(news0, v) }
            if (newsList.size > 1) {
                val news1 = newsList[1]
                Glide.with(binding.imageNewsDown).load(news1.image)
                    .into(binding.imageNewsDown)
                binding.newsTitleDown.text = news1.title
                binding.newsSubtitleDown.text = news1.subtitle
                binding.bgNewsDown.setOnClickListener { v -> onNewsTypeClick(news1, v) }
            }
        }
        val steamLine = binding.steam
        // A null steam block leaves the line as it was. Its More action opens the category screen
        // with the block's title and URL.
        mData.steam?.let { steam ->
            bindItems(steamLine, steam.games)
            steamLine.setTitle(steam.title)
            steamLine.setOnMoreClickListener {
                startActivityForResult(
                    Intent(
                        steamLine.context,
                        HomeGameCategoryActivity::class.java
                    ).putExtra(
                        "type",
                        HomeGameCategoryActivity.CategoryType.SimpleType(steam.title, steam.url)
                    ),
                    11000
                )
                InstallActions
                    .report("浏览", "游戏", "steam移植手游合集")
            }
        }
        // bindItems hides either line when its list is null.
        bindItems(binding.rank, mData.downTop)
        bindItems(binding.hotPager, mData.hotPro)
        mData.timeline?.let { binding.timeline.setData(it) }
        mData.evaluation?.let {
            // The evaluation list is cast to MutableList and handed to a new adapter on every
            // bind, replacing any earlier adapter together with its appended pages.
            val adapter = EvaluationAdapter(it as MutableList<HomeData.EvaluationData>)
            evaluationAdapter = adapter
            binding.evaluation.adapter = adapter
        }
        // drop the lines added by a previous bind
        binding.body.iterator().let {
            while (it.hasNext()) {
                // Only children tagged true by this method are removed; views declared in the
                // layout carry no such tag and stay.
                val tag = it.next().getTag(R.id.recommend_line_dynamic_tag)
                if (tag is Boolean && tag)
                    it.remove()
            }
        }
        // Each dynamic line gets a top margin of 4 × 4dp = 16dp and is inserted before the last
        // child of body, so the view that ends the layout stays last.
        val bodySpace = DensityUtils.dpToPx(context, 4f).toInt()
        mData.bottomByType?.forEach {
            // Entries with a null list are skipped and get no line at all.
            if (it.list != null) {
                RecommendLine(requireContext()).apply {
                    setTitle(it.bannerName)
                    bindItems(this, it.list)
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = 4 * bodySpace }
                    setTag(R.id.recommend_line_dynamic_tag, true)
                    binding.body.addView(this, binding.body.childCount - 1)
                }
            }
        }
        // The exit callback is registered again on each bind, before the preview sections are
        // filled.
        setupSharedElementCallback()
        bindSection(binding.overseas, mData.overseas)
        bindSection(binding.editorRecommend, mData.editorRecommend)
    }

    private fun refreshHome() {
        // The fetch runs on the IO dispatcher, and join suspends the outer coroutine until it
        // ends; only then is the UI touched.
        scope.launch {
            val fetchDeferred = launch(Dispatchers.IO) { initializeSuspend() }
            fetchDeferred.join()
            val activity = this@HomeRecommendFragment.activity
            // A detached fragment with a null activity still runs this block, and only a finishing
            // activity skips it. onContentReady then returns early if no fetch has ever succeeded.
            if (activity == null || !activity.isFinishing) {
                binding.refreshLayout.isRefreshing = false
                onContentReady()
            }
        }
    }

    private fun setupBanner() {
        val adapter = BannerAdapter()
        adapter.setOnBannerClickListener { view, data ->
            if (data.url?.startsWith("xwlink:") == true) {
                val intent = Intent(Intent.ACTION_VIEW, data.url!!.toUri())
                intent.setPackage(view.context.packageName)
                startActivity(intent)
            } else {
                DetailPageActivity.start(view.context, data.toGameItemData(), "游戏", 11000)
            }
        }

        val pager = binding.banner
        pager.setAdapter(adapter)
        pager.setInterval(5000)
        pager.setScrollDuration(500)
        pager.setLifecycleRegistry(lifecycle)
        pager.setIndicatorGravity(0)
        pager.setAutoPlay(true)
        pager.setPageMargin(0)
        pager.setRevealWidth(0)
        pager.setIndicatorView(binding.indicatorBelow)

        // diyFlash entries come before recommendFlash ones, and a null list is skipped.
        // onContentReady builds the list the same way for refreshData.
        val list = ArrayList<RecommendBannerData>()
        mData.diyFlash?.let { list.addAll(it) }
        mData.recommendFlash?.let { list.addAll(it) }
        pager.create(list)

        // banner height keeps the 375:197 ratio of the available width
        val displayMetrics = DisplayMetrics()
        // getRealMetrics reports the full display size, so the width used is the screen width and
        // not the parent's measured width.
        pager.display.getRealMetrics(displayMetrics)
        val lp = pager.layoutParams as ViewGroup.MarginLayoutParams
        val margin = lp.leftMargin + lp.rightMargin
        // Example: a 1080px-wide display with 32px side margins gives (1080 − 64) / 375 × 197 ≈
        // 533.7, truncated to 533px.
        val targetHeight = ((displayMetrics.widthPixels - margin) / 375f * 197).toInt()
        val lp2 = pager.layoutParams
        lp2.height = targetHeight
        pager.layoutParams = lp2



        pager.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Layout passes at any other height are ignored. The first pass at targetHeight
                // requests one more layout and removes the listener, so it acts only once.
                if (bottom - top != targetHeight) return
                pager.requestLayout()
                pager.removeOnLayoutChangeListener(this)
            }
        })
    }

    private fun hideKeyboard(editText: EditText) {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown explicitly. Clearing focus
        // afterwards means onTouchIntercept stops calling this until the box is focused again.
        val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        editText.clearFocus()
    }

    /**
     * Function objects for the sequence in bindItems: this one converts each home item, and
     * DownloadStatusMapper then overlays download state.
     */
    private object ToGameItemMapper : (HomeItemData) -> GameItemData {
        override fun invoke(data: HomeItemData): GameItemData = data.toGameItemData()
    }

    private object DownloadStatusMapper : (GameItemData) -> GameItemData {
        override fun invoke(data: GameItemData): GameItemData {
            // Items without a task keep their own status and progress. A task with downtype 3 or
            // higher marks progress complete, and status always mirrors downtype. The item is
            // changed in place and returned.
            DownloadManager.getInstance().getTask(data.downloadUrl)?.let {
                if (it.downtype >= 3) data.progress = 1.0f
                data.status = it.downtype
            }
            return data
        }
    }

    /**
     * A null list hides the widget, while an empty list shows it with no items; the click
     * listeners are attached in both cases.
     */
    private fun bindItems(widget: RecommendWidget, data: List<HomeItemData>?) {
        if (data == null) {
            widget.visibility = View.GONE
        } else {
            widget.setData(data.asSequence()
                .map(ToGameItemMapper)
                .map(DownloadStatusMapper)
                .toList())

            widget.visibility = View.VISIBLE
        }
        // An item with a real id (non-empty and not "0") opens its detail page. Otherwise a
        // downloadable item is queued, and anything else opens its downloadUrl in a VIEW intent if
        // that is not blank.
        widget.setOnItemClickListener { gameItemData: GameItemData, i: Int ->
            if (gameItemData.id.isNotEmpty() && gameItemData.id != "0") DetailPageActivity.start(
                widget.context,
                gameItemData,
                "游戏",
                11000
            ) else if (gameItemData.isDown) {
                val result = DownloadManager.getInstance()
                    .addTask(
                        null,
                        gameItemData.toDownloadData()
                    )
                // addTask returns an empty result on success; a non-empty result is treated as a
                // message and shown to the user.
                if (TextUtils.isEmpty(result)) {
                    InstallActions
                        .report("广告", "游戏", gameItemData.name)
                    Toast.makeText(widget.context, "已开始下载", Toast.LENGTH_LONG).show()
                } else Toast.makeText(widget.context, result, Toast.LENGTH_LONG).show()
            } else {
                val downloadUrl = gameItemData.downloadUrl
                if (!downloadUrl.isNullOrBlank()) startActivity(
                    Intent(Intent.ACTION_VIEW, gameItemData.downloadUrl!!.toUri())
                )
            }
        }
        // Items without a downloadUrl always go to the detail page, whatever their status.
        widget.setOnItemButtonClickListener { data: GameItemData, i: Int ->
            if (TextUtils.isEmpty(data.downloadUrl)) DetailPageActivity.start(
                widget.context,
                data,
                "游戏",
                11000
            ) else when (data.status) {
                // Status 0 starts the task, 1 pauses, 2 resumes, and 3 or 4 hand the existing task
                // to the installer; other statuses ignore the button.
                0 -> if (data.isDown) {
                    val result = DownloadManager.getInstance().addTask(null, data.toDownloadData())
                    if (!TextUtils.isEmpty(result)) {
                        Toast.makeText(widget.context, result, Toast.LENGTH_LONG).show()
                    }
                } else {
                    val downloadUrl = data.downloadUrl
                    if (!downloadUrl.isNullOrBlank()) startActivity(
                        Intent(Intent.ACTION_VIEW, data.downloadUrl!!.toUri())
                    )
                }

                1 -> DownloadManager.getInstance()
                    .pauseTask(data.downloadUrl)

                2 -> DownloadManager.getInstance()
                    .resumeTask(data.downloadUrl)

                // The task is looked up again by URL and passed along with the hosting activity,
                // which is null when the fragment is detached.
                3, 4 -> DownloadManager.getInstance()
                    .startInstall(
                        activity,
                        DownloadManager.getInstance()
                            .getTask(data.downloadUrl)
                    )

                else -> {}
            }
        }
    }

    private fun setupSharedElementCallback() {
        // The snapshot of a RecommendScrollView is wrapped in a Bundle together with its corner
        // radii. A CornerImageView gets its corners added to a Bundle snapshot, or has its Bitmap
        // snapshot wrapped. Any other view keeps the default snapshot.
        requireActivity().setExitSharedElementCallback(object : SharedElementCallback() {
            override fun onCaptureSharedElementSnapshot(view: View, matrix: Matrix, screenBounds: RectF): Parcelable? {
                return if (view is RecommendScrollView) {
                    // This branch casts the default snapshot to Bitmap, so it depends on the
                    // default returning a Bitmap for this view.
                    val bitmap = super.onCaptureSharedElementSnapshot(view, matrix, screenBounds) as Bitmap
                    Bundle().apply {
                        putParcelable(
                            "recommendScrollDetailActivity:sharedElement:snapshot:scroll:bitmap",
                            bitmap
                        )
                        putFloatArray(
                            "recommendScrollDetailActivity:sharedElement:snapshot:scroll:corner",
                            view.getCornerRadius()
                        )
                    }
                } else if (view is CornerImageView) {
                    val snapshot = super.onCaptureSharedElementSnapshot(view, matrix, screenBounds)
                    if (snapshot is Bundle) {
                        snapshot.putFloatArray(
                            "recommendScrollDetailActivity:sharedElement:snapshot:bg:corner",
                            view.corners
                        )
                        snapshot
                    } else Bundle().apply {
                        putParcelable(
                            "recommendScrollDetailActivity:sharedElement:snapshot:bg:bitmap",
                            snapshot as Bitmap
                        )
                        putFloatArray(
                            "recommendScrollDetailActivity:sharedElement:snapshot:bg:corner",
                            view.corners
                        )
                    }
                } else {
                    super.onCaptureSharedElementSnapshot(view, matrix, screenBounds)
                }
            }
        })
    }

    override fun onLateInit() {
        // The checks run in order: no context, a finishing activity or missing data each stop
        // setup, and only missing data shows the init error.
        val activity = context ?: return
        val lateActivity = this.activity
        if (lateActivity != null && lateActivity.isFinishing) return
        if (!this::mData.isInitialized) {
            showInitError()
            return
        }


        setupBanner()
        binding.refreshLayout.setOnRefreshListener { refreshHome() }
        val searchView = binding.search
        val title = mData.search?.title.orEmpty()
        searchView.hint = title
        searchView.setOnEditorActionListener { v, action, event ->
            onSearchEditorAction(searchView, activity, title, v, action, event)
        }
        binding.download.setOnClickListener { v -> onDownloadClick(v) }
        binding.rank.setOnMoreClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW, "xwlink://page/rank".toUri())
                    .setPackage(activity.packageName)
            )
        }
        val evaluation = binding.evaluation
        val evaluationLayoutParams = evaluation.layoutParams as LinearLayout.LayoutParams
        // The evaluation list is sized to the root view's height as it stands when this runs.
        evaluationLayoutParams.height = binding.root.height
        evaluation.layoutParams = evaluationLayoutParams
        val decoration = DensityUtils.dpToPx(activity, 12f).toInt()
        evaluation.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every evaluation item gets a 12dp bottom gap.
                outRect.bottom = decoration
            }
        })
        evaluation.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Paging starts when the last evaluation becomes visible and no page is pending.
                // The loading row is shown, and the last item's time becomes the cursor for the
                // next request.
                if (isLoadingMore) return
                val adapter = evaluationAdapter ?: return
                val manager = recyclerView.layoutManager as LinearLayoutManager
                // An empty list has no last evaluation to page on from.
                if (adapter.getEvaluations().isNotEmpty() &&
                    manager.findLastVisibleItemPosition() == adapter.getEvaluations().size - 1) {
                    adapter.showLoadingState()
                    (adapter.getEvaluations().last().time)?.let { loadMoreEvaluation(it.toLong()) }
                    isLoadingMore = true
                }
            }

            fun loadMoreEvaluation(since: Long) {
                scope.launch {
                    // The request runs on IO. A failed status with a message shows that message as
                    // a toast, and the page's data is still appended.
                    val result =
                        withContext(Dispatchers.IO) { InstallerApi.getHomeData(since) }
                    if (!result.status && !result.msg.isNullOrBlank()) {
                        ToastUtils.makeText(result.msg).show()
                    }
                    evaluationAdapter?.appendEvaluations(result.data)
                    isLoadingMore = result.data.isNullOrEmpty()
                }
            }
        })
        // bindHomeData and updateBadge run last, after every listener is in place.
        bindHomeData()
        updateBadge()
    }

    override suspend fun initializeSuspend() {
        // mData is replaced only when the fetch reports success, and it is read from the
        // repository cache; a failed fetch keeps the previous data or leaves it uninitialized.
        if (HomeRepository.fetchHomeData(HomeRepository.HomeCategory.RECOMMEND)) {
            mData =
                HomeRepository.cachedHomeData!!
        }
    }

    override fun onInitFinished() {
        InstallActions.report("浏览", "游戏", "推荐")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with removal in onDestroy, so the listener spans the
        // fragment's lifetime.
        DownloadManager.getInstance().addListener(itemStateListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.getInstance().removeListener(itemStateListener)
    }

    private fun refreshItemState(state: RecommendWidget.DownloadState) {
        // Cached widgets are notified first. A widget returning false no longer handles this URL
        // and is dropped, and an empty list removes the key.
        viewsByKey[state.url]?.let { list ->
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val alive = iterator.next().onDownloadStateChanged(state)
                if (!alive) iterator.remove()
            }
            if (list.isEmpty()) viewsByKey.remove(state.url)
        }
        // Then every direct child of body that is a RecommendWidget is notified, and those
        // returning true are recorded under the URL; views nested deeper are not scanned.
        binding.body.iterator().forEach {
            if (it is RecommendWidget && it.onDownloadStateChanged(state)) {
                viewsByKey.getOrPut(state.url) { ArrayList() }.add(it)
            }
        }
    }

    private fun updateItemStateAsync(state: RecommendWidget.DownloadState) {
        AppExecutors.getInstance().mainThread().execute { refreshItemState(state) }
    }

    override fun onContentReady() {
        if (!this::mData.isInitialized) return
        // Clearing the flag re-enables evaluation paging, since bindHomeData then installs a fresh
        // adapter.
        isLoadingMore = false
        val list = ArrayList<RecommendBannerData>()
        mData.diyFlash?.let { list.addAll(it) }
        mData.recommendFlash?.let { list.addAll(it) }
        // refreshData updates the existing pager; create runs only in setupBanner, which is called
        // from onLateInit.
        binding.banner.refreshData(list)
        bindHomeData()
        updateBadge()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = binding.root

    /**
     * Any touch while the search box has focus hides the keyboard; returning false leaves the
     * touch to normal dispatch.
     */
    override fun onTouchIntercept(ev: MotionEvent): Boolean {
        val search = binding.search
        if (search.hasFocus()) {
            hideKeyboard(search)
        }
        return false
    }
}
