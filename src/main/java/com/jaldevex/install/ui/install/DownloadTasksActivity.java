/*
 * Shows the download tasks held by the DownloadManager singleton as a list, where each row can be
 * paused, resumed, installed, launched or deleted. onCreate builds the views, then registers a
 * listener and a message handler with the manager. Most changes end in refreshDownloads, which
 * reloads the adapter from getAllTasks on the UI thread. Finished downloads from a normal source
 * go to the installer. Its result comes back through onActivityResult, and pendingPosition picks
 * which task is marked installed (downtype 5) or only downloaded (downtype 3).
 */
package com.jaldevex.install.ui.install;

import app.adapter.DownloadAdapter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.jaldevex.install.MyApplication;
import com.jaldevex.install.data.downloaddata;
import com.jaldevex.install.tool.ApkInfoHelper;
import com.jaldevex.install.ui.user.PrivacyPolicyActivity;
import com.jaldevex.install.view.SwipeMenuLayout;
import com.xiawaninstall.tool.R;

import app.download.DownloadListener2;

import app.download2.DownloadManager;

import app.emulator.EmulatorLauncher;
import app.emulator.FileDeleter;
import app.emulator.download.DialogFactory;

import app.install.InstallActions;

import app.ui.base.BaseActivity;

import apk.ApkFileUtil;

import executor.AppExecutors;

