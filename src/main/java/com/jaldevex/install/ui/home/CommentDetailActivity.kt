/*
 * Shows one game comment with its replies, and lets the user reply to it or like it.
 * Launcher.start packs the comment and the game item into intent extras. onCreate reads them back,
 * then initView binds the header views and click handlers and ends by building the reply rows
 * through populateReplyPreview. A successful reply from the popup sets RESULT_OK and rebuilds the
 * rows. A like request runs on the IO dispatcher, and its results are written to the views on the
 * Main dispatcher.
 */
package com.jaldevex.install.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import user.UserSession
import app.detail.comment.InstallerApi
import app.ui.base.ScopedActivity
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.emulator.download.CommentReplyPopupWindow
import app.emulator.DensityUtils

/**
 * 评论详情页面
 */
class CommentDetailActivity : ScopedActivity() {

    /**
     * 间距
     */
    private var spacing = 0

    /**
     * 评论数据
     */
    private lateinit var commentData: GameCommentData

    /**
     * 资源数据
     */
    private lateinit var gameItemData: GameItemData

    /**
     * 显示回复弹窗
     *
     * @param replyUserName 被回复的用户名
     */
    private fun showReplyDialog(replyUserName: String?) {
        // A named target passes the comment to the popup along with the name; a null name passes
        // null for both, which shadows the field for this call only.
        val commentData = if (replyUserName != null) commentData else null
        // 显示弹窗
        val replyPopup = CommentReplyPopupWindow(this, gameItemData, commentData, replyUserName, this)
        // The popup is anchored to the root layout's bottom edge with no offset.
        replyPopup.showAtLocation(findViewById<View>(R.id.rl_root), Gravity.BOTTOM, 0, 0)
        // 监听回复结果
        replyPopup.onReplySuccessListener = {
            // 刷新评论列表
            // RESULT_OK makes the comment list behind this page reload when it closes.
            setResult(Activity.RESULT_OK)
            resetReplyPreview()
        }
    }

