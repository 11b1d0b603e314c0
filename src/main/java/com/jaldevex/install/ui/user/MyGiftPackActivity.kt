/*
 * Shows the signed-in user's gift packs in a vertical list. onCreate fetches them on the IO
 * dispatcher with the session token. It then either reveals the empty-state text, fills the
 * RecyclerView through GiftPackAdapter, or toasts the server message when the request reports
 * failure. GiftPackAdapter binds each GiftPackKey to a GiftPackViewHolder, loading the cover with
 * Glide and letting the user copy the pack's code to the clipboard unless the pack has timed out.
 * Other screens open this one through start, which adds a slide-in transition when the caller is
 * an Activity.
 */
package com.jaldevex.install.ui.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.emulator.DensityUtils
import app.emulator.ToastUtils
import app.emulator.ImageTargets
import app.emulator.download.SpaceItemDecoration
import app.detail.comment.InstallerApi
import com.bumptech.glide.Glide
import app.ui.base.ScopedActivity
import user.UserSession
import com.jaldevex.install.data.GiftPackKey
import com.jaldevex.install.tool.ApkInfoHelper
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyGiftPackActivity : ScopedActivity(){

    companion object {

        /**
         * The slide-in animation is applied only when the caller is an Activity; any other context
         * gets the default transition.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MyGiftPackActivity::class.java))
            if (context is Activity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_gift_pack)
        // Keeps a reference to the activity for the layout manager built inside the coroutine,
        // where this refers to the coroutine scope instead.
        val context = this
        val ivBack: ImageView = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            onBackClick()
        }

        // The network call runs on Dispatchers.IO, and the view updates after withContext resume
        // in the activity's own coroutine scope.
        launch {
            val result =  withContext(Dispatchers.IO) {
                InstallerApi.getGiftPacks(UserSession.loginInfo.token)
            }
            if (result.status) {
                val gifts = result.data
                // A null array and an empty array both count as having no gift packs, and only the
                // empty-state text is shown.
                if (gifts == null || gifts.isEmpty()) {
                    val tv: TextView = findViewById<TextView>(R.id.tv_no_gift_pack)
                    tv.visibility = View.VISIBLE
                } else {
                    val tvNotice: TextView = findViewById<TextView>(R.id.tv_notice)
                    tvNotice.visibility = View.VISIBLE
                    val rv: RecyclerView = findViewById<RecyclerView>(R.id.rv_gift_pack)
                    rv.adapter = GiftPackAdapter(gifts)
                    rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    // Leaves 16 dp of spacing between items, converted to pixels and truncated to
                    // a whole number by toInt.
                    val itemDecoration = SpaceItemDecoration(
                        DensityUtils.dpToPx(rv.context, 16f).toInt()
                    )
                    rv.addItemDecoration(itemDecoration)
                }
            } else {
                // A failed request that carries no message shows nothing at all.
                result.msg?.let {
                    ToastUtils.makeText(
                        it
                    ).show()
                }
            }
        }

    }

    fun onBackClick() {
        finish()
    }


    /**
     * Holds the array passed in at construction, so the item count and positions stay fixed for
     * the adapter's lifetime.
     */
    internal class GiftPackAdapter(private val mGifts: Array<GiftPackKey>)  : RecyclerView.Adapter<GiftPackViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftPackViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_my_gift_pack, parent, false)
            return GiftPackViewHolder(view)
        }

        override fun onBindViewHolder(holder: GiftPackViewHolder, position: Int) {
            val gift = mGifts[position]
            val target = ImageTargets.createTarget(holder.icon)
            Glide.with(holder.icon).load(gift.cover).into(target)
            holder.title.text = gift.title
            holder.receiveTime.text = gift.receiveTime
            // An isTimeout value of exactly 1 hides the copy button; any other value, including 0,
            // shows it.
            holder.copyView.visibility = if (gift.isTimeout == 1) View.GONE else View.VISIBLE
            // The listener is set again on every bind, so a recycled holder always copies the code
            // of the pack currently bound to it.
            holder.copyView.setOnClickListener {
                ApkInfoHelper.copyToClipboard(holder.itemView.context, "礼包码", gift.code)
                ToastUtils.makeText("已复制到剪贴板").show()
            }
        }

        override fun getItemCount(): Int {
            return mGifts.size
        }

    }

    /**
     * Looks up the four child views once per inflated item so that binding does not search the
     * hierarchy again.
     */
    internal class GiftPackViewHolder (contextView : View) : RecyclerView.ViewHolder(contextView) {
        val icon: CornerImageView = contextView.findViewById<CornerImageView>(R.id.iv_icon)
        val title: TextView = contextView.findViewById<TextView>(R.id.tv_title)
        val receiveTime: TextView = contextView.findViewById<TextView>(R.id.tv_receive_time)
        val copyView: TextView = contextView.findViewById<TextView>(R.id.tv_copy)
    }

}
