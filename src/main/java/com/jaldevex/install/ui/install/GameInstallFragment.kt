/*
 * Scans storage for installable package files and shows them as a list that can be filtered by
 * extension, sorted, installed from, deleted from, or added to through a file picker. A reload
 * runs loadApkList, then ScanTask, then onApkListLoaded, then scanApkFiles on the disk executor,
 * and then back on the main thread it replaces allItems, runs filterAndSort and calls loadPage,
 * which posts showPage to feed the adapter. allItems holds the full scan, and filteredItems holds
 * the view of it chosen by selectedType, sortMode and sortAscending. filterAndSort must run before
 * any page is built, because filteredItems stays null until then. A drop-down of type options
 * opens and closes through onSelectTypeToggle, and touches below it close it.
 */
package com.jaldevex.install.ui.install

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.droidlover.xrecyclerview.XRecyclerView

import app.adapter.GameListAdapter2
import executor.AppExecutors
import app.download2.DownloadManager
import app.download2.FileSelectDialog
import app.emulator.download.DialogFactory
import storage.FileOperations
import app.install.ApiUrls
import app.install.InstallActions
import scan.ScanTask
import scan.ScannedFile
import app.ui.base.TouchFragment
import apk.ApkFileUtil
import recycler.ItemActionListener

import com.jaldevex.install.MyApplication
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.tool.ApkInfoHelper
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.widget.LineWrapRadioGroup
import com.xiawaninstall.tool.R

import java.io.File
import java.lang.ref.WeakReference
import java.util.zip.ZipFile

class GameInstallFragment : TouchFragment() {

    /**
     * Each extension keeps its leading dot. The type radio buttons use these values to filter the
     * list, and the file picker uses them to choose which files it shows.
     */
    private enum class FileType(val extension: String) {
        APK(".apk"),
        XAPK(".xapk"),
        OBB(".obb"),
        APKM(".apkm"),
        ZIP(".zip"),
        APKB(".apkb"),
        APKS(".apks");
    }

    /**
     * The full result of the last scan, before filtering. Only the main-thread block in
     * scanApkFiles and the delete action change it.
     */
    private val allItems: ArrayList<downloaddata> = ArrayList()
    /**
     * allItems filtered by selectedType and then sorted. Adapter positions index into this list.
     * It stays null until the first filterAndSort call, and every place that reads it uses !!.
     */
    private var filteredItems: MutableList<downloaddata>? = null
    private var adapter: GameListAdapter2? = null

    /**
     * Indexed by sort mode: 0 is name, 1 is size and 2 is time, so onSortClicked can recolour a
     * label by its mode number.
     */
    private val sortViews = arrayOfNulls<TextView>(3)
    private var sortMode: Int = 0
    private var sortAscending: Boolean = true

    /**
     * Starts as ".apk", so the first list shows only APK files until another type is checked.
     */
    private var selectedType: String = FileType.APK.extension
    /**
     * True while the type drop-down is open. onTouchIntercept reads it to close the list on
     * outside taps.
     */
    private var typeListOpen: Boolean = false

