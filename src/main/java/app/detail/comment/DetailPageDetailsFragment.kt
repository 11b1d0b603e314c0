/*
 * Shows the details section of a game page: screenshots, an HTML introduction that collapses to
 * three lines, gift packs and three recommendation lines, all filled from the GameItemData and
 * GameDetailData passed as arguments through create. onCreateView inflates the binding at a fixed
 * placeholder height. onContentReady runs initializeSuspend on the IO dispatcher and then
 * onLateInit, which switches the root to wrap content and binds every section. The introduction is
 * set twice: first as plain HTML text, then again after a background pass has loaded its images
 * and made them clickable. Download events reach the recommendation lines through stateListener,
 * which is registered at the end of onLateInit and removed in onDestroyView.
 */
package app.detail.comment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.download2.DownloadManager
import app.emulator.DensityUtils
import app.emulator.ScreenUtils
import app.emulator.ToastUtils
import app.emulator.download.RecommendWidget
import app.emulator.download.SpaceItemDecoration
import app.install.ApiUrls
import app.ui.base.LateInitFragment
import app.ui.binding.DetailPageBinding
import app.ui.binding.LayoutGameDetailGiftPackBinding
import app.adapter.ScreenshotAdapter
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.widget.RecommendLine
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.ShowScreenshotActivity
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.FloatRef
import kotlin.jvm.internal.Ref.ObjectRef
import kotlin.math.abs
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.resource.gif.GifDrawable
import user.UserSession
import com.bumptech.glide.Glide

class DetailPageDetailsFragment : LateInitFragment() {
    private lateinit var mBinding: DetailPageBinding
    /**
     * Screen width minus 24dp, in pixels; at 1080px wide and density 3 this is 1080 - 72 = 1008.
     */
    private var maxTextWidth = 0
    private var textPadding = 0f
    private lateinit var mGameItemData: GameItemData
    private lateinit var mGameDetailData: GameDetailData
    /**
     * Set to true only by the post-layout height checks, once the introduction is taller than
     * 40dp. toggleExpand reads it to decide whether collapsing brings back the shadow. Nothing
     * here resets it to false.
     */
    private var isTextOverflowing = false

    /**
     * Holds the name and detail address built in onLateInit; it stays empty until onLateInit has
     * run.
     */
    var summaryText = ""
        private set

    /**
     * Set as the callback of each loaded GIF so that its frame changes redraw the introduction.
     * Drawable keeps its callback only weakly, so holding it in a field keeps it alive as long as
     * the fragment.
     */
    private val drawableCallback: Drawable.Callback = object : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            //gif帧变化时刷新textview
            val tv = mBinding.tvDetailedIntroduction
            // For example, with maxLines 3 and 10 lines of text the redraw is skipped; once
            // expanded, maxLines is Int.MAX_VALUE and every frame invalidates.
            if (tv.lineCount > tv.maxLines) {
                //4行文字在三行显示，总会走这里，但是没必要调
                if (tv.maxLines != Int.MAX_VALUE) {
                    return
                }
            }

