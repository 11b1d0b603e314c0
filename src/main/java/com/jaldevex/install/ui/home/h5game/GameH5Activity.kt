/*
 * Hosts the online-play page: search and download are turned off, the bottom bar is shown, and one
 * tabs fragment, created with the activity and returned on every call, is the content.
 */
package com.jaldevex.install.ui.home.h5game

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.galranex.H5GameTabsFragment
import app.ui.base.FragmentHostActivity

/**
 * 页面表示：小游戏页面
 */
class GameH5Activity : FragmentHostActivity() {
    private val contentFragment = H5GameTabsFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        searchEnabled = false
        downloadEnabled = false
        showBottomBar = true
        title = "在线玩"
        // The flags and title are set before super.onCreate, so they already hold these values
        // while the base class's onCreate runs.
        super.onCreate(savedInstanceState)
    }

    override fun createContentFragment(): Fragment = contentFragment
}
