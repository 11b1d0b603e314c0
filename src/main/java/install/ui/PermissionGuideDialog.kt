/*
 * Shows a full-screen popup of recommended items in a three-column grid, lets the user pick which
 * to download, and queues the picks with DownloadManager once storage access is granted. Data
 * arrives through observe or setData, which fills the grid on the main coroutine scope and selects
 * every item at first. Check box changes keep the selection and the confirm label's count and size
 * in step. Confirm runs checkPermission, which may start a prompt or the settings screen under
 * requestCode; downloadAll queues the picks only after confirm was pressed.
 */
package install.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download2.DownloadManager
import app.emulator.DensityUtils
import app.emulator.ImageTargets
import app.emulator.ToastUtils
import app.emulator.download.DialogFactory
import app.install.ApiUrls
import com.bumptech.glide.Glide
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PermissionGuideDialog(
    private val activity: AppCompatActivity,
    private val requestCode: Int
) : CoroutineScope, PopupWindow(
    View.inflate(activity, R.layout.layout_first_run_popup_window, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true
) {

    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Holds the current selection, not the full list. It starts as every loaded entry, and check
     * boxes add or remove entries; refreshSummary and both download paths read it.
     */
    private val items = ArrayList<HomeItemData>()
    /**
     * Set by the confirm button even while permission is still missing; downloadAll does nothing
     * until it is set.
     */
    private var confirmed = false

    private fun openAllFilesSettings(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.startActivityForResult(
            Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
                // The package: Uri opens this app's all-files access screen, and the outcome
                // returns to the activity under requestCode.
                data = Uri.parse("package:${activity.packageName}")
            }, requestCode
        )
    }

    private fun onPermissionCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun onConfirmClicked(view: View) {
        confirmed = true
        // Without permission the popup stays open and nothing is queued, because checkPermission
        // has already started the prompt. addTask may return a message, which is shown as a toast.
        if (checkPermission()) {
            items.forEach {
                DownloadManager.getInstance().addTask(null, it.toDownloadData())?.let { s ->
                    ToastUtils.makeText(s).show()
                }
            }
            dismiss()
        }
    }

    private inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: CornerImageView = view.findViewById(R.id.iv_image)
        val titleView: TextView = view.findViewById(R.id.tv_name)
        val checkBox: CheckBox = view.findViewById(R.id.cb_select)
    }

    private inner class ItemAdapter(
        private val items: Array<HomeItemData>,
        private val itemWidth: Int
    ) : RecyclerView.Adapter<ItemHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder = ItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_first_run, parent, false)
        )

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            items[position].let { homeItemData ->
                Glide.with(holder.imageView).load(homeItemData.image)
                    .into(ImageTargets.createTarget(holder.imageView))
                holder.titleView.text = homeItemData.title
                // 复用的 holder 仍挂着旧位置的监听，先移除再设置勾选状态
                holder.checkBox.setOnCheckedChangeListener(null)
                // The check state comes from the dialog's selection, matched by HomeItemData
                // equality, so a recycled holder shows the state of its new item.
                holder.checkBox.isChecked = this@PermissionGuideDialog.items.contains(homeItemData)
                holder.itemView.setOnClickListener { view -> toggleCheck(holder, view) }
                // The listener captures this bind's position and reads the adapter's full array,
                // while onCheckChanged writes to the dialog's selection list.
                holder.checkBox.setOnCheckedChangeListener { checkBox, checked ->
                    onCheckChanged(position, checkBox, checked)
                }
                holder.imageView.layoutParams = holder.imageView.layoutParams.apply {
                    width = itemWidth
                }
                // The corner radius scales with the cell width: at 280 px it is 280 * 16 / 69,
                // about 64.9 px.
                holder.imageView.setCorners(itemWidth * 16.0f / 69)
            }
        }

        private fun toggleCheck(holder: ItemHolder, view: View) {
            holder.checkBox.apply {
                isChecked = !isChecked
            }
        }

        private fun onCheckChanged(position: Int, button: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                items[position].let { homeItemData ->
                    this@PermissionGuideDialog.items.add(
                        homeItemData
                    )
                }
            } else {
                items[position].let { homeItemData ->
                    this@PermissionGuideDialog.items.remove(
                        homeItemData
                    )
                }
            }
            refreshSummary()
        }
    }

    init {
        contentView.apply {
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                onCancelClicked(
                    it
                )
            }
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                onConfirmClicked(
                    it
                )
            }
        }
    }

    // 检查存储权限，未授权时发起申请或引导到系统设置
    fun checkPermission(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        // Returns true below Android M. On M to Q it checks WRITE_EXTERNAL_STORAGE and, if that is
        // denied, requests it and returns false.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            activity.requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                requestCode
            )
            false
        } else {
            true
        }
    } else if (!Environment.isExternalStorageManager()) {
        // From Android R the check is all-files access instead. Without it, an alert offers the
        // settings screen and the call returns false.
        DialogFactory.AlertDialogBuilder(activity).setTitle("没有权限怎么用APP嘛，快去授权！")
            .setMessage("Android 11 下载安装应用需要打开所有文件访问权限。<br />点击\"去授权\"后将跳转系统设置，请手动打开\"授予所有文件的管理权限\"开关。")
            .setPositiveButton("去授权") { dialog, which -> openAllFilesSettings(dialog, which) }
            .setNegativeButton("取消") { dialog, which ->
                onPermissionCancelled(
                    dialog,
                    which
                )
            }.create().show()
        false
    } else {
        true
    }

    fun setData(data: Array<HomeItemData>?) {
        launch {
            // A null array shows a failure toast and closes the popup without touching the grid.
            if (data == null) {
                ToastUtils.makeText("获取推荐列表失败").show()
                dismiss()
                return@launch
            }
            items.addAll(data)
            contentView.apply {
                findViewById<ProgressBar>(R.id.pb_waiting).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_first_run)!!.apply {
                    // Each cell's width is the grid's current width minus 80 dp, split into three.
                    // A grid 1080 px wide at density 3 gives (1080 - 240) / 3 = 280 px.
                    val itemWidth = ((width - DensityUtils.dp2px(context, 80.0f)) / 3).toInt()
                    layoutManager = GridLayoutManager(context, 3)
                    adapter = ItemAdapter(data, itemWidth)
                }
            }
            refreshSummary()
        }
    }

    fun refreshSummary() {
        var totalSize = 0.0
        for (homeItemData in items) {
            // Each selected item's size text is parsed and summed, then the count and formatted
            // total fill the confirm label.
            totalSize += ApiUrls.parseSize(homeItemData.size)
        }
        contentView.findViewById<TextView>(R.id.tv_confirm).text = activity.getString(
            R.string.first_run_confirm, items.size, ApiUrls.formatSize(totalSize)
        )
    }

    fun downloadAll() {
        if (confirmed) {
            items.forEach {
                // Unlike the confirm button, this path ignores any message addTask returns.
                DownloadManager.getInstance().addTask(null, it.toDownloadData())
            }
            dismiss()
        }
    }

    fun observe(liveData: LiveData<Array<HomeItemData>>) {
        // With the activity as owner, delivery follows its lifecycle. Each emission runs setData,
        // which appends to the current selection.
        liveData.observe(activity, ::onDataLoaded)
    }

    private fun onDataLoaded(datas: Array<HomeItemData>?) {
        setData(datas)
    }

    fun showPopup() {
        showAtLocation(activity.findViewById<View>(android.R.id.content), Gravity.BOTTOM, 0, 0)
        // The permission check runs as soon as the popup appears, so the prompt shows before the
        // user confirms.
        checkPermission()
    }
}