import recycler.ItemActionListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTasksActivity extends BaseActivity {
    /**
     * Passed to the manager in registerListeners, so it must be built before initViews runs or the
     * manager would get null.
     */
    public Handler handler;
    /**
     * Index into getAllTasks of the task last sent to the installer, or -1 for none;
     * onActivityResult checks it against the list size before using it.
     */
    public int pendingPosition = -1;
    /**
     * Set and cleared on the background thread in installApk, and read in startInstallTask to turn
     * away a second install.
     */
    public boolean installing;
    public DownloadAdapter adapter;
    public XRecyclerView recyclerView;

    public final DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onProgress(String downUrl, long downloadedSize, float speed) {
            // Progress only re-binds the one row for this URL instead of reloading the whole list,
            // and it is moved to the UI thread because it touches views.
            runOnUiThread(() -> refreshTask(downUrl));
        }

        @Override
        public void onStart(String downUrl) {
            refreshDownloads();
        }

        @Override
        public void onPause(String downUrl) {
            DownloadListener2.super.onPause(downUrl);
        }

        @Override
        public void onCancel(String downUrl) {
            refreshDownloads();
        }

        @Override
        public void onComplete(String downUrl, String fileName) {
            List<downloaddata> items = DownloadManager.getInstance().getAllTasks();
            downloaddata task = null;
            // The loop has no break, so if two tasks share a URL the last one wins;
            // pendingPosition is set even when the task turns out not to be NORMAL.
            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.equals(items.get(i).downurl, downUrl)) {
                    pendingPosition = i;
                    task = items.get(i);
                }
            }
            // Tasks from the emulator source are not installed automatically; they are launched
            // from the row button instead.
            if (task != null && task.sources == downloaddata.Sources.NORMAL) {
                downloaddata completed = task;
                // Called on a download thread; the install shows a dialog, so it goes to the UI thread.
                runOnUiThread(() -> DownloadManager.getInstance().startInstall(DownloadTasksActivity.this, completed));
                // This runs on the listener's thread, not inside the posted install call.
                InstallActions.INSTANCE.install(task.gameid, task.name);
            }
            refreshDownloads();
        }

        private void refreshTask(String downUrl) {
            int position = adapter.indexOfUrl(downUrl);
            // A URL that is not yet in the adapter, for example before the first updateList, is
            // ignored.
            if (position < 0) {
                return;
            }
            downloaddata item = adapter.getItems().get(position);
            // The view holder is null when the row is off screen, and refreshItem receives that
            // null.
            DownloadAdapter.DownloadViewHolder viewHolder = (DownloadAdapter.DownloadViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            adapter.refreshItem(item, viewHolder);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydown);
        this.handler = new DownloadHandler(this);

        initViews();
        refreshDownloads();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener so download callbacks stop calling into a destroyed screen.
        DownloadManager.getInstance().removeListener(downloadListener);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10999) {
            List<downloaddata> items = DownloadManager.getInstance().getAllTasks();
            // For result 999, the row becomes 5 if the installer reported success or if the
            // package is found on the device, and 3 otherwise. For example, KEY_RESULT false with
            // the app already installed still gives 5.
            if (resultCode == 999) {
                boolean result = data.getBooleanExtra("KEY_RESULT", false);
                if (pendingPosition >= 0 && pendingPosition < items.size()) {
                    items.get(pendingPosition).downtype = (result || isApkInstalled(items.get(pendingPosition)))
                            ? 5
                            : 3;
                    DownloadManager.getInstance().saveTask(items.get(pendingPosition));
                    refreshDownloads();
                }
                String deletePath = data.getStringExtra("KEY_DELETE_PATH");
                if (deletePath != null) {
                    // A path such as /x/game_decrypt also has a companion /x/game_decrypt.apks,
                    // which is deleted before the path itself.
                    if (deletePath.endsWith("_decrypt")) {
                        FileDeleter.delete(new File(deletePath + ".apks"));
                    }
                    FileDeleter.delete(new File(deletePath));
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (pendingPosition >= 0 && pendingPosition < items.size()) {
                    downloaddata item = items.get(pendingPosition);
                    items.get(pendingPosition).downtype = isApkInstalled(item)
                            ? 5
                            : 3;
                    DownloadManager.getInstance().saveTask(items.get(pendingPosition));
                    refreshDownloads();
                }
            }
        }
        // After returning from the unknown-sources permission screen on API 26+, every source
        // waiting in getObbPathMap is installed again, or a toast reports the missing permission.
        // Below API 26 nothing happens.
        if (requestCode == 20000) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (hasInstallPermission) {
                    DownloadManager.getInstance().getObbPathMap().forEach((source, obbPaths) -> installFromSource(source, obbPaths));
                } else {
                    Toast.makeText(this, "安装失败，缺少安装未知来源应用权限", Toast.LENGTH_LONG).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void initViews() {
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.tv_title)).setText("下载管理");
        recyclerView = findViewById(R.id.game_recycler);
        findViewById(R.id.tv_privacy).setOnClickListener(this::onPrivacyClick);

        setupList();
        registerListeners();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onPrivacyClick(View view) {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    /**
     * The adapter is reused if it already exists, so calling this again keeps the same item list.
     */
    public final void setupList() {
        if (adapter == null) {
            adapter = new DownloadAdapter(this);
        }

        adapter.setHasStableIds(true);
        recyclerView.verticalLayoutManager(this).setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setOnItemActionListener(new ItemActionListener<downloaddata, DownloadAdapter.DownloadViewHolder>() {
            @Override
            public void onItemAction(int position, downloaddata downloadData, int actionId, DownloadAdapter.DownloadViewHolder viewHolder) {
                ItemActionListener.super.onItemAction(position, downloadData, actionId, viewHolder);
                // The position indexes the manager's current list, not the adapter's snapshot, so
                // the action returns if that list has shrunk since the rows were bound.
                List<downloaddata> downloadingItems = DownloadManager.getInstance().getAllTasks();
                if (position >= downloadingItems.size()) {
                    return;
                }
                downloaddata item = downloadingItems.get(position);

                // Action 0 is the row button: a finished task with a file path is launched or
                // installed, 1 pauses, and 2 resumes. A task at 3 or above with an empty path
                // matches no branch and nothing changes.
                if (actionId == 0) {
                    if (item.downtype >= 3 && !item.filepath.isEmpty()) {
                        if (item.sources == downloaddata.Sources.EMULATOR) {
                            EmulatorLauncher.INSTANCE.launch(DownloadTasksActivity.this, item.type, item.filepath);
                        } else {
                            pendingPosition = position;
                            startInstallTask(item);
                        }
                    } else {
                        // For example, downtype 1 becomes 2 and the download is paused; 2 becomes
                        // 1 and it resumes.
                        if (item.downtype <= 1) {
                            item.downtype = 2;
                            DownloadManager.getInstance().pauseTask(item.downurl);
                        } else if (item.downtype == 2) {
                            item.downtype = 1;
                            DownloadManager.getInstance().resumeTask(item.downurl);
                        }
                    }
                } else if (actionId == 1) {
                    DialogFactory.AlertDialogBuilder builder = new DialogFactory.AlertDialogBuilder(DownloadTasksActivity.this);
                    builder.setMessage("确认删除下载任务和已下载的内容吗？");
                    builder.setTitle("删除下载任务");
                    builder.setPositiveButton("删除",
                            (dialog, which) -> {
                                dialog.dismiss();
                                // Unfinished tasks (2 or less) are cancelled and finished ones (3
                                // or more) have their file deleted. Either way the task is removed
                                // and the app-wide handler gets message 1.
                                if (item.downtype <= 2) {
                                    DownloadManager.getInstance().cancelTask(item.downurl);// 取消当前任务
                                }
                                if (item.downtype >= 3) {
                                    DownloadManager.getInstance().deleteFile(item.filepath);//删除本地文件
                                }
                                DownloadManager.getInstance().removeTask(item.downurl);// 移除任务
                                refreshDownloads();
                                Handler handler = ((MyApplication) getApplication()).getHandler();
                                if (handler != null) handler.sendEmptyMessage(1);
                            });
                    builder.setNegativeButton("取消",
                            (dialog, which) -> dialog.dismiss());
                    builder.create().show();
                }

                // This runs after every action, including while the delete dialog is still waiting
                // for an answer.
                refreshDownloads();
            }
        });

        // When a finger lifts anywhere on the list, any open swipe menu closes; returning false
        // lets scrolling and clicks still reach the list.
        recyclerView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                if (viewCache != null) {
                    viewCache.closeMenu();
                }
            }
            return false;
        });
        recyclerView.horizontalDivider(R.color.comment_gray, R.dimen.divider_height);
    }

    public final void startInstallTask(downloaddata task) {
        if (installing) {
            Toast.makeText(this, "正在安装中, 请稍后...", Toast.LENGTH_LONG).show();
            return;
        }
        // The package lookup and installer launch run off the UI thread.
        AppExecutors.getInstance().getBackground().execute(() -> installApk(task));
    }

    private void installApk(downloaddata task) {
        installing = true;
        PackageInfo currentInfo = ApkInfoHelper.getPackageInfo(DownloadTasksActivity.this, task.packagename);
        // Installs only if the package is missing or older. For example, installed version 12 with
        // task version 15 installs; 15 against 15 shows the already-latest toast.
        if (currentInfo == null || currentInfo.versionCode < task.versioncode) {
            // The task is saved as 4 before the installer opens, and onActivityResult later moves
            // it to 5 or 3.
            task.downtype = 4;
            DownloadManager.getInstance().saveTask(task);
            refreshDownloads();
            ApkFileUtil.openInstaller(this, new File(task.filepath), task.obbPaths);
            InstallActions.INSTANCE.install(task.gameid, task.name);
        } else {
            runOnUiThread(this::showAlreadyLatestToast);
        }
        // The flag is cleared once openInstaller returns, not when the system install finishes.
        installing = false;
    }

    private void showAlreadyLatestToast() {
        Toast.makeText(this, "已是最新版本，无需安装", Toast.LENGTH_LONG).show();
    }

    public final void refreshDownloads() {
        // Posting to the list view makes this callable from download and background threads.
        recyclerView.post(this::updateList);
    }

    private void installFromSource(String source, String[] obbPaths) {
        // Map entries with an empty source key are skipped.
        if (TextUtils.isEmpty(source)) return;
        DownloadManager.getInstance().startInstallFile(this, source, obbPaths);
    }

    public final void registerListeners() {
        DownloadManager.getInstance().setHandler(handler);
        DownloadManager.getInstance().addListener(downloadListener);
    }

    private void updateList() {
        adapter.setItems(DownloadManager.getInstance().getAllTasks());
        recyclerView.setPage(1, 9999);
    }

    /**
     * Reads the package name from the archive at filepath and then looks that package up on the
     * device; an archive that cannot be parsed counts as not installed.
     */
    public final boolean isApkInstalled(downloaddata data) {
        PackageInfo pmInfo = ApkInfoHelper.getArchivePackageInfo(this, data.filepath);
        if (pmInfo != null) {
            PackageInfo installedPkg = ApkInfoHelper.getPackageInfo(this, pmInfo.packageName);
            return installedPkg != null; // 返回当前设备上是否安装了该 APK
        }
        return false;
    }

    /**
     * Expects JSON with "mes" and "state": state "1" shows mes, and any other state shows a
     * "submit failed" toast. Because "mes" is read first, JSON without it throws and is ignored,
     * even when the state is not "1".
     */
    public final void showResultMessage(String json) {
        if (json.isEmpty()) return;
        try {
            JSONObject obj = new JSONObject(json);
            String mes = obj.getString("mes");
            if (obj.getString("state").equals("1")) {
                Toast.makeText(this, mes, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
        }
    }

    /**
     * Holds the screen weakly so queued manager messages do not keep it alive; a message that
     * arrives after the screen is collected is dropped.
     */
    public static class DownloadHandler extends Handler {
        public final WeakReference<DownloadTasksActivity> activityRef;

        public DownloadHandler(DownloadTasksActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadTasksActivity activity = activityRef.get();
            if (activity == null) return;

            // Message 0 shows the raw "json" text, 1 reloads the list, and 6 parses the result
            // JSON. Other codes are ignored.
            switch (msg.what) {
                case 0:
                    Toast.makeText(activity, msg.getData().getString("json"), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    activity.refreshDownloads();
                    break;
                case 6:
                    String json = msg.getData().getString("json");
                    if (json != null) {
                        activity.showResultMessage(json);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
