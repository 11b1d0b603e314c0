/*
 * Shows the comment list for one game inside a detail page. It also handles likes, replies and
 * reloads after other screens return. newInstance packs two heights and the game into arguments,
 * and onCreateView sizes the root with the first height. initializeSuspend fetches the like list
 * and the first page into firstPageData. onLateInit then wires CommentAdapter, the XRecyclerView
 * paging listener and the swipe-to-refresh, and applies the second height only when comments
 * exist. onContentReady, activity results and a successful reply all reload through
 * XRecyclerView.refreshData, so they depend on the listener that onLateInit sets.
 */
package app.detail.comment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.CommentAdapter
import app.emulator.DensityUtils
import app.emulator.download.CommentReplyPopupWindow
import app.emulator.download.SpaceItemDecoration
import app.ui.base.LateInitFragment
import user.UserSession
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.CommentDetailActivity
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class DetailCommentFragment : LateInitFragment() {
    
    /**
     * Set only when a fetched first page is non-empty, so an empty reply keeps the previous list,
     * and stays uninitialized until one arrives.
     */
    private lateinit var firstPageData: List<GameCommentData>
    
    private lateinit var gameItem: GameItemData
    
    /**
     * Root height applied once comments are shown; the ARGUMENT_NOT_INIT_HEIGHT value is used
     * until then.
     */
    private var height: Int = 0
    
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val arguments: Bundle? = this.getArguments()
        if (arguments != null) {
            // Without the game item no view is created, so gameItem is never read by later steps.
            this.gameItem = arguments.getParcelable<GameItemData>("ARGUMENT_GAME_ITEM_DATA") ?: return null
            this.height = arguments.getInt("ARGUMENT_HEIGHT")
            val view: View = layoutInflater.inflate(R.layout.fragment_detail_page_comment, container, false)
            val layoutParams: android.view.ViewGroup.LayoutParams = view.getLayoutParams()
            layoutParams.height = arguments.getInt("ARGUMENT_NOT_INIT_HEIGHT")
            view.setLayoutParams(layoutParams)
            return view
        } else {
            return null
        }
    }

    /**
     * Loads the like list before the page, presumably so CommentAdapter can mark liked comments.
     * The list request always asks for page 1.
     */
    override suspend fun initializeSuspend() {
        GameCommentData.queryLikeList()
        val commentListData = InstallerApi.getCommentList(gameItem.id, 1)
        val data = commentListData.data
        val firstPageData = data?.list
        if (firstPageData != null && firstPageData.isNotEmpty()) {
            this.firstPageData = firstPageData
        }
    }
    
    override fun onContentReady() {
        // Starts the spinner. It is cleared in onRefresh, onLoadMore or the early return in
        // onLateInit.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = true
        // Data already loaded means the adapter and listener from onLateInit exist, so refreshData
        // can run its onRefresh directly.
        if (::firstPageData.isInitialized) {
            requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
        } else {
            scope.launch {
                // The network load runs on IO and is joined, so onLateInit sees firstPageData in
                // its final state.
                val loadJob = launch(Dispatchers.IO) {
                    initializeSuspend()
                }
                loadJob.join()
                onLateInit()
                launch(Dispatchers.Main) {
                    requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
                }
            }
        }
    }
    
    override fun onLateInit() {
        // No comments loaded: the "no comment" text and the placeholder height stay as they are,
        // and a reload started by onContentReady stops spinning.
        if (!::firstPageData.isInitialized) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
            return
        }
        requireView().findViewById<TextView>(R.id.tv_no_comment).visibility = View.GONE
        val rootView = view
        if (rootView != null) {
            val layoutParams = rootView.layoutParams
            layoutParams.height = height
            rootView.layoutParams = layoutParams
        }
        val xrvComment = requireView().findViewById<XRecyclerView>(R.id.xrv_comment)
        val commentAdapter = CommentAdapter(xrvComment.context)
        commentAdapter.setHasStableIds(true)
        // Replying requires a logged-in session; otherwise the click does nothing. The comment
        // author's name becomes the popup hint.
        commentAdapter.setOnReplyClickListener { commentData, position ->
            if (UserSession.isLoggedIn(requireContext())) {
                showReply(commentData, commentData.userName)
            }
        }
        // 12000 is the request code onActivityResult checks to reload or rebind after the detail
        // screen closes.
        commentAdapter.setOnItemClickListener { commentData, position ->
            CommentDetailActivity.start(this, gameItem, commentData, 12000)
        }
        // Replying to a nested reply still targets the parent comment but uses the reply author's
        // name as hint.
        commentAdapter.setOnReplyItemClickListener { comment, reply ->
            if (UserSession.isLoggedIn(requireContext())) {
                val userName = reply.userName
                showReply(comment, userName)
            }
        }
        commentAdapter.setOnLikeClickListener { commentData, likeIcon ->
            if (!commentData.isLiked) {
                scope.launch(Dispatchers.IO) {
                    val likeCallBack = InstallerApi.likeComment(commentData.id)
                    // Success needs both code 0 and data true. The count is bumped locally and the
                    // like is recorded per game, so no reload is needed.
                    if (likeCallBack.code == 0 && likeCallBack.data == true) {
                        commentData.likeCount = commentData.likeCount + 1
                        commentData.insertIsLiked(gameItem.id)
                        launch(Dispatchers.Main) {
                            likeIcon.setImageResource(if ((commentData.isLiked)) R.mipmap.ic_like_on else R.mipmap.ic_like_off)
                            commentAdapter.notifyDataSetChanged()
                        }
                    } else {
                        val msg = likeCallBack.msg
                        if (!msg.isNullOrEmpty()) {
                            // A message with this marker means the server already holds the vote,
                            // so it is recorded locally too. The toast is still shown.
                            if (msg.contains("已顶踩")) {
                                commentData.insertIsLiked(gameItem.id)
                                launch(Dispatchers.Main) {
                                    likeIcon.setImageResource(if ((commentData.isLiked)) R.mipmap.ic_like_on else R.mipmap.ic_like_off)
                                }
                            }
                            launch(Dispatchers.Main) {
                                Toast.makeText(xrvComment.context, likeCallBack.msg, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }
        }
        xrvComment.setAdapter(commentAdapter)
        xrvComment.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
            override fun onRefresh() {
                scope.launch {
                    launch(Dispatchers.IO) {
                        this@DetailCommentFragment .initializeSuspend()
                    }.join()
                    // Reads the property, not the local from initializeSuspend, so it may be an
                    // earlier page.
                    val firstPageData = this@DetailCommentFragment.firstPageData
                    if (firstPageData.isEmpty()) {
                        xrvComment.setPage(1, 1)
                    } else {
                        commentAdapter.replaceData(firstPageData)
                        // A page under 10 items is treated as the last, so 7 items give setPage(1,
                        // 1). Otherwise 999 keeps load-more open.
                        xrvComment.setPage(1, if (firstPageData.size < 10) 1 else 999)
                    }
                    commentAdapter.notifyDataSetChanged()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
                }
            }

            override fun onLoadMore(page: Int) {
                scope.launch {
                    // Fetches the requested page on IO and resumes in scope to update the adapter.
                    val result = async(Dispatchers.IO) { InstallerApi.getCommentList(gameItem.id, page) }.await()
                    val list = result.data?.list
                    if (list.isNullOrEmpty()) {
                        // An empty page marks the previous page as both current and last, so an
                        // empty page 3 gives setPage(2, 2) and stops further loading.
                        xrvComment.setPage((page - 1), (page - 1))
                    } else {
                        commentAdapter.addData(list)
                        // Same 10-item rule as onRefresh, so 4 items on page 2 give setPage(2, 2).
                        xrvComment.setPage(page, if (list.size < 10) page else 999)
                    }
                    commentAdapter.notifyDataSetChanged()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
                }
            }
        })
        // Draws a 3 dp gray gap between comment rows.
        val spaceItemDecoration = SpaceItemDecoration(DensityUtils.dp2px(xrvComment.context, 3f).toInt(), 0, false, false, xrvComment.resources.getColor(R.color.color_gray_f2))
        xrvComment.addItemDecoration(spaceItemDecoration)
        xrvComment.verticalLayoutManager( xrvComment.context)
        xrvComment.useDefLoadMoreView()
        // Fills the first page 100 ms after setup. firstPageData is initialized here because of
        // the early return above.
        xrvComment.postDelayed( {
            commentAdapter.replaceData(firstPageData)
            xrvComment.setPage(1, if (firstPageData.size < 10) 1 else 999)
        }, 100)
        // Pull-to-refresh is routed through the XRecyclerView listener so both refresh paths share
        // the onRefresh code.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).setOnRefreshListener {
            requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
        }

    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK from either request code reloads page 1. Any other result only rebinds,
        // picking up likes or counts changed in place.
        if (requestCode == 12000 || requestCode == 33333) {
            if (resultCode == Activity.RESULT_OK) {
                requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
            } else {
                requireView().findViewById<XRecyclerView>(R.id.xrv_comment).adapter?.notifyDataSetChanged()
            }
        }
    }
    
    private fun showReply(data: GameCommentData?, hint: String?) {
        // The comment is passed only when a hint exists, so a null user name opens the popup with
        // neither target nor hint.
        val replyPopupWindow = CommentReplyPopupWindow(
            requireActivity(),
            gameItem,
            if (hint != null) data else null,
            hint,
            scope
        )
        replyPopupWindow.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
        // Assigned after showing, so a successful reply reloads the list from page 1.
        replyPopupWindow.onReplySuccessListener = {
            requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
        }
    }
    
    companion object {
        
        /**
         * notInitHeight sizes the root while nothing is loaded, and height replaces it once
         * comments arrive.
         */
        fun newInstance(notInitHeight: Int, height: Int, gameItemData: GameItemData): DetailCommentFragment {
            val bundle = Bundle()
            bundle.putInt("ARGUMENT_NOT_INIT_HEIGHT", notInitHeight)
            bundle.putInt("ARGUMENT_HEIGHT", height)
            bundle.putParcelable("ARGUMENT_GAME_ITEM_DATA", gameItemData)
            val commentFragment = DetailCommentFragment()
            commentFragment.arguments = bundle
            return commentFragment
        }
    }

}
