/*
 * Lists the device's non-system apps, except this app itself, and lets the user start the system
 * uninstall for any of them. onCreate sets up the list, then on Android O and later checks
 * usage-stats access first, sending the user to the usage-access settings screen (request 10000)
 * when it is missing. Loading fills four parallel lists: the app info, plus label, icon and size
 * LiveData whose values are filled by coroutines. The adapter binds each row from those lists. A
 * tap stores selectedApp and opens the delete screen (request 10001). On return, the row is
 * removed only when ApkInfoHelper.queryPackage finds the package gone.
 */
package com.jaldevex.install.ui.user

import android.annotation.SuppressLint
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.emulator.DensityUtils
import app.emulator.ToastUtils
import app.emulator.download.SpaceItemDecoration
import app.install.ApiUrls
import app.ui.base.ScopedActivity
import com.jaldevex.install.tool.ApkInfoHelper
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GameUninstallActivity : ScopedActivity() {

    private val adapter = UninstallAdapter()

    /**
     * The four lists are parallel: index i in each refers to the same app, so every add or remove
     * must touch all four at the same position or rows will show another app's label, icon or
     * size.
     */
    private val installedApps = arrayListOf<ApplicationInfo>()
    private val labelLiveDatas = arrayListOf<LiveData<CharSequence>>()
    private val iconLiveDatas = arrayListOf<LiveData<Drawable>>()
    private val sizeLiveDatas = arrayListOf<LiveData<Long>>()
    /**
     * Set just before the delete screen opens and read back in onActivityResult to know which row
     * to check.
     */
    private var selectedApp: ApplicationInfo? = null

    private inner class UninstallAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_game_uninstall, parent, false)
            return UninstallViewHolder(view)
        }

        override fun getItemCount(): Int {
            return installedApps.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            // Captured per bind, so the click listener set below always refers to the app now
            // shown at this position.
            val ai = installedApps[position]
            val view = viewHolder.itemView
            val activity = this@GameUninstallActivity

            // Row views are recycled, so observers left by an earlier binding of this view, and
            // any other row's on this position, are cleared before attaching new ones; otherwise
            // a late load for an old position could overwrite this row.
            val holder = viewHolder as UninstallViewHolder
            holder.observed.forEach { it.removeObservers(activity) }
            val labelData = labelLiveDatas[position]
            labelData.removeObservers(activity)
            // A null value means the load has not finished yet.
            val labelValue = labelData.value
            if (labelValue == null) {
                labelData.observe(activity, Observer { setTitle(view, it) })
            } else {
                setTitle(view, labelValue)
            }
            val iconData = iconLiveDatas[position]
            iconData.removeObservers(activity)
            val drawableValue = iconData.value
            if (drawableValue == null) {
                iconData.observe(activity, Observer { setIcon(view, it) })
            } else {
                setIcon(view, drawableValue)
            }
            val sizeData = sizeLiveDatas[position]
            sizeData.removeObservers(activity)
            val sizeValue = sizeData.value
            if (sizeValue == null) {
                // The placeholder stays until the size observer fires.
                view.findViewById<TextView>(R.id.tv_size).text = "获取中"
                sizeData.observe(activity, Observer { setSize(view, it) })
            } else {
                setSize(view, sizeValue)
            }
            // Kept so the next bind of this holder can detach exactly these observers.
            holder.observed = listOf(labelData, iconData, sizeData)
            view.findViewById<TextView>(R.id.tv_uninstall).setOnClickListener {
                onUninstallClick(activity, ai, it)
            }
        }

        private fun setTitle(view: View, title: CharSequence?) {
            view.findViewById<TextView>(R.id.tv_title).text = title
        }

        private fun setIcon(view: View, drawable: Drawable?) {
            view.findViewById<CornerImageView>(R.id.iv_icon).setImageDrawable(
                drawable
            )
        }

        private fun setSize(view: View, sizeValue: Long) {
            view.findViewById<TextView>(R.id.tv_size).text =
                "占用存储: " + ApiUrls.formatSize(sizeValue)
        }

        /**
         * Selecting only records the app; the row stays until onActivityResult confirms the
         * package is really gone.
         */
        private fun onUninstallClick(activity: GameUninstallActivity, ai: ApplicationInfo, view: View) {
            activity.selectedApp = ai
            val uri = Uri.parse("package:${ai.packageName}")
            // ACTION_DELETE with a package: URI asks the system to uninstall that package. The
            // code 10001 must match the branch in onActivityResult.
            activity.startActivityForResult(Intent(Intent.ACTION_DELETE, uri), 10001)
        }
    }

    private inner class UninstallViewHolder(itemView: View) : ViewHolder(itemView) {
        // The loads this row last observed, whose observers go when it is bound again.
        var observed = listOf<LiveData<*>>()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * Queries usage stats from time 0 to now. An empty result is read as no access, and so is any
     * thrown error, which is printed and swallowed.
     */
    private fun hasUsageStatsAccess(): Boolean {
        return try {
            val usage = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val timeStamp = System.currentTimeMillis()
            val stats = usage.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, timeStamp)
            !stats.isEmpty()
        } catch (t: Throwable) {
            t.printStackTrace()
            false
        }
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClicked(it) }
        findViewById<RecyclerView>(R.id.rv_uninstall).apply {
            adapter = this@GameUninstallActivity.adapter
            layoutManager = LinearLayoutManager(this@GameUninstallActivity, RecyclerView.VERTICAL, false)
            // 16 dp is converted to pixels for the gap between rows.
            addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(this@GameUninstallActivity, 16f).toInt()))
        }
    }

    // 系统应用（FLAG_SYSTEM 或 FLAG_UPDATED_SYSTEM_APP）
    private fun isSystemFlagged(flags: Int): Boolean {
        // Matching apps are left out of the list, as is this app itself.
        return flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM || flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
    }

    /**
     * Each kept app is appended to all four lists before notifyItemInserted is called with the new
     * last index. For example, the third app kept lands at index 2 in every list, and position 2
     * is announced. Three coroutines per app each run one blocking call (loadLabel, loadIcon or
     * getAppSize) on Dispatchers.IO and assign the result once withContext returns.
     */
    private fun loadInstalledPackages() {
        packageManager.getInstalledPackages(0)
            .asSequence()
            .map { it.applicationInfo }
            .filter { !isSystemFlagged(it.flags) && it.packageName != packageName }
            .forEach {
                installedApps += it
                labelLiveDatas += MutableLiveData<CharSequence>().apply {
                    launch {
                        value = withContext(Dispatchers.IO) { it.loadLabel(packageManager) }
                    }
                }
                iconLiveDatas += MutableLiveData<Drawable>().apply {
                    launch {
                        value = withContext(Dispatchers.IO) { it.loadIcon(packageManager) }
                    }
                }
                sizeLiveDatas += MutableLiveData<Long>().apply {
                    launch {
                        value = withContext(Dispatchers.IO) { ApkInfoHelper.getAppSize(this@GameUninstallActivity, it) }
                    }
                }
                adapter.notifyItemInserted(installedApps.size - 1)
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not used: access is checked again directly, and the activity closes
        // with a toast if it is still missing.
        if (10000 == requestCode) {
            // 判断权限，否则退出
            if (hasUsageStatsAccess()) {
                loadInstalledPackages()
            } else {
                ToastUtils.makeText("没有获取应用列表权限").show()
                finish()
            }
        }
        // The result code is ignored here too. Whether the uninstall happened is decided only by
        // looking the package up again.
        if (10001 == requestCode) {
            // 卸载是否被取消
            val ai = selectedApp
            val pi = ApkInfoHelper.queryPackage(this, ai?.packageName)
            // 已卸载，调用 notify 刷新列表
            if (pi == null) {
                // indexOf finds the row through the same ApplicationInfo instance stored in the
                // list. Removing, say, index 3 from all four lists shifts later apps down by one,
                // and notifyItemRangeRemoved(3, 1) tells the adapter the same.
                val removeAt = installedApps.indexOf(selectedApp)
                installedApps.removeAt(removeAt)
                iconLiveDatas.removeAt(removeAt)
                labelLiveDatas.removeAt(removeAt)
                sizeLiveDatas.removeAt(removeAt)
                adapter.notifyItemRangeRemoved(removeAt, 1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_game_uninstall)
        initViews()
        // 加载所有应用（8.0 以上需要先获取使用情况访问权限）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hasUsageStatsAccess()) {
                loadInstalledPackages()
            } else {
                startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 10000)
            }
        } else {
            loadInstalledPackages()
        }
    }
}