    /**
     * 创建评论View
     */
    @SuppressLint("SetTextI18n")
    private fun createReplyView(comment: GameCommentData): View {
        @Suppress("InflateParams")
        val view = View.inflate(this, R.layout.item_comment, null)
        // 加载头像
        val ivAvatar = view.findViewById<CornerImageView>(R.id.iv_avatar)
        Glide.with(ivAvatar).load(comment.avatar).into(ivAvatar)
        // 用户名
        view.findViewById<TextView>(R.id.tv_name).text = comment.userName
        // 评论时间
        view.findViewById<TextView>(R.id.tv_time).text = comment.addTime
        // 评论内容
        view.findViewById<TextView>(R.id.tv_content).text = comment.comment
        // 不显示点赞按钮
        view.findViewById<TextView>(R.id.tv_like_count).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_like).visibility = View.GONE
        // 不显示回复按钮
        view.findViewById<TextView>(R.id.tv_reply_count).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_reply).visibility = View.GONE
        // 不显示回复预览
        view.findViewById<View>(R.id.ll_reply_preview).visibility = View.GONE
        // 返回
        return view
    }

    /**
     * 初始化界面
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        // Converts 8dp to whole pixels, for example 16px at density 2.0. populateReplyPreview uses
        // this value as the divider height and top margin, so it must be set before the call at
        // the end of this method.
        spacing = DensityUtils.dp2px(this, 8f).toInt()
        // 加载头像
        val ivAvatar = findViewById<CornerImageView>(R.id.iv_avatar)
        Glide.with(ivAvatar).load(commentData.avatar).into(ivAvatar)

        // 返回按钮
        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // 用户名
        findViewById<TextView>(R.id.tv_name).apply {
            text = commentData.userName
        }
        // 时间
        findViewById<TextView>(R.id.tv_time).apply {
            text = commentData.addTime
        }
        // 评论内容
        findViewById<TextView>(R.id.tv_content).apply {
            text = commentData.comment
        }
        // 点赞
        findViewById<ImageView>(R.id.iv_like).apply {
            // The icon reflects isLiked as passed in the intent; the click handler below redraws
            // it after a request.
            setImageResource(if (commentData.isLiked) R.mipmap.ic_like_on else R.mipmap.ic_like_off)
        }
        findViewById<TextView>(R.id.tv_like_count).apply {
            text = "${commentData.likeCount}"
        }
        // 回复
        findViewById<TextView>(R.id.tv_reply_count).apply {
            // A null reply list counts as zero replies.
            text = "${commentData.replyList?.size ?: 0}"
        }
        // 查看更多回复
        findViewById<TextView>(R.id.tv_see_more).setOnClickListener {
            // Rebuilds the rows from the in-memory reply list only; no request is made here.
            resetReplyPreview()
        }

        // 回复按钮
        findViewById<ImageView>(R.id.iv_reply).setOnClickListener {
            // 必须登录
            if (UserSession.isLoggedIn(this)) {
                // 显示回复弹窗
                showReplyDialog(commentData.userName)
            }
        }

        // 点赞按钮
        findViewById<ImageView>(R.id.iv_like).setOnClickListener {
            // 用户已经点过赞
            if (commentData.isLiked) {
                // Returns early, so a comment already marked liked never sends a second request.
                return@setOnClickListener
            }
            // 后台线程
            launch(Dispatchers.IO) {
                // 发送点赞请求
                val result = InstallerApi.likeComment(commentData.id)
                // Success requires both a zero code and data equal to true. Only then is the local
                // count raised, so the displayed count stays as it was on any other outcome.
                if (result.code == 0 && result.data == true) {
                    // 点赞数量+1
                    commentData.likeCount++
                    // 保存点赞记录
                    commentData.insertIsLiked(gameItemData.id)
                } else if (result.msg?.isNotEmpty() == true) {
                    // 用户已经点过赞
                    if (result.msg.contains("已顶踩")) {
                        // 保存点赞记录
                        commentData.insertIsLiked(gameItemData.id)
                    }
                    // 消息提示弹窗
                    launch(Dispatchers.Main) {
                        // Toasts must be shown on the main thread, hence the nested Main launch
                        // inside the IO block.
                        Toast.makeText(
                            this@CommentDetailActivity, result.msg, Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // 切换到UI线程
                launch(Dispatchers.Main) {
                    // 改变点赞数字
                    findViewById<TextView>(R.id.tv_like_count).apply {
                        // Runs after every request outcome, so the count and icon are always
                        // redrawn from commentData, whatever branch ran.
                        text = "${commentData.likeCount}"
                    }
                    // 改变点赞图标
                    findViewById<ImageView>(R.id.iv_like).apply {
                        // Reads isLiked again after insertIsLiked may have run, so the icon
                        // follows whatever the comment now reports.
                        setImageResource(if (commentData.isLiked) R.mipmap.ic_like_on else R.mipmap.ic_like_off)
                    }
                }
            }
        }

        // 下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.srl_comment).setOnRefreshListener {
            // Pull-to-refresh rebuilds from the same list; populateReplyPreview ends the spinner.
            resetReplyPreview()
        }

        // 显示评论预览
        populateReplyPreview()
    }

    /**
     * 结束当前页面
     */
    override fun finish() {
        super.finish()
        // Pairs with the enter animation set in start, sliding this page out to the right.
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    /**
     * 填充回复预览
     */
    private fun populateReplyPreview() {
        // An empty or null list skips both the divider and the rows, but the spinner is still
        // stopped.
        val replyList = commentData.replyList
        // 有回复评论
        if (!replyList.isNullOrEmpty()) {
            // 分割线
            findViewById<LinearLayout>(R.id.ll_reply_preview).apply {
                // A gray ImageView of height spacing serves as the divider above the first reply.
                val view = ImageView(this@CommentDetailActivity)
                view.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    spacing
                ).apply {
                    topMargin = spacing
                }
                view.setImageResource(R.color.color_gray_f2)
                addView(view)
            }
            // 创建回复视图
            for (replyComment in replyList) {
                findViewById<LinearLayout>(R.id.ll_reply_preview).apply {
                    // Each row hides its like, reply and nested-preview controls, so tapping the
                    // row is its only action.
                    val view = createReplyView(replyComment)
                    view.setOnClickListener {
                        // Tapping a row opens the reply popup aimed at that reply's author, not at
                        // the top comment's author.
                        showReplyDialog(replyComment.userName)
                    }
                    addView(view)
                }
            }
        }
        // 关闭刷新动画
        findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
    }

    /**
     * 重置评论预览
     */
    private fun resetReplyPreview() {
        // 移除所有评论视图
        findViewById<LinearLayout>(R.id.ll_reply_preview).removeAllViews()
        // 生成新的评论视图
        populateReplyPreview()
    }

    /**
     * 创建界面
     *
     * @param savedInstanceState 恢复数据
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the early returns below, since initView looks up views in
        // it.
        setContentView(R.layout.activity_comment_detail)
        // 读取上个页面传递的参数
        with(intent) {
            // If either extra is missing, onCreate returns before initView, and no views get bound
            // or handlers set.
            commentData = getParcelableExtra("comment") ?: return
            gameItemData = getParcelableExtra("itemData") ?: return
        }
        // 初始化界面
        initView()
    }

    /**
     * 启动器
     */
    companion object Launcher {

        /**
         * 启动评论详情页面
         *
         * @param fragment     评论碎片
         * @param itemData     资源数据
         * @param comment 评论数据
         * @param requestCode  请求码
         */
        fun start(
            fragment: Fragment,
            itemData: GameItemData,
            comment: GameCommentData,
            requestCode: Int
        ) {
            val intent = Intent(fragment.context, CommentDetailActivity::class.java)
            // These keys must match the names read in onCreate.
            intent.putExtra("comment", comment)
            intent.putExtra("itemData", itemData)
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(intent, requestCode)
            // The host activity applies the slide-in animation right after the launch request.
            fragment.activity?.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
        }

    }
}