    private val handler: Handler = SafeHandler(this)

    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep a destroyed
     * fragment alive. If the fragment has been collected, the message is dropped.
     */
    private class SafeHandler(fragment: GameInstallFragment) : Handler() {
        private val fragmentRef = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get() ?: return
            when (msg.what) {
                // Message 0 shows a toast of the "json" string in the message bundle, and message
                // 1 rescans the list.
                0 -> {
                    val result = msg.data.getString("json")
                    Toast.makeText(fragment.context, result, Toast.LENGTH_SHORT).show()
                }
                1 -> fragment.loadApkList()
            }
            super.handleMessage(msg)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun onSelectTypeChanged(group: RadioGroup?, checkedId: Int) {
        // Any id outside the seven buttons maps to null, and the whole change is then ignored.
        val type = when (checkedId) {
            R.id.rb_apk -> FileType.APK
            R.id.rb_xapk -> FileType.XAPK
            R.id.rb_apks -> FileType.APKS
            R.id.rb_obb -> FileType.OBB
            R.id.rb_zip -> FileType.ZIP
            R.id.rb_apkm -> FileType.APKM
            R.id.rb_apkb -> FileType.APKB
            else -> null
        }
        if (type != null) {
            selectedType = type.extension
            val tvSelectType = requireView().findViewById<TextView>(R.id.tv_select_type)
            // Drops the dot and uppercases the rest, so ".xapk" is shown as "XAPK".
            tvSelectType.text = type.extension.substring(1).uppercase()
            // The list is filtered again for the new type and shown from page 1.
            filterAndSort(sortMode, sortAscending, selectedType)
            loadPage(1)
            // Clicking the type bar toggles the drop-down, and since it is open here, this closes
            // it after a choice.
            requireView().findViewById<LinearLayout>(R.id.ll_select_type)
                .callOnClick()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game_install, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity().application as MyApplication).registerHandler(handler)
        initViews()
        loadApkList()
    }

