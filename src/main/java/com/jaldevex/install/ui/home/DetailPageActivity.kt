/*
 * Shows one game's detail page. It takes a GameItemData from the "data" extra, or builds an empty
 * one from an "id" query parameter in the launching URI. getDetailData then fetches the detail and
 * favourite status from InstallerApi in coroutines and posts initContent, which builds the
 * two-page pager (details, comments), the header, tags and bottom bar. The install button responds
 * to clicks that reserve, open a link, or start, pause, resume or install through DownloadManager.
 * It also follows a DownloadListener2 registered on that manager, whose callbacks relabel it only
 * when the URL matches itemData. Activity results refresh the download badge or reload fragment
 * content.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.jaldevex.install.widget.AutoHeightViewPager
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import app.ui.base.DisabledFeatureFlag
import app.ui.base.LateInitFragment
import app.ui.base.ScopedActivity
import app.download.DownloadListener2
import app.install.ApiUrls
import app.install.InstallActions
import app.ui.binding.ActivityHomeGameDetailBinding
import app.download2.DownloadManager
import app.detail.comment.DetailCommentFragment as CommentFragment
import app.detail.comment.DetailPageDetailsFragment as DetailsFragment
import app.detail.comment.InstallerApi
import user.UserSession
import app.emulator.DensityUtils
import app.emulator.ImageTargets
import app.emulator.ToastUtils

class DetailPageActivity : ScopedActivity() {
    private lateinit var binding: ActivityHomeGameDetailBinding
    private lateinit var detailsFragment: DetailsFragment
    private lateinit var commentFragment: CommentFragment
    private lateinit var fragmentList: List<LateInitFragment>
    /**
     * Sent to InstallActions.report with the browse event. It stays empty when the launching
     * intent has no "channel" extra.
     */
    private var channel: String = ""
    /**
     * Set once in onCreate before anything reads it. getDetailData later lets detailData write
     * into it, so the labels set in initContent reflect the fetched detail.
     */
    private lateinit var itemData: GameItemData
    /**
     * Holds the running reservation request; onDownloadClick ignores taps while it is active, so
     * two toggles cannot overlap.
     */
    private var downloadJob: Job? = null
    /**
     * Only assigned on getDetailData's success path; bindHeader and the details fragment read it
     * afterwards.
     */
    private lateinit var detailData: GameDetailData
    private var collectJob: Job? = null
    /**
     * Local mirrors of the server's favourite and reservation flags. Each is flipped only when the
     * toggle request reports success.
     */
    private var isFavorite = false
    private var isReserved = false

    /**
     * Added to DownloadManager in updateInstallButton and removed in onDestroy. Callbacks that
     * touch the button hop to the UI thread first, by post or runOnUiThread.
     */
    private val downloadListener = object : DownloadListener2 {
        override fun onProgress(url: String, size: Long, progress: Float) {
            if (itemData.downloadUrl == url) {
                binding.installButton.post {
                    // Progress is a fraction, so 0.42 is formatted as 42.0 into the pause label.
                    binding.installButton.text = getString(R.string.pause_percent_format, progress * 100)
                }
            }
        }

        override fun onComplete(url: String, path: String) {
            binding.installButton.post {
                if (itemData.downloadUrl == url) {
                    binding.installButton.isEnabled = true
                    binding.installButton.setText(R.string.install)
                }
            }
        }

        override fun onPause(url: String) {
            if (itemData.downloadUrl == url) {
                runOnUiThread {
                    binding.installButton.run {
                        isEnabled = true
                        // Swaps the pause wording for the resume wording inside the current label,
                        // keeping the percentage that onProgress last wrote.
                        text = Regex("暂停").replace(text, "继续")
                    }
                }
            }
        }

        override fun onCancel(url: String) {
            // Cancel and removal both change the number of tasks, so the badge is refreshed
            // whichever URL they belong to. Cancels come on the download threads.
            runOnUiThread { updateDownloadCount() }
        }

        override fun onRemove(url: String, gameId: String?) {
            updateDownloadCount()
            if (itemData.downloadUrl == url) {
                runOnUiThread {
                    binding.installButton.run {
                        isEnabled = true
                        // Returns the button to a plain download label once this game's task is
                        // removed.
                        text = "下载"
                    }
                }
            }
        }
    }

    /**
     * Keeps the bottom bar in step with the selected page: page 0 is the details page, any other
     * position is the comments page.
     */
    private inner class PageChangeListener(
        private val pager: AutoHeightViewPager,
        private val activity: DetailPageActivity,
    ) :
        ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Asks the pager to measure again, so its height follows the newly selected page.
            pager.requestLayout()
            if (position == 0) {
                activity.binding.commentButton.visibility = View.GONE
                activity.binding.collectionButton.visibility = View.VISIBLE
                activity.binding.collectionButton.isEnabled = true
                // On the details page the install and share buttons still obey
                // DisabledFeatureFlag, as onCreate does.
                activity.binding.installButton.visibility =
                    if (DisabledFeatureFlag.isEnabled()) View.GONE else View.VISIBLE
                activity.binding.shareButton.visibility =
                    if (DisabledFeatureFlag.isEnabled()) View.GONE else View.VISIBLE
            } else {
                activity.binding.commentButton.visibility = View.VISIBLE
                activity.binding.collectionButton.visibility = View.GONE
                activity.binding.collectionButton.isEnabled = false
                activity.binding.installButton.visibility = View.GONE
                activity.binding.shareButton.visibility = View.GONE
            }
        }
    }

    /**
     * Branches on itemData's state. With no download URL the tap toggles a reservation. With a URL
     * but isDown false it opens the URL in an outside viewer. With no task it queues a new
     * download. With an existing task it acts on the task's downtype.
     */
    private fun onDownloadClick(button: TextView, view: View) {
        val url = itemData.downloadUrl
        if (url.isNullOrEmpty()) {
            // No download yet: the button reserves the game instead
            if (!fragmentList[0].isLateInitDone || downloadJob?.isActive == true) return
            if (UserSession.isLoggedIn(this@DetailPageActivity)) {
                downloadJob = launch {
                    val result = async(Dispatchers.IO) {
                        // Type 2 is used for reservations here. The last argument is 1 when the
                        // game is already reserved, so the same call both adds and cancels.
                        InstallerApi.modifyCollection(
                            UserSession.loginInfo.token, 2, itemData.id,
                            if (isReserved) 1 else 0
                        )
                    }.await()
                    var status = result.status
                    // Example: not reserved, request succeeds, so the button shows reserved and
                    // isReserved becomes true. Reserved, request fails: status false is inverted
                    // to true, so the button keeps its reserved look and the flag stays.
                    updateReserveButton(if (isReserved) !status else status)
                    if (status) isReserved = !isReserved
                }
            }
        } else {
            val downloadedData = DownloadManager.getInstance().getTask(itemData.downloadUrl)
            if (!itemData.isDown) {
                if (!url.isNullOrBlank()) {
                    val uri = Uri.parse(itemData.downloadUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            } else if (downloadedData == null) {
                // Sets the label to 0% before the task is added, so it looks right before the
                // first onProgress arrives.
                button.text = "暂停 (0%)"
                val data = itemData.toDownloadData()
                // addTask returns an error text; null or empty means the task was accepted, and
                // only then is the download reported.
                val errorMessage = DownloadManager.getInstance().addTask(null, data)
                if (errorMessage.isNullOrEmpty()) {
                    InstallActions.download(itemData.id, itemData.name)
                } else {
                    Toast.makeText(button.context, errorMessage, Toast.LENGTH_LONG).show()
                }
                // The badge is refreshed whether or not the add succeeded.
                updateDownloadCount()
            } else {
                // downtype 1 means the task is running, so this pauses it. The button stays
                // disabled until onPause enables it again. 2 means paused, so this resumes it. 3
                // or higher means finished, so this starts the install. Lower values do nothing.
                when (downloadedData.downtype) {
                    1 -> {
                        button.isEnabled = false
                        DownloadManager.getInstance().pauseTask(downloadedData.downurl)
                    }

                    2 -> {
                        // Resuming shows the pause label with the stored progress, e.g.
                        // fdownprogress 0.5 shows 50.0, until onProgress takes over.
                        button.text =
                            getString(R.string.pause_percent_format, downloadedData.fdownprogress * 100)
                        DownloadManager.getInstance().resumeTask(downloadedData.downurl)
                    }

                    else -> {
                        if (downloadedData.downtype >= 3) {
                            DownloadManager.getInstance().startInstall(this, downloadedData)
                            InstallActions.install(downloadedData.gameid, downloadedData.name)
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing while ApiUrls.baseUrl is empty. Request code 11000 makes onActivityResult
     * refresh the download badge on return.
     */
    private fun onSearchClicked(view: View) {
        if (!TextUtils.isEmpty(ApiUrls.baseUrl)) {
            val intent = Intent(this, GameSearchActivity::class.java)
            startActivityForResult(intent, 11000)
        }
    }

    /**
     * Uses the same 11000 code, so returning from the task list refreshes the badge.
     */
    private fun onDownloadsClicked(view: View) {
        val intent = Intent(this, DownloadTasksActivity::class.java)
        startActivityForResult(intent, 11000)
    }

    /**
     * Only logged-in users can post. Code 11001 makes a successful post reload the comments page.
     */
    private fun onCommentClicked(view: View) {
        if (UserSession.isLoggedIn(this)) {
            PostCommentActivity.start(
                this,
                itemData.id,
                itemData.name,
                11001
            )
        }
    }

    /**
     * Shares the details fragment's summary as plain text through a chooser. A blank summary
     * shares nothing.
     */
    private fun onShareClicked(view: View) {
        val message = detailsFragment.summaryText
        if (message.isBlank()) {
            return
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, detailsFragment.summaryText)
        startActivity(
            Intent.createChooser(
                shareIntent,
                "分享"
            )
        )
    }

    /**
     * Same toggle scheme as the reservation in onDownloadClick, but with collection type 1 and the
     * heart icon. The reserve action is reported only when adding a favourite, before the request
     * runs.
     */
    private fun onCollectClicked(view: View) {
        if (!fragmentList[0].isLateInitDone || collectJob?.isActive == true) return
        if (UserSession.isLoggedIn(this)) {
            if (!isFavorite) InstallActions.reserve(itemData.id, itemData.name)
            collectJob = launch {
                val result = async(Dispatchers.IO) {
                    InstallerApi.modifyCollection(
                        UserSession.loginInfo.token,
                        1,
                        itemData.id,
                        if (isFavorite) 1 else 0
                    )
                }.await()
                var status = result.status
                // Example: favourite and request succeeds gives the off icon and isFavorite false;
                // a failed request leaves the icon showing the current state.
                updateCollectionIcon(if (isFavorite) !status else status)
                if (status) isFavorite = !isFavorite
            }
        }
    }

    private fun onRetryClicked(
        activity: DetailPageActivity,
        id: String,
        view: View
    ) {
        // progressFrame is still visible from showLoadError, so only the retry text and spinner
        // are swapped before loading again.
        binding.retryText.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        getDetailData(id)
    }

    override fun finish() {
        super.finish()
        // Exit slide pairs with the enter animation set in start.
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unhooks the listener added in updateInstallButton, so download callbacks stop touching
        // this activity's views.
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    private fun showLoadError(id: String) {
        binding.progressFrame.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
        binding.retryText.visibility = View.VISIBLE
        // The listener keeps the id, so a retry reloads the same game.
        binding.retryText.setOnClickListener { view ->
            onRetryClicked(this, id, view)
        }
    }

    /**
     * Starts the detail and favourite-status requests together and awaits both before checking
     * either. A missing result, a false status or missing data shows the server message, if any,
     * and the retry view.
     */
    private fun getDetailData(id: String): Job {
        return launch {
            val detailDeferred = async(Dispatchers.IO) {
                InstallerApi.getGameDetail("https://api3.example/installer/gamedetail", id)
            }
            val isCollectedDeferred = async(Dispatchers.IO) {
                InstallerApi.getCollectionStatus(UserSession.loginInfo.token, 1, itemData.id)
            }
            val result = detailDeferred.await()
            val collectionStatus = isCollectedDeferred.await()
            if (result == null || !result.status || result.data == null) {
                if (result?.msg != null) {
                    ToastUtils.makeText(result.msg, Toast.LENGTH_LONG).show()
                }
                showLoadError(id)
                return@launch
            }
            // Games without a package path can only be reserved, so fetch the reservation state
            if (result.data!!.gameInfo!!.path.isNullOrEmpty()) {
                val reserveResult = async(Dispatchers.IO) {
                    InstallerApi.getCollectionStatus(
                        UserSession.loginInfo.token,
                        2,
                        itemData.id
                    )
                }.await()
                // A status value of exactly 1 counts as set; null or any other value counts as not
                // set.
                isReserved = reserveResult.data != null && reserveResult.data!! == 1
            }
            detailData = result.data!!
            // Runs before initContent, which reads itemData for the header and install button.
            detailData.setValueToItemData(itemData)
            isFavorite = collectionStatus.data != null && collectionStatus.data!! == 1
            // initContent is posted to the collection button, so it runs in a later UI pass and
            // reads view positions from then.
            binding.collectionButton.post {
                initContent()
            }
            binding.progressFrame.visibility = View.GONE
        }
    }

    /**
     * Passing false only re-enables the button. The label is left to the caller, which sets the
     * reserve text in updateInstallButton.
     */
    private fun updateReserveButton(isReserved: Boolean) {
        if (isReserved) {
            binding.installButton.setText("已预约")
            binding.installButton.isEnabled = false
        } else {
            binding.installButton.isEnabled = true
        }
    }

    private fun updateDownloadCount() {
        val taskCount = DownloadManager.getInstance().getTaskCount()
        // The badge hides at zero; with 3 tasks it shows "3".
        binding.downloadCountText.visibility = if (taskCount > 0) View.VISIBLE else View.GONE
        binding.downloadCountText.text = taskCount.toString()
    }

    private fun updateCollectionIcon(collected: Boolean) {
        binding.collectionButton.setImageResource(
            if (collected) R.mipmap.ic_collection_on else R.mipmap.ic_collection_off
        )
    }

    /**
     * Registers the download listener and sets the first label from DownloadManager's current task
     * for the URL. No task shows the formatted size, downtype 1 the pause label, 2 the resume
     * label, and 3 or higher the install label. A downtype below 1 leaves the existing text.
     */
    private fun updateInstallButton() {
        val installButton = binding.installButton
        // Called once, from initContent, so the listener is added once per load.
        DownloadManager.getInstance().addListener(downloadListener)
        installButton.setOnClickListener { view ->
            onDownloadClick(installButton, view)
        }
        if (itemData.downloadUrl.isNullOrEmpty()) {
            installButton.setText("预约")
            updateReserveButton(isReserved)
        } else {
            installButton.isEnabled = true
            val downloadedData = DownloadManager.getInstance().getTask(itemData.downloadUrl)
            if (downloadedData == null) {
                installButton.text =
                    getString(R.string.download_size_format, ApiUrls.formatSize(itemData.size))
            } else if (downloadedData.downtype == 1) {
                installButton.text = getString(
                    R.string.pause_percent_format,
                    downloadedData.fdownprogress * 100
                )
            } else if (downloadedData.downtype == 2) {
                installButton.text = getString(
                    R.string.continue_percent_format,
                    downloadedData.fdownprogress * 100
                )
            } else if (downloadedData.downtype >= 3) {
                installButton.setText(R.string.install)
            }
        }
    }

    /**
     * Must run after detailData is set. It builds the fragments, then fills fragmentList before
     * initTabs, whose adapter reads that list. Click listeners are attached here, after the list
     * exists, because the collect and reserve handlers index fragmentList[0].
     */
    private fun initContent() {
        val data = itemData
        // Height left for the pages between the tab indicator and the bottom bar
        val pageHeight = binding.collectionButton.top - binding.detailsIndicator.bottom -
            binding.bodyScroll.top -
            ((binding.bodyScroll.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        detailsFragment = DetailsFragment.create(
            pageHeight,
            data,
            detailData
        )
        // The comment page also gets the space from the body's top down to the container's bottom.
        commentFragment = CommentFragment.newInstance(
            pageHeight,
            binding.container.bottom - binding.bodyScroll.top,
            data
        )
        fragmentList = listOf(detailsFragment, commentFragment)
        bindHeader()
        initTabs()
        binding.searchButton.setOnClickListener(this::onSearchClicked)
        binding.downloadButton.setOnClickListener(this::onDownloadsClicked)
        binding.commentButton.setOnClickListener(this::onCommentClicked)
        binding.shareButton.setOnClickListener(this::onShareClicked)
        binding.collectionButton.setOnClickListener(this::onCollectClicked)
        updateCollectionIcon(isFavorite)
        updateInstallButton()
        updateDownloadCount()
        // Logs the browse event with the launch channel and the game name.
        InstallActions.report("浏览", channel, data.name)
    }

    private fun bindHeader() {
        val iconView = binding.iconView
        // Loads the icon through Glide into a target from ImageTargets, with 20dp rounded corners.
        Glide.with(iconView)
            .load(itemData.icon)
            .into(ImageTargets.createTarget(iconView))
        iconView.setCorners(
            DensityUtils.dp(
                iconView.context,
                20.0f
            ).toInt()
        )
        binding.nameText.text = itemData.name
        binding.typeText.text = itemData.type
        binding.sizeText.text = detailData.gameInfo?.size
        val padding = DensityUtils.dp(
            this,
            2.0f
        ).toInt()
        // Tags use 2dp vertical padding and four times that horizontally; on a density 3 screen
        // that is 6 and 24 pixels.
        val margin = padding * 4
        // Each tag is appended to tagsLayout, so calling this twice would add the tags again. A
        // null tag list adds none.
        detailData.tagRelated?.forEach { tag ->
            val layout = binding.tagsLayout
            val textView = TextView(this)
            textView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textView.setPadding(
                margin,
                padding,
                margin,
                padding
            )
            (textView.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = margin
            textView.text = tag.name?.trim()
            textView.textSize = 11.0f
            textView.setTextColor(textView.resources.getColor(R.color.color_gray_99))
            textView.setBackgroundResource(R.drawable.btn_tag_bg)
            textView.setOnClickListener { view -> onTagClicked(tag, view) }
            layout.addView(textView)
        }
    }

    /**
     * Tags without a name are ignored. Others open the category screen for that tag and report the
     * visit.
     */
    private fun onTagClicked(tag: GameDetailData.TagRelated, view: View) {
        if (tag.name == null) return
        val context = view.context
        val intent = Intent(view.context, HomeGameCategoryActivity::class.java)
        intent.putExtra(
            "type",
            HomeGameCategoryActivity.CategoryType.SimpleType(tag.name, tag.id)
        )
        context.startActivity(intent)
        InstallActions.report("浏览", "游戏内页分类标签", tag.name)
    }

    private fun initTabs() {
        // Only the visible fragment reaches the resumed state with this behavior. The page count
        // comes from fragmentList, so it must be filled first.
        val adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }
        }
        val pager = binding.detailPager
        pager.adapter = adapter
        pager.addOnPageChangeListener(
            PageChangeListener(
                pager,
                this
            )
        )
        val navigator = CommonNavigator(this)
        // Two titles to match the two entries in fragmentList; adjust mode spreads them across the
        // indicator width.
        val titles = arrayOf(
            "详情",
            "评论"
        )
        navigator.setAdjustMode(true)
        navigator.adapter = TabAdapter(titles, this)
        binding.detailsIndicator.navigator = navigator
        // Relays pager scrolling to the indicator, so swipes move the tab line and fire the title
        // views' enter and leave.
        ViewPagerHelper.bind(binding.detailsIndicator, binding.detailPager)
    }

    /**
     * 11000 returns from search or the task list and refreshes the badge. 11001 returns from
     * posting a comment and reloads the comments page on success. 33333 reloads each fragment
     * whose late init has finished.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            11000 -> {
                updateDownloadCount()
            }

            11001 -> {
                if (resultCode == Activity.RESULT_OK) {
                    fragmentList[1].onContentReady()
                }
            }

            33333 -> {
                if (resultCode == Activity.RESULT_OK) {
                    fragmentList.forEach { fragment ->
                        if (fragment.isLateInitDone) fragment.onContentReady()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeGameDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Hides the download, install and share entry points under the flag. PageChangeListener
        // applies the same rule when returning to the details page.
        if (DisabledFeatureFlag.isEnabled()) {
            binding.downloadButton.visibility = View.GONE
            binding.installButton.visibility = View.GONE
            binding.shareButton.visibility = View.GONE
        }

        // A parcelable extra wins. Otherwise an "id" query parameter in the intent URI yields
        // placeholder data that getDetailData fills in. With neither, the activity closes at once.
        var data: GameItemData? = intent.getParcelableExtra("data")
        if (data == null) {
            val uri = intent.data
            data = uri?.getQueryParameter("id")?.let {
                GameItemData.createEmptyData(it)
            }
        }
        if (data == null) {
            finish()
        } else {
            channel = intent.getStringExtra("channel") ?: channel
            itemData = data
            binding.backButton.setOnClickListener { v -> finish() }
            getDetailData(data.id)
        }
    }

    /**
     * Feeds MagicIndicator the tab titles, the indicator line and the clickable title views.
     */
    private inner class TabAdapter(private val titles: Array<String>, private val activity: DetailPageActivity) :
        CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return titles.size
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            // Exact mode gives the line a fixed width of 16dp and height of 4dp, instead of
            // following the title width.
            indicator.mode = LinePagerIndicator.MODE_EXACTLY
            indicator.lineWidth = DensityUtils.dp(context, 16.0f)
            indicator.lineHeight = DensityUtils.dp(context, 4.0f)
            indicator.roundRadius = 30.0f
            indicator.setColors(indicator.resources.getColor(R.color.color_main))
            return indicator
        }

        override fun getTitleView(context: Context, position: Int): IPagerTitleView {
            // Titles get 12dp side padding and switch from gray to the text color as their page is
            // selected.
            val padding = UIUtil.dip2px(context, 12.0)
            val titleView = TabTitleView(context)
            titleView.setNormalColor(titleView.resources.getColor(R.color.color_gray_99))
            titleView.setSelectedColor(titleView.resources.getColor(R.color.color_text))
            titleView.text = titles[position]
            titleView.textSize = 17.0f
            titleView.setPadding(padding, 0, padding, 0)
            titleView.setOnClickListener { view -> onTabClicked(activity, position, view) }
            return titleView
        }

        /**
         * Draws the title in fake bold while its page is entering and plain while it is leaving.
         */
        private inner class TabTitleView(context: Context) : ColorTransitionPagerTitleView(context) {
            public override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                super.onEnter(index, totalCount, enterPercent, leftToRight)
                paint.isFakeBoldText = true
            }

            public override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                super.onLeave(index, totalCount, leavePercent, leftToRight)
                paint.isFakeBoldText = false
            }
        }

        /**
         * Moves the pager; ViewPagerHelper then moves the indicator to match.
         */
        private fun onTabClicked(activity: DetailPageActivity, position: Int, view: View) {
            activity.binding.detailPager.currentItem = position
        }
    }

    companion object {
        /**
         * A null item starts nothing. The default request code -1 means no result is wanted. A
         * result is requested only when the context is an AppCompatActivity, which is also the
         * only case given the slide-in animation.
         */
        fun start(context: Context, data: GameItemData?, channel: String?, requestCode: Int = -1) {
            if (data == null) return
            val intent = Intent(context, DetailPageActivity::class.java).apply {
                putExtra("data", data)
                putExtra("channel", channel)
            }
            if (requestCode != -1 && context is AppCompatActivity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }

        /**
         * Same as the context version, but the result goes to the fragment. The host context must
         * still be an AppCompatActivity for startActivityForResult and for the animation.
         */
        fun start(fragment: Fragment, data: GameItemData?, channel: String?, requestCode: Int) {
            if (data == null) return
            val context = fragment.requireContext()
            val intent = Intent(context, DetailPageActivity::class.java).apply {
                putExtra("data", data)
                putExtra("channel", channel)
            }
            if (requestCode != -1 && context is AppCompatActivity) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                fragment.startActivity(intent)
            }
            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }
    }
}