            tv.invalidate()
        }

        // Scheduling requests are ignored; only invalidateDrawable is acted on.
        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        }
    }
    /**
     * Lazy, so the same listener instance is added in onLateInit and removed in onDestroyView.
     */
    private val stateListener by lazy {
        object : RecommendWidget.ItemStateListener {
            override fun onItemStateChanged(event: RecommendWidget.DownloadState) {
                // Events come on the download threads; the lines are updated on the main thread.
                mBinding.root.post {
                    mBinding.rlRecommend.onDownloadStateChanged(event)
                    mBinding.rlEveryonePlaying.onDownloadStateChanged(event)
                    mBinding.rlMayAlsoLike.onDownloadStateChanged(event)
                }
            }
        }
    }

    companion object Factory {
        /**
         * The argument keys here must match the ones read in onCreateView. notInitHeight is the
         * placeholder root height used until onLateInit runs.
         */
        fun create(
            notInitHeight: Int,
            gameItemData: GameItemData,
            gameDetailData: GameDetailData
        ): DetailPageDetailsFragment {
            val args = Bundle()
            args.putInt("ARGUMENT_NOT_INIT_HEIGHT", notInitHeight)
            args.putParcelable("ARGUMENT_GAME_ITEM_DATA", gameItemData)
            args.putParcelable("ARGUMENT_GAME_DETAIL_DATA", gameDetailData)

            val fragment = DetailPageDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onContentReady() {
        run {
            // onLateInit runs only after initializeSuspend has finished on the IO thread.
            scope.launch {
                // 在IO线程进行初始化工作，确保协程完成后再调用下面的代码
                val job = launch(Dispatchers.IO) { initializeSuspend() }
                // join suspends the outer coroutine without blocking its thread.
                job.join()
                // 上面的代码已经完成，可以放心执行下面的代码
                onLateInit()
            }
        }
    }

    override fun onLateInit() {
        // Returns before any setup when detached or finishing, so the download listener is not
        // registered in that case.
        activity ?: return
        if (requireActivity().isFinishing) return

        maxTextWidth =
            ScreenUtils.getScreenWidth(requireContext()) - DensityUtils.dpToPx(requireContext(), 24f).toInt()
        textPadding = DensityUtils.dpToPx(requireContext(), 12f)
        // clear boot view 让高度自适应以让父容器测量正确宽高
        view?.run {
            // Replaces the fixed placeholder height set in onCreateView.
            val rlp = layoutParams
            rlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = rlp
        }
        // rv screenshot
        mBinding.rvScreenshot.run {
            // Without screenshots only this block is skipped; return@run leaves the rest of
            // onLateInit running.
            val cutPics = mGameDetailData.gameInfo?.cutpics ?: return@run
            val manager =
                androidx.recyclerview.widget.LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                    false)
            layoutManager = manager
            // Tapping a screenshot opens the viewer on the whole list at that position.
            adapter = ScreenshotAdapter(cutPics) { _, position: Int ->
                ShowScreenshotActivity.open(
                    context,
                    cutPics,
                    position
                )
            }
            addItemDecoration(
                SpaceItemDecoration(DensityUtils.dpToPx(context, 4f).toInt(), 1, false)
            )
        }

        // tv content
        val tv = mBinding.tvDetailedIntroduction
        run {
            // Runs on IO because the second Html.fromHtml call goes through loadImage, which
            // blocks on a network read for each image.
            scope.launch(Dispatchers.IO) {
                val imageGetter = Html.ImageGetter { source ->
                    loadImage(tv, this@DetailPageDetailsFragment, source)
                }
                val content = mGameDetailData.gameInfo?.content ?: ""
                // First pass without an image getter, so the text appears before any image is
                // fetched.
                val spanned = Html.fromHtml(content)
                tv.post {
                    setTextAndPost(tv, spanned, this@DetailPageDetailsFragment)
                }
                // Second pass: each img source is fetched through loadImage before fromHtml
                // returns.
                val spanText = Html.fromHtml(content, imageGetter, null)
                // Clickable spans are added only when fromHtml returns a SpannableStringBuilder;
                // otherwise the text is shown without them.
                if (spanText is SpannableStringBuilder) {
                    // 这里遍历spanned中图片，给图片添加一个可点击的span
                    val images = ArrayList<String>()
                    val spans = spanText.getSpans(0, spanText.length, ImageSpan::class.java)
                    for (span in spans) {
                        val start = spanText.getSpanStart(span)
                        val end = spanText.getSpanEnd(span)
                        val url = span.source
                        // Spans that are no longer attached or that have no source get no click
                        // span and are not added to the list.
                        if (start == -1 || end == -1 || url.isNullOrEmpty()) continue
                        images.add(url)
                        val imgSpan = ScreenshotSpan(tv, images, url)
                        // The ScreenshotSpan covers the same range as the image, so a tap on the
                        // picture lands on it in handleTouch.
                        spanText.setSpan(imgSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                }

                // Replaces the first-pass text and installs the tap handling.
                tv.post {
                    setTextWithTouch(tv, spanText, this@DetailPageDetailsFragment)
                }
            }
        }

        // tv expand
        tv.maxLines = 3
        // Holds the expanded state across clicks. It starts false, so the first click expands.
        val expend = BooleanRef()
        // ic_unfold goes with the collapsed state and ic_fold with the expanded one.
        val tvDrawable = ResourcesCompat.getDrawable(tv.resources, R.mipmap.ic_unfold, null)
        val tvDrawable2 = ResourcesCompat.getDrawable(tv.resources, R.mipmap.ic_fold, null)
        mBinding.tvDetailedIntroductionExpand.setOnClickListener {
            toggleExpand(
                expend,
                mBinding.tvDetailedIntroductionExpand,
                tv,
                tvDrawable2,
                this,
                tvDrawable,
                it
            )
        }

        // 原详情地址
        summaryText = StringBuilder().append("名称：").append(mGameItemData.name).append("\n\t\n\n地址：")
            .append(ApiUrls.buildUrl(mGameItemData.id)).toString()
        // gift pack
        run {
            val giftPackList = mGameDetailData.giftPackInfo
            // When there are no gift packs, both the gift divider and the list are hidden.
            if (giftPackList.isNullOrEmpty()) {
                mBinding.ivDividerGift.visibility = View.GONE
                mBinding.llGiftPackInfo.visibility = View.GONE
            } else {
                mBinding.ivDividerGift.visibility = View.VISIBLE
                // When gift packs are shown, the divider below them loses its top margin.
                val lp = mBinding.ivDivider.layoutParams as ViewGroup.MarginLayoutParams
                lp.topMargin = 0
                mBinding.ivDivider.layoutParams = lp

                mBinding.llGiftPackInfo.run {
                    visibility = View.VISIBLE
                    // One inflated row per gift pack, appended in list order.
                    for (giftPack in giftPackList) {
                        addView(buildGiftPackItem(giftPack))
                    }
                }
            }
        }
        // may also like
        run {
            val list = mGameDetailData.mayAlsoLike
            // Each of the three recommendation blocks hides its line and its divider when its list
            // is null or empty.
            if (list.isNullOrEmpty()) {
                mBinding.ivDivider.visibility = View.GONE
                mBinding.rlMayAlsoLike.visibility = View.GONE
            } else {
                bindRecommendLine(mBinding.rlMayAlsoLike, list)
            }
        }

        // everyone is playing
        run {
            val list = mGameDetailData.everyonePlaying
            if (list.isNullOrEmpty()) {
                mBinding.ivDivider2.visibility = View.GONE
                mBinding.rlEveryonePlaying.visibility = View.GONE
            } else {
                bindRecommendLine(mBinding.rlEveryonePlaying, list)
            }
        }

        // recommend
        run {
            val list = mGameDetailData.recommend
            if (list.isNullOrEmpty()) {
                mBinding.ivDivider3.visibility = View.GONE
                mBinding.rlRecommend.visibility = View.GONE
            } else {
                bindRecommendLine(mBinding.rlRecommend, list)
            }
        }

        // register task listener
        DownloadManager
            .getInstance()
            .addListener(stateListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DownloadManager.getInstance().removeListener(stateListener)
    }

    /**
     * Converts each item and copies progress and status from an existing download task with the
     * same URL, so a line shows the current download state when it is first bound. Items without a
     * task keep their converted values.
     */
    private fun bindRecommendLine(line: RecommendLine, list: List<HomeItemData>) {
        val transformed = ArrayList<GameItemData>(list.size)
        list.forEach {
            val itemData = it.toGameItemData()
            val task = DownloadManager.getInstance().getTask(itemData.downloadUrl)
            if (task != null) {
                itemData.progress = task.fdownprogress
                itemData.status = task.downtype
            }
            transformed.add(itemData)
        }

        line.setData(transformed)
        // Item taps open the detail page for that game.
        line.setOnItemClickListener { data, _ ->
            DetailPageActivity.start(
                line.context, data, "游戏内页"
            )
        }
        line.setOnItemButtonClickListener { data: GameItemData, _ ->
            // 按下载状态处理按钮点击
            when (data.status) {
                0 -> {
                    if (data.isDown) {
                        val error = DownloadManager.getInstance().addTask(
                            null,
                            data.toDownloadData()
                        )
                        // addTask returns an error message; a non-empty one is shown as a long
                        // toast.
                        if (!TextUtils.isEmpty(error)) {
                            Toast.makeText(
                                line.context,
                                error,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // A blank URL makes the tap do nothing.
                        if (!data.downloadUrl.isNullOrBlank()) {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(data.downloadUrl)
                            )
                            startActivity(intent)
                        }
                    }
                }
                1 -> {
                    DownloadManager.getInstance().pauseTask(data.downloadUrl)
                }
                2 -> {
                    DownloadManager.getInstance().resumeTask(data.downloadUrl)
                }
                3, 4 -> {
                    DownloadManager.getInstance().startInstall(
                        activity,
                        DownloadManager.getInstance().getTask(data.downloadUrl)
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the arguments or either parcelable are missing, the result is a null view and no
        // binding is created.
        arguments?.run {
            mGameItemData = getParcelable("ARGUMENT_GAME_ITEM_DATA") ?: return null
            mGameDetailData = getParcelable("ARGUMENT_GAME_DETAIL_DATA") ?: return null
            val notInitHeight = getInt("ARGUMENT_NOT_INIT_HEIGHT")
            mBinding = DetailPageBinding.inflate(inflater, container, false)
            // The root starts at the height passed to create; onLateInit later replaces it with
            // wrap content.
            mBinding.root.layoutParams = mBinding.root.layoutParams.apply { height = notInitHeight }
            return mBinding.root
        } ?: return null
    }

    @SuppressLint("SetTextI18n")
    private fun buildGiftPackItem(giftPack: GameDetailData.GiftPackInfo): View {
        val line = LayoutGameDetailGiftPackBinding.inflate(
            layoutInflater, null, false
        )
        val tvTitle = line.titleText
        tvTitle.text = giftPack.title
        val progressBar = line.progressBar
        progressBar.max = giftPack.totalNum
        // A usedNum below 6 leaves the bar empty while the text still shows the real percentage;
        // for example, 5 of 100 shows an empty bar and 5%.
        progressBar.progress = if (giftPack.usedNum < 6) 0 else giftPack.usedNum
        // For example, 30 used of 120 gives 30 / 120 * 100 = 25, shown as 25%.
        val progress = (giftPack.usedNum.toFloat() / giftPack.totalNum * 100).toInt()
        val tvProgress = line.progressText
        tvProgress.text = "已发放$progress%"
        line.receiveButton.setOnClickListener {
            this.onGiftPackClick(giftPack, it)
        }
        return line.root
    }

    private fun onGiftPackClick(giftPack: GameDetailData.GiftPackInfo, btnReceive: View) {
        // Logged-out users get no feedback, and no request is sent.
        if (!UserSession.isLoggedIn(requireContext())) return
        scope.launch {
            // Disabled while the request runs, so repeated taps don't send duplicate requests; it
            // is re-enabled after any result.
            btnReceive.isEnabled = false
            val key = withContext(Dispatchers.IO) {
                InstallerApi.drawGiftPack(
                    giftPack.id,
                    UserSession.loginInfo.token
                )
            }
            // A successful response with data shows the key in a dialog. Otherwise the server
            // message is shown as a toast, or a network error when there is no message.
            if (key.status && key.data != null) {
                val dialog = GiftPackKeyDialog(requireContext(), key.data)
                dialog.show()
            } else if (key.msg.isNullOrEmpty()) {
                ToastUtils.makeTextRes(
                    R.string.network_error
                ).show()
            } else {
                ToastUtils.makeText(key.msg).show()
            }
            btnReceive.isEnabled = true
        }
    }

    /**
     * Flips the expand state and swaps the text, the end icon and the shadow. Expanded shows all
     * lines and hides the shadow; collapsed returns to three lines and shows the shadow only when
     * the text was found to overflow.
     */
    private fun toggleExpand(
        expend: BooleanRef,
        tvExpand: TextView,
        tvContent: TextView,
        tvDrawable2: Drawable?,
        fragment: DetailPageDetailsFragment,
        tvDrawable: Drawable?,
        view: View
    ) {
        expend.element = !expend.element
        // Index 2 of the relative compound drawables is the end drawable. Its bounds are reused
        // because setCompoundDrawablesRelative does not size drawables, and a drawable without
        // bounds would not show.
        val drawable = tvExpand.compoundDrawablesRelative[2]
        val rect = drawable.bounds
        if (expend.element) {
            tvContent.maxLines = Int.MAX_VALUE
            tvExpand.text = "折叠"
            tvDrawable2?.setBounds(rect)
            tvExpand.setCompoundDrawablesRelative(null, null, tvDrawable2, null)
            fragment.mBinding.ivDetailedIntroductionShadow.visibility = View.GONE
        } else {
            tvContent.maxLines = 3
            tvExpand.setText(R.string.expend_all)
            tvDrawable?.setBounds(rect)
            tvExpand.setCompoundDrawablesRelative(null, null, tvDrawable, null)
            if (fragment.isTextOverflowing) {
                fragment.mBinding.ivDetailedIntroductionShadow.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called after layout. At density 3 the 40dp limit is 120px, so a taller introduction shows
     * the shadow and marks the text as overflowing. It never hides the shadow or clears the flag.
     */
    private fun updateHeightVisibility(tv: TextView, fragment: DetailPageDetailsFragment) {
        if (tv.height > DensityUtils.dpToPx(tv.context, 40f)) {
            fragment.mBinding.ivDetailedIntroductionShadow.visibility = View.VISIBLE
            fragment.isTextOverflowing = true
        }
    }

    /**
     * Same height check as updateHeightVisibility, run after the first-pass text is laid out.
     */
    private fun showIfTall(tv: TextView, fragment: DetailPageDetailsFragment) {
        if (tv.height > DensityUtils.dpToPx(tv.context, 40f)) {
            fragment.mBinding.ivDetailedIntroductionShadow.visibility = View.VISIBLE
            fragment.isTextOverflowing = true
        }
    }

    /**
     * A press and release count as a tap only when the finger moved less than touchSlop on both
     * axes, measured in screen coordinates. For example, with a 30px slop a 20px move is a tap and
     * a 40px move is ignored. It always returns true, so the TextView's own touch handling never
     * sees these events.
     */
    private fun handleTouch(
        touchDownX: FloatRef,
        touchDownY: FloatRef,
        touchSlop: Float,
        tv: TextView,
        view: View,
        event: MotionEvent
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX.element = event.rawX
                touchDownY.element = event.rawY
            }

            MotionEvent.ACTION_UP -> {
                val dx = touchDownX.element - event.rawX
                val dy = touchDownY.element - event.rawY
                if (abs(dx) < touchSlop && abs(dy) < touchSlop) {
                    val spanned = tv.text
                    // TextView stores Spanned text set with the normal buffer type as a
                    // SpannedString, which is why this check matches the text set in
                    // setTextWithTouch. Text of any other type ignores taps.
                    if (spanned is SpannedString) {
                        // Converts the touch point to layout coordinates by removing the padding
                        // and adding the scroll, then finds the character offset under it.
                        val x = event.x - tv.totalPaddingLeft + tv.scrollX
                        val y = event.y - tv.totalPaddingTop + tv.scrollY
                        val line = tv.layout.getLineForVertical(y.toInt())
                        val offset = tv.layout.getOffsetForHorizontal(line, x)
                        // The first clickable span at that offset, such as a ScreenshotSpan, gets
                        // the tap; anything else counts as a click on the view.
                        val spans = spanned.getSpans(offset, offset, ClickableSpan::class.java)
                        if (spans.isNotEmpty()) {
                            spans[0].onClick(tv)
                        } else {
                            tv.performClick()
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Image getter for the second HTML pass, running on the IO thread. It must return the drawable
     * itself, so both branches block until the image is ready. Any exception yields null.
     */
    private fun loadImage(
        tv: TextView,
        fragment: DetailPageDetailsFragment,
        source: String
    ): Drawable? {
        try {
            if (source.endsWith(".gif")) {
                // The latch makes this thread wait for Glide's callback, which arrives on another
                // thread. A failed load counts down with the holder still empty, so null is
                // returned.
                val countDownLatch = CountDownLatch(1)
                val holder = ObjectRef<Drawable>()
                Glide.with(tv.context).asGif().load(source).listener(object : RequestListener<GifDrawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<GifDrawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        countDownLatch.countDown()
                        return false
                    }

                    override fun onResourceReady(
                        resource: GifDrawable,
                        model: Any,
                        target: Target<GifDrawable?>?,
                        dataSource: com.bumptech.glide.load.DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (resource != null) {
                            // Sized to the GIF's own dimensions, looped forever (-1) and started.
                            // Its callback makes each frame redraw the introduction.
                            resource.setBounds(Rect(0, 0, resource.intrinsicWidth, resource.intrinsicHeight))
                            resource.callback = fragment.drawableCallback
                            resource.setLoopCount(-1)
                            holder.element = resource
                            resource.start()
                        }
                        countDownLatch.countDown()
                        // Returning true keeps Glide from handing the resource to the submit
                        // target.
                        return true
                    }
                }).submit()
                countDownLatch.await()
                return holder.element
            } else {
                val url = URL(source)
                url.openStream().use {
                    val drawable = Drawable.createFromResourceStream(tv.resources, null, it, "src")
                    // Scaled to the TextView's width with the aspect ratio kept: an 800x400 image
                    // in a 1000px-wide view gets bounds of 1000x500.
                    val scale = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight
                    drawable.setBounds(0, 0, tv.width, (tv.width / scale).toInt())
                    return drawable
                }
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Shows the first-pass text and checks its height after the next layout.
     */
    private fun setTextAndPost(
        tv: TextView,
        spanned: Spanned,
        fragment: DetailPageDetailsFragment
    ) {
        tv.text = spanned
        tv.post {
            showIfTall(tv, fragment)
        }
    }

    /**
     * Shows the text with the image click spans and installs the tap handler. The touch-down
     * position lives in the two FloatRefs shared by every call of the listener.
     */
    private fun setTextWithTouch(
        tv: TextView,
        span: android.text.Spanned,
        fragment: DetailPageDetailsFragment
    ) {
        tv.text = span
        tv.post {
            updateHeightVisibility(tv, fragment)
        }
        // At density 3 this is 30px.
        val touchSlop = DensityUtils.dpToPx(tv.context, 10f)

        // dispatch taps to the clickable spans by hand
        val touchDownX = FloatRef()
        val touchDownY = FloatRef()
        tv.setOnTouchListener { view: View, event: android.view.MotionEvent ->
            handleTouch(
                touchDownX,
                touchDownY,
                touchSlop,
                tv,
                view,
                event
            )
        }
    }

}
