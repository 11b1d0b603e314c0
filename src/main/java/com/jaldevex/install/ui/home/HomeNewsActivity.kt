/*
 * Hosts a news fragment as the screen's content. It sets the title before the base onCreate runs
 * and a white window background after it.
 */
package com.jaldevex.install.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.base.FragmentHostActivity
import app.detail.comment.HomeNewsFragment
import com.xiawaninstall.tool.R

class HomeNewsActivity : FragmentHostActivity() {

    /**
     * Created with the activity and handed back by createContentFragment.
     */
    private val newsFragment = HomeNewsFragment()

    override fun createContentFragment(): Fragment = newsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        title = getString(R.string.recommend_nav_news)
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.color.white)
    }
}
