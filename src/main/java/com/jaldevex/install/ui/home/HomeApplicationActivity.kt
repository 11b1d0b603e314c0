/*
 * Hosts a SoftBrowseFragment as the content of a FragmentHostActivity, with the app recommendation
 * title set before super.onCreate and a white window background set after it.
 */
package com.jaldevex.install.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.detail.comment.SoftBrowseFragment
import app.ui.base.FragmentHostActivity
import com.xiawaninstall.tool.R

class HomeApplicationActivity : FragmentHostActivity() {

    val applicationFragment = SoftBrowseFragment()

    override fun createContentFragment(): Fragment = applicationFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        setTitle(getString(R.string.recommend_nav_app))
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.color.white)
    }

}