    override fun onTouchIntercept(event: MotionEvent): Boolean {
        // Only the first touch of a gesture counts, and only while the drop-down is open.
        if (typeListOpen && event.action == MotionEvent.ACTION_DOWN) {
            val y = event.y
            val rgSelectType = requireView().findViewById<LineWrapRadioGroup>(R.id.rg_select_type)
            // event.y is measured in window coordinates, while bottom is measured inside the
            // layout, so the status bar height is added. For example, with bottom 300 and a bar of
            // 72, a touch at y 400 closes the list and is consumed, and a touch at y 350 passes
            // through.
            if (y > rgSelectType.bottom + getStatusBarHeight()) {
                requireView().findViewById<LinearLayout>(R.id.ll_select_type)
                    .callOnClick()
                return true
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both the download-tasks screen and the search screen are launched with 11000, so
        // returning from either one refreshes the badge.
        if (requestCode == 11000) {
            val tvDownloadNumber = requireView().findViewById<TextView>(R.id.tv_download_number)
            val count = DownloadManager.getInstance().taskCount
            // The badge is hidden when there are no tasks and shows the count otherwise.
            tvDownloadNumber.visibility = if (count > 0) View.VISIBLE else View.GONE
            tvDownloadNumber.text = count.toString()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty array comes back when the request was interrupted, and then nothing is done.
        if (permissions.isEmpty()) return

        when (requestCode) {
            // Code 1 comes from both loadApkList and onSelectFileClick. A grant always leads to a
            // rescan, not to the file dialog.
            1 -> {
                for (result in grantResults) {
                    // A single denied permission is enough to stop the refresh spinner and show a
                    // toast, and the scan is skipped.
                    if (result == PackageManager.PERMISSION_DENIED) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_game_list)
                            .isRefreshing = false
                        Toast.makeText(
                            context,
                            "需要读写SD卡权限才能正常使用哦...",
                            Toast.LENGTH_LONG
                        ).show()
                        return
                    }
                }

                val activity = activity
                if (activity is MainActivity) {
                    val intent = activity.pendingIntent
                    // An intent that MainActivity kept while it waited for the permission is
                    // handled now, before the rescan.
                    if (intent != null) {
                        activity.handleExternalIntent(intent)
                    }
                }
                loadApkList()
            }
        }
    }

    private fun setupRecyclerView() {
        // An adapter made earlier is reused when the view is rebuilt, so its state outlives the
        // view.
        val adapter = adapter ?: GameListAdapter2(context).also { adapter = it }
        adapter.setHasStableIds(true)
        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
            .verticalLayoutManager(context)
            .setAdapter(adapter)
        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list).setHasFixedSize(true)
        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
            .setNestedScrollingEnabled(false)

        adapter.setItemActionListener(object : ItemActionListener<GameListAdapter2.GameItem, GameListAdapter2.GameViewHolder> {
            override fun onItemAction(
                position: Int,
                data: GameListAdapter2.GameItem,
                actionType: Int,
                viewHolder: GameListAdapter2.GameViewHolder
            ) {
                val itemList = filteredItems!!
                // The tapped position is checked against the current filtered list, because that
                // list can be replaced between the bind and the tap.
                if (itemList.size <= position) {
                    return
                }
                when (actionType) {
                    0 -> {
                        val item = itemList[position]
                        // Only items whose downtype is 3 or more and that have a path can be
                        // installed. Scanned items get downtype 4, so every scanned item passes
                        // this check.
                        if (item.downtype >= 3 && item.filepath.isNotEmpty()) {
                            DownloadManager.getInstance().startInstall(activity, item)
                            InstallActions.report("安装", "安装", item.name)
                        }
                    }
                    1 -> {
                        // The file is taken when the dialog opens. The lists may be rebuilt while
                        // it is open, so on confirm its rows are found again by path, in both.
                        val path = itemList[position].filepath
                        // The check is made against allItems, the unfiltered list, and not against
                        // itemList.
                        if (allItems.size > position) {
                            DialogFactory.AlertDialogBuilder(context)
                                .setMessage("确认删除该文件吗？")
                                .setTitle("删除文件")
                                .setPositiveButton("删除") { dialog1, which ->
                                    dialog1.dismiss()
                                    DownloadManager.getInstance().deleteFile(path)
                                    filteredItems!!.removeAll { it.filepath == path }
                                    allItems.removeAll { it.filepath == path }
                                    loadPage(1)
                                }
                                .setNegativeButton("取消") { dialog1, which -> dialog1.dismiss() }
                                .create()
                                .show()
                        }
                    }
                }
            }
        })

        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
            .setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
                override fun onRefresh() {
                    loadApkList()
                }

                // Paging by scroll is unused, because buildPageItems already puts every item on
                // the first page.
                override fun onLoadMore(page: Int) {}
            })
    }

    private fun setupSortViews() {
        sortViews[0] = requireView().findViewById(R.id.tv_sort_by_name)
        sortViews[1] = requireView().findViewById(R.id.tv_sort_by_size)
        sortViews[2] = requireView().findViewById(R.id.tv_sort_by_time)

        // Each sort label calls onSortClicked with the same index that sortViews uses.
        requireView().findViewById<LinearLayout>(R.id.ll_sort_by_name)
            .setOnClickListener { v -> onSortByNameClick(v) }
        requireView().findViewById<LinearLayout>(R.id.ll_sort_by_size)
            .setOnClickListener { v -> onSortBySizeClick(v) }
        requireView().findViewById<LinearLayout>(R.id.ll_sort_by_time)
            .setOnClickListener { v -> onSortByTimeClick(v) }
        requireView().findViewById<LinearLayout>(R.id.ll_select_type)
            .setOnClickListener { v -> onSelectTypeToggle(v) }

        requireView().findViewById<LineWrapRadioGroup>(R.id.rg_select_type)
            .setOnCheckedChangeListener { group, checkedId -> onSelectTypeChanged(group, checkedId) }
    }

    private fun initViews() {
        val srlGameList = requireView().findViewById<SwipeRefreshLayout>(R.id.srl_game_list)
        // Pulling to refresh goes through the XRecyclerView refresh listener, which calls
        // loadApkList.
        srlGameList.setOnRefreshListener { refreshGameList() }

        requireView().findViewById<RelativeLayout>(R.id.rl_download)
            .setOnClickListener { openDownloadTasks(it) }
        requireView().findViewById<RelativeLayout>(R.id.lv_search)
            .setOnClickListener { openSearch(it) }

        setupRecyclerView()
        requireView().findViewById<Button>(R.id.btn_select_file)
            .setOnClickListener { v -> onSelectFileClick(v) }
        setupSortViews()

        val tvDownloadNumber = requireView().findViewById<TextView>(R.id.tv_download_number)
        // The same badge logic as in onActivityResult, run once when the view is first set up.
        if (tvDownloadNumber != null) {
            val count = DownloadManager.getInstance().taskCount
            tvDownloadNumber.visibility = if (count > 0) View.VISIBLE else View.GONE
            tvDownloadNumber.text = count.toString()
        }
    }

    private fun onSortByNameClick(view: View) {
        onSortClicked(0)
    }

    private fun onSortBySizeClick(view: View) {
        onSortClicked(1)
    }

    private fun onSortByTimeClick(view: View) {
        onSortClicked(2)
    }

    private fun refreshGameList() {
        val xrvGameList = requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
        // Calling onRefresh on the list starts the listener set in setupRecyclerView, which
        // rescans.
        xrvGameList.onRefresh()
        adapter?.notifyDataSetChanged()
    }

    private fun openDownloadTasks(view: View) {
        startActivityForResult(Intent(view.context, DownloadTasksActivity::class.java), 11000)
    }

    private fun openSearch(view: View) {
        // Search opens only when ApiUrls.baseUrl is not empty. Otherwise the tap does nothing.
        if (!TextUtils.isEmpty(ApiUrls.baseUrl)) {
            startActivityForResult(Intent(view.context, GameSearchActivity::class.java), 11000)
        }
    }

    private fun onSelectFileClick(view: View) {
        // When permission is missing, the request is sent and the dialog is not opened. A grant
        // then rescans rather than reopening the dialog.
        if (!hasPermissions(*requiredPermissions)) {
            requestPermissions(requiredPermissions, 1)
            return
        }

        val dialog = FileSelectDialog()
            .setFileFilter { file -> isInstallableFile(file) }
            .setSelectListener { dialog, files -> onFilesSelected(dialog, files) }
        // The dialog cannot be dismissed by back or by an outside tap. It closes only through
        // onFilesSelected.
        dialog.isCancelable = false
        // Showing a DialogFragment after state is saved throws IllegalStateException, so the tap
        // is ignored in that case.
        if (!parentFragmentManager.isStateSaved) {
            dialog.show(parentFragmentManager, "SELECT_FILE")
        }
    }

    private fun isInstallableFile(file: File): Boolean {
        val name = file.name
        // Folders are kept so the picker can be browsed. File names are matched against the
        // extensions case-sensitively.
        return file.isDirectory || FileType.values().any { name.endsWith(it.extension) }
    }

    private fun onFilesSelected(dialog: DialogFragment, files: Array<File?>) {
        dialog.dismiss()
        // When a second file is present, both paths go to the two-argument install. Otherwise only
        // the first file is installed.
        if (files[1] != null) {
            DownloadManager.getInstance().startInstallFile(
                activity, files[0]!!.absolutePath, files[1]!!.absolutePath
            )
        } else if (files[0] != null) {
            DownloadManager.getInstance().startInstallFile(activity, files[0]!!.absolutePath)
        }
        InstallActions.report("安装", "安装", files[0]!!.name)
    }

    /**
     * Posting to the list view defers showPage until after the current message, and the call does
     * nothing if the view is already gone.
     */
    private fun loadPage(page: Int) {
        val xrvGameList = view?.findViewById<XRecyclerView>(R.id.xrv_game_list)
        xrvGameList?.post { showPage(page) }
    }

    @SuppressLint("RestrictedApi")
    private fun showPage(page: Int) {
        val items = buildPageItems(page)
        // Page 1 replaces the adapter contents, and any later page is appended to them.
        if (page > 1) {
            adapter?.addData(items)
        } else {
            adapter?.replaceData(items)
        }

        val xrvGameList = view?.findViewById<XRecyclerView>(R.id.xrv_game_list)
        xrvGameList?.setPage(page, 9999)

        val srlGameList = view?.findViewById<SwipeRefreshLayout>(R.id.srl_game_list)
        srlGameList?.isRefreshing = false
    }

    private fun animateTypeLayout(clRoot: ConstraintLayout, open: Boolean) {
        // The delayed transition animates the constraint change made just below.
        TransitionManager.beginDelayedTransition(clRoot)
        val constraintSet = ConstraintSet()
        constraintSet.clone(clRoot)
        // When open, the group's top is tied to the bottom of the selection bar, so it drops below
        // the bar. When closed, its bottom is aligned with the bar's bottom, so it sits level with
        // the bar or above it.
        if (open) {
            constraintSet.connect(R.id.rg_select_type, ConstraintSet.TOP, R.id.rl_selection, ConstraintSet.BOTTOM)
            constraintSet.clear(R.id.rg_select_type, ConstraintSet.BOTTOM)
        } else {
            constraintSet.connect(R.id.rg_select_type, ConstraintSet.BOTTOM, R.id.rl_selection, ConstraintSet.BOTTOM)
            constraintSet.clear(R.id.rg_select_type, ConstraintSet.TOP)
        }
        constraintSet.applyTo(clRoot)
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    private fun onSelectTypeToggle(view: View) {
        typeListOpen = !typeListOpen
        val tvSelectType = requireView().findViewById<TextView>(R.id.tv_select_type)
        // The arrow is the right compound drawable, index 2. Its bounds are copied to the new one
        // because setCompoundDrawables draws using the bounds already set.
        val arrowDrawable = tvSelectType.compoundDrawables[2]
        val bounds = arrowDrawable.bounds
        val newDrawable = resources.getDrawable(
            if (typeListOpen) R.mipmap.arrow_up else R.mipmap.arrow_down
        )
        newDrawable.bounds = bounds
        tvSelectType.setCompoundDrawables(null, null, newDrawable, null)

        val rgSelectType = requireView().findViewById<LineWrapRadioGroup>(R.id.rg_select_type)
        // The options follow the open state, so the closed group does not respond to clicks.
        rgSelectType.setChildClickable(typeListOpen)

        val clRoot = requireView().findViewById<ConstraintLayout>(R.id.cl_root)
        animateTypeLayout(clRoot, typeListOpen)
    }

    private fun hasPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            // Every permission must be granted, and the first denied one returns false.
            if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    private fun getStatusBarHeight(): Int {
        // The system status bar height is looked up by resource name, for use by onTouchIntercept.
        val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(identifier)
    }

    private fun filterAndSort(sortMode: Int, ascending: Boolean, extension: String) {
        val filtered = ArrayList<downloaddata>()
        for (item in allItems) {
            // The path is lowercased and the extensions are already lowercase, so "Game.APK"
            // matches ".apk".
            val path = item.filepath.lowercase()
            if (path.endsWith(extension)) {
                filtered.add(item)
            }
        }
        filteredItems = filtered.toMutableList()
        // The list is sorted in place with compareItems, using the mode and direction given as
        // arguments.
        filteredItems!!.sortWith { d1, d2 -> compareItems(sortMode, ascending, d1, d2) }
    }

    // Returns every item from the page's offset to the end of the list
    private fun buildPageItems(page: Int): List<GameListAdapter2.GameItem> {
        val result = ArrayList<GameListAdapter2.GameItem>()
        // Ten items per page: page 1 starts at 0 and page 2 starts at 10. If the offset is at or
        // past the end, the result is empty.
        val from = (page - 1) * 10
        val itemList = filteredItems!!
        val size = itemList.size
        if (from < size) {
            for (i in from until size) {
                val item = itemList[i]
                // Each row is copied into a new GameItem, and its fifth-from-last argument is
                // always false.
                result.add(GameListAdapter2.GameItem(
                    item.name, item.img, item.bmpimg, item.filesize,
                    item.downurl, item.filetype, item.downtype,
                    false, item.version
                ))
            }
        }
        return result
    }

    private fun loadApkList() {
        // Returns at once when the fragment is not attached, because the scan needs a context.
        val context = context ?: return
        val scanTask: AsyncTask<Void, Void, List<ScannedFile>> = ScanTask(context) { scannedFiles ->
            onApkListLoaded(context, scannedFiles)
        }
        if (hasPermissions(*requiredPermissions)) {
            // The spinner is shown here and hidden at the end of scanApkFiles.
            requireView().findViewById<ProgressBar>(R.id.pb_waiting).visibility = View.VISIBLE
            scanTask.execute()
        } else {
            // Without permission, no scan runs. The grant in onRequestPermissionsResult starts it
            // again.
            requestPermissions(requiredPermissions, 1)
        }
    }

    private fun onApkListLoaded(context: Context, scannedFiles: List<ScannedFile>) {
        // The scan result is handed to the disk executor, because reading package info and icons
        // for each file is file work.
        AppExecutors.getInstance().diskIO().execute { scanApkFiles(scannedFiles, context) }
    }

    private fun hideLoading() {
        view?.findViewById<ProgressBar>(R.id.pb_waiting)?.visibility = View.GONE
    }

    /**
     * Runs on the disk executor, not the main thread. It builds the new list apart, and the main
     * thread, which alone reads and changes allItems and filteredItems, puts it in their place.
     */
    private fun scanApkFiles(scannedFiles: List<ScannedFile>, context: Context) {
        val items = ArrayList<downloaddata>()
        for (scannedFile in scannedFiles) {
            // Files whose size reads "0" and paths that no longer exist are skipped.
            if ("0" == scannedFile.size) continue
            if (!DownloadManager.getInstance().fileExists(scannedFile.path)) continue

            // A .zip file is listed only when one of its entries ends in ".apk". If the archive
            // cannot be opened or read, the catch is passed and the file is kept.
            if (scannedFile.path.endsWith(".zip")) {
                try {
                    val zipFile = ZipFile(scannedFile.path)
                    var hasApk = false
                    val entries = zipFile.entries()
                    while (entries.hasMoreElements()) {
                        val zipEntry = entries.nextElement()
                        if (zipEntry.name.endsWith(".apk")) {
                            hasApk = true
                            break
                        }
                    }
                    zipFile.close()
                    if (!hasApk) continue
                } catch (ignored: Exception) {
                }
            }

            // The label comes from the package's application info when the file parses as a
            // package. Otherwise the file name is used.
            val appLabel = ApkInfoHelper.getPackageInfo(context, scannedFile.path)?.let { ApkInfoHelper.getApplicationInfo(it, scannedFile.path) }?.loadLabel(context.packageManager)?.toString() ?: scannedFile.name
            val item = downloaddata().apply { name = appLabel }

            val packageInfo = ApkInfoHelper.getPackageInfo(context, scannedFile.path)
            val icon: Drawable? = ApkInfoHelper.loadIcon(context, packageInfo?.let { ApkInfoHelper.getApplicationInfo(it, scannedFile.path) })
            // The package icon is tried first. Failing that, .xapk, .apks and .zip files are
            // decoded as a bitmap from the file that getFileOrNull returns.
            if (icon != null) {
                item.bmpimg = icon.toBitmap()
            } else if (scannedFile.path.endsWith(".xapk") ||
                scannedFile.path.endsWith(".apks") ||
                scannedFile.path.endsWith(".zip")
            ) {
                try {
                    val zipFile = DownloadManager.getInstance().getFileOrNull(scannedFile.path)
                    if (zipFile != null) {
                        item.bmpimg = BitmapFactory.decodeFile(zipFile.toString(), null)
                    }
                } catch (ignored: Exception) {
                }
            }

            // The size text defaults to the unknown label when the scan gave no size.
            var size = "未知"
            val scannedSize = scannedFile.size
            if (!TextUtils.isEmpty(scannedSize)) {
                size = ApiUrls.formatSize(scannedSize.toDouble())
            }
            @Suppress("DEPRECATION")
            item.apply {
                version = "版本：" + (if (packageInfo == null) "未知" else packageInfo.versionName)
                packagename = packageInfo?.packageName
                versioncode = packageInfo?.versionCode ?: 0
                filetype = "格式：" + scannedFile.type
                // Downtype 4 makes every scanned row pass the install check, which needs 3 or
                // more.
                downtype = 4
                downurl = scannedFile.path
                filepath = scannedFile.path
                filesize = "大小：$size"
            }

            // .xapk items are put at the front of the scan order. Sorting later reorders them, and
            // ties keep that order.
            if (scannedFile.path.endsWith(".xapk")) {
                items.add(0, item)
            } else {
                items.add(item)
            }
        }
        // The new list replaces the old one on the main thread, which is then filtered, sorted and
        // shown from page 1.
        AppExecutors.getInstance().mainThread().execute {
            allItems.clear()
            allItems.addAll(items)
            filterAndSort(sortMode, sortAscending, selectedType)
            loadPage(1)
        }

        // Each .obb item whose name plus ".obb" matches the pattern has group 2 of the match
        // compared with the package name of every .apk item. Each .apk item that matches gets the
        // obb path attached.
        for (item in items) {
            if (!item.filepath.endsWith(".obb")) continue
            val matcher = ApkFileUtil.matchObbName(item.name + ".obb") ?: continue
            val obbPackageName = matcher.group(2)
            val size = items.size
            for (n in 0 until size) {
                val apkItem = items[n]
                if (apkItem.filepath.endsWith(".apk") &&
                    TextUtils.equals(obbPackageName, apkItem.packagename)
                ) {
                    apkItem.addObbPath(item.filepath)
                }
            }
        }
        // The spinner is hidden last, after the obb pass, through the main thread.
        AppExecutors.getInstance().mainThread().execute { hideLoading() }
    }

    private fun compareItems(sortMode: Int, ascending: Boolean, d1: downloaddata, d2: downloaddata): Int {
        // Mode 0 compares names, mode 1 compares parsed sizes, and mode 2 compares File objects
        // built from the paths. Any other mode treats all items as equal.
        return when (sortMode) {
            0 -> FileOperations.getInstance().nameComparator().compare(d1.name, d2.name, ascending)
            1 -> compareSizes(d1.filesize, d2.filesize, ascending)
            2 -> FileOperations.getInstance().fileComparator()
                .compare(File(d1.filepath), File(d2.filepath), ascending)
            else -> 0
        }
    }

    private fun compareSizes(s1: String, s2: String, ascending: Boolean): Int {
        val size1 = ApiUrls.parseSize(s1)
        val size2 = ApiUrls.parseSize(s2)
        // For example, parsed sizes 20 and 10 give 1 when ascending and -1 when descending, so the
        // larger file comes last or first.
        if (size1 > size2) {
            return if (!ascending) -1 else 1
        }
        if (size1 < size2) {
            return if (ascending) -1 else 1
        }
        return 0
    }

    private fun onSortClicked(sortMode: Int) {
        var oldSortMode = -1
        // Tapping the active sort flips its direction. Tapping another sort switches to it in
        // ascending order and keeps the old mode so its label can be reset.
        if (this.sortMode == sortMode) {
            sortAscending = !sortAscending
        } else {
            sortAscending = true
            oldSortMode = this.sortMode
            this.sortMode = sortMode
        }

        // The active label is drawn in the main colour. The label of the previous mode, if there
        // was one, goes back to the text colour.
        sortViews[sortMode]!!.setTextColor(resources.getColor(R.color.color_main))
        if (oldSortMode >= 0) {
            sortViews[oldSortMode]!!.setTextColor(resources.getColor(R.color.color_text))
        }
        filterAndSort(this.sortMode, sortAscending, selectedType)
        loadPage(1)
    }

    companion object {
        /**
         * Write access to storage is the one permission that both the scan and the file picker
         * check and request.
         */
        private val requiredPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
