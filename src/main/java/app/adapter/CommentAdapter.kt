/*
 * Shows a list of GameCommentData comments, each with avatar, name, time, text, like state and
 * count. Under each comment is a preview of up to three replies, followed by a line giving the
 * total reply count. Rows come from item_comment through CommentViewHolder, while reply lines are
 * TextViews built in code by createReplyView and rebuilt on every bind. Four optional listeners,
 * set through the setters at the end, receive taps on the row, the like icon, the reply icon and a
 * single reply. Each listener is read when the tap happens, and with none set a tap does nothing.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseRecyclerAdapter
import app.emulator.DensityUtils
import com.bumptech.glide.Glide
import com.jaldevex.install.data.GameCommentData
import com.xiawaninstall.tool.R

class CommentAdapter(context: Context) : BaseRecyclerAdapter<GameCommentData, CommentAdapter.CommentViewHolder>(context) {
    private var replyClickListener: ((GameCommentData, Int) -> Unit)? = null
    private var itemClickListener: ((GameCommentData, Int) -> Unit)? = null
    private var replyItemClickListener: ((GameCommentData, GameCommentData) -> Unit)? = null
    private var likeClickListener: ((GameCommentData, ImageView) -> Unit)? = null
    /**
     * Spacing in pixels, fixed when the adapter is built from its context: smallMargin is 4dp,
     * indent is three times that (12dp), and margin is 15dp.
     */
    private val smallMargin = DensityUtils.dpToPx(context, 4f).toInt()
    private val indent = smallMargin * 3
    private val margin: Int = DensityUtils.dpToPx(context, 15f).toInt()
    /**
     * Reply user names and the view-all line use replyColor; reply body text uses textColor.
     */
    private val replyColor: Int = getColor(R.color.color_reply_blue)
    private val textColor: Int = getColor(R.color.color_text)

    override fun getItemCount(): Int = items.size

    /**
     * Builds one reply line as "name: comment" with only the name tinted. For userName "Ann" and
     * comment "hi", the text is "Ann: hi" and the color span covers indices 0 to 3.
     */
    private fun createReplyView(replyList: GameCommentData): TextView {
        val view = TextView(context)
        val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        params.topMargin = smallMargin
        view.layoutParams = params
        view.textSize = 14f
        view.setTextColor(textColor)
        view.setPaddingRelative(indent, smallMargin / 2, indent, smallMargin / 2)

        val text = "${replyList.userName}: ${replyList.comment}"
        val spannableString = SpannableString(text)
        val userNameLength = replyList.userName.length
        spannableString.setSpan(ForegroundColorSpan(replyColor), 0, userNameLength,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        view.text = spannableString
        return view
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        // 加载头像
        Glide.with(holder.avatar2).load(items[position].avatar).into(holder.avatar2)
        // 设置基本信息
        holder.name.text = items[position].userName
        holder.time.text = items[position].addTime
        holder.content.text = items[position].comment

        // 设置点赞状态
        val likeRes = if (items[position].isLiked) R.mipmap.ic_like_on else R.mipmap.ic_like_off
        holder.likeIcon.setImageResource(likeRes)
        holder.likeCount.text = items[position].likeCount.toString()
        // 设置回复数量
        holder.replyCount.text = (items[position].replyList?.size ?: 0).toString()
        // 配置回复预览布局
        val layoutParams = holder.replyPreview.layoutParams as RelativeLayout.LayoutParams
        // The preview's layout params are set on every bind, but addRule and the margins write the
        // same values each time, so repeating them does not stack.
        layoutParams.addRule(RelativeLayout.ALIGN_START, holder.name.id)
        layoutParams.marginEnd = margin
        layoutParams.topMargin = smallMargin * 2
        holder.replyPreview.layoutParams = layoutParams
        holder.replyPreview.setBackgroundResource(R.drawable.bg_reply_preview)
        // 清空之前的回复视图
        holder.replyPreview.removeAllViews()
        val replyList = items[position].replyList
        // 如果有回复，添加回复视图
        if (!replyList.isNullOrEmpty()) {
            holder.replyPreview.setPadding(0, (smallMargin * 1.5).toInt(), 0, 0)
            var count = 0
            // 限制只显示前3条回复
            for (reply in replyList) {
                // The post-increment tests the count before raising it. Replies seen with count 0,
                // 1 and 2 are added, and the fourth sees 3 and stops the loop.
                if (count++ < 3) {
                    val replyView = createReplyView(reply)
                    // Each reply line reports both the parent comment and that reply.
                    replyView.setOnClickListener { onReplyItemClick(position, reply, it) }
                    holder.replyPreview.addView(replyView)
                } else {
                    break
                }
            }
            // 添加"查看全部回复"提示
            val viewAll = TextView(context)
            val viewAllParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            viewAllParams.topMargin = smallMargin
            viewAllParams.bottomMargin = indent
            viewAllParams.marginStart = indent
            viewAll.layoutParams = viewAllParams
            viewAll.setTextColor(replyColor)
            viewAll.textSize = 14f
            // The line shows replyList.size, the full count. It is added whenever there is at
            // least one reply, even when all replies already fit in the preview.
            viewAll.text = "查看全部${replyList.size}条回复 >"
            holder.replyPreview.addView(viewAll)
        }
        // 设置点击监听器
        holder.itemView.setOnClickListener { onItemClick(position, it) }
        // The like icon itself is passed on, so the listener can change its image directly.
        holder.likeIcon.setOnClickListener { onLikeClick(position, holder, it) }
        holder.replyIcon.setOnClickListener { onReplyClick(position, it) }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): CommentViewHolder {
        return CommentViewHolder(
            LayoutInflater.from(group.context)
                .inflate(R.layout.item_comment, group, false))
    }

    /**
     * Each child is looked up once when the holder is created, so binding makes no findViewById
     * calls.
     */
    class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar2: ImageView = itemView.findViewById(R.id.iv_avatar)
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val time: TextView = itemView.findViewById(R.id.tv_time)
        val content: TextView = itemView.findViewById(R.id.tv_content)
        val likeCount: TextView = itemView.findViewById(R.id.tv_like_count)
        val likeIcon: ImageView = itemView.findViewById(R.id.iv_like)
        val replyCount: TextView = itemView.findViewById(R.id.tv_reply_count)
        val replyIcon: ImageView = itemView.findViewById(R.id.iv_reply)
        val replyPreview: LinearLayout = itemView.findViewById(R.id.ll_reply_preview)
    }

    private fun onReplyItemClick(position: Int, reply: GameCommentData, itemView: View) {
        replyItemClickListener?.invoke(items[position], reply)
    }
    /**
     * Row taps and reply-icon taps pass the comment with its position, while like taps pass the
     * comment with the icon view.
     */
    private fun onItemClick(position: Int, itemView: View) {
        itemClickListener?.invoke(items[position], position)
    }
    private fun onLikeClick(position: Int, holder: CommentViewHolder, itemView: View) {
        likeClickListener?.invoke(items[position], holder.likeIcon)
    }
    private fun onReplyClick(position: Int, itemView: View) {
        replyClickListener?.invoke(items[position], position)
    }
    fun setOnItemClickListener(listener: (GameCommentData, Int) -> Unit) { itemClickListener = listener }
    fun setOnLikeClickListener(listener: (GameCommentData, ImageView) -> Unit) { likeClickListener = listener }
    fun setOnReplyClickListener(listener: (GameCommentData, Int) -> Unit) { replyClickListener = listener }
    fun setOnReplyItemClickListener(listener: (GameCommentData, GameCommentData) -> Unit) { replyItemClickListener = listener }
}
