/*
 * Lists locally recorded emulator games whose files still exist on disk, in a list whose rows can
 * be swiped. onCreate sets the binding as the content view, configures the list, and then starts
 * loadData. loadData reads every row from CommentLikeDao on the IO dispatcher and drops rows whose
 * file is missing, deleting them in the background. It marks the remaining rows with status 3 and
 * installs a new adapter back on the activity's scope.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.EmulatorGameAdapter
import db.CommentLikeDao
import app.emulator.DensityUtils
import app.emulator.download.SpaceItemDecoration
import app.ui.base.ScopedActivity
import app.ui.binding.ActivityMyEmulatorBinding
import com.jaldevex.install.data.EmulatorGameItemData
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

// “我的游戏”页面：
// 从本地数据库查询已下载的模拟器游戏并展示列表。
class MyEmulatorActivity : ScopedActivity() {
    private val binding by lazy {
        ActivityMyEmulatorBinding.inflate(layoutInflater)
    }

    // 初始化返回、列表布局并加载数据。
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        loadData()
    }

    /**
     * 初始化页面布局和列表展示方式。
     */
    private fun initView() {
        binding.backButton.setOnClickListener {
            finish()
        }
        binding.emulatorList.apply {
            layoutManager = LinearLayoutManager(this@MyEmulatorActivity, LinearLayoutManager.VERTICAL,false)
            // 列表项间距 16dp。
            addItemDecoration(SpaceItemDecoration(dividerSize = DensityUtils.dpToPx(this@MyEmulatorActivity, 16f).toInt()))
        }
    }

    /**
     * The adapter works on a new mutable copy of the list and enables swiping on each row as it is
     * bound, so every row on this page can be swiped.
     */
    private class SwipeEmulatorGameAdapter(
        activity: AppCompatActivity,
        title: String,
        list: List<EmulatorGameItemData>
    ) : EmulatorGameAdapter(activity,title,list.toMutableList()){
        // 在本页面开启列表项的滑动操作。
        override fun onBindViewHolder(
            holder: EmulatorGameAdapter.EmulatorGameViewHolder,
            position: Int
        ) {
            super.onBindViewHolder(holder, position)
            holder.binding.root.setSwipeEnable(true)
        }
    }

    /**
     * 从本地数据库读取已下载游戏，并将文件仍存在的游戏标记为状态 3。
     */
    private fun loadData() = launch {
        // 数据库查询放在 IO 线程执行。
        val games = withContext(Dispatchers.IO){
            CommentLikeDao.getInstance().allGames()
        }
        val retList = mutableListOf<EmulatorGameItemData>()
        games.forEach { data ->
            // filePath 指向的文件存在才视为可用。
            val canUse = data.filePath?.let { File(it).exists() }?:false
            if (!canUse){
                // 文件不存在时在后台移除数据库记录。
                launch(Dispatchers.IO){
                    CommentLikeDao.getInstance().deleteGame(data.id)
                }
            }else{
                // 文件存在的游戏标记为状态 3。
                data.status = 3
            }
            if (canUse){
                retList.add(data)
            }
        }
        // Each load creates a new adapter holding only the usable games, titled with the
        // emulator_game string.
        val adapter = SwipeEmulatorGameAdapter(this@MyEmulatorActivity
            , getString(R.string.emulator_game)
            ,retList.toList())
        binding.emulatorList.adapter = adapter
    }

    /**
     * This plays the slide-out exit animation, with no enter animation for the page being
     * revealed.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0,R.anim.right_translate_out)
    }
}
