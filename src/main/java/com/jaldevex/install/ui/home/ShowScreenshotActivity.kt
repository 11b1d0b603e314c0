/*
 * Full-screen pager for browsing screenshots. open copies the URLs and start index into static
 * companion state and launches the activity. onCreate then builds one tappable view per URL that
 * closes the page, and the adapter loads each URL with Glide when its page is instantiated.
 * Because the state is static, each open call changes what any running pager reads.
 */
package com.jaldevex.install.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R
import views.EntryItemBinding
import java.util.ArrayList

class ShowScreenshotActivity : BaseActivity() {
    companion object {
        /**
         * The adapter reads URLs from this list by position, so open must fill it before the
         * activity is launched.
         */
        private val screenshotUrls = mutableListOf<String>()
        private var screenshotIndex = 0
        fun open(context: Context, urls: List<String>, index: Int) {
            screenshotUrls.clear()
            screenshotUrls.addAll(urls)
            screenshotIndex = index
            context.startActivity(Intent(context, ShowScreenshotActivity::class.java))
        }
    }

    private fun setupPager() {
        val closeListener = View.OnClickListener { finish() }
        screenshotUrls.map {
            // Creates one full-page view per URL, and tapping any of them finishes the activity.
            EntryItemBinding(this@ShowScreenshotActivity).also { iv ->
                iv.layoutParams = ViewPager.LayoutParams()
                iv.setOnClickListener(closeListener)
            }
        }.toMutableList().also { views ->
            val adapter = ScreenshotPagerAdapter(ArrayList(views))
            findViewById<ViewPager>(R.id.vp_screenshot).also { vp ->
                vp.adapter = adapter
                // Scrolls smoothly to the stored index. ViewPager clamps an index outside the page
                // range to the nearest page.
                vp.setCurrentItem(screenshotIndex, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView for the no-title feature to apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_show_screenshot)
        setupPager()
    }

    /**
     * Views are built up front and reused. instantiateItem attaches the view at the given position
     * and loads that position's URL into it, and destroyItem detaches it, so a page that returns
     * loads its image again.
     */
    class ScreenshotPagerAdapter(val list: ArrayList<ImageView>) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity check, because instantiateItem returns the page view itself as its key.
            return view == `object`
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = list[position]
            Glide.with(view).load(screenshotUrls[position]).into(view)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(list[position])
        }
    }
}
