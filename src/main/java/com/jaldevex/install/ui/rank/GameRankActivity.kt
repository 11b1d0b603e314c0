/*
 * Hosts the ranking screen by setting a fixed title and giving the base host activity one
 * RankFragment instance as its content.
 */
package com.jaldevex.install.ui.rank

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.rank.RankFragment
import app.ui.base.FragmentHostActivity

class GameRankActivity : FragmentHostActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        title = "排行榜"
        super.onCreate(savedInstanceState)
    }
    override fun createContentFragment(): Fragment = rankFragment

    val rankFragment = RankFragment()

}
