/*
 * Keeps the app's download tasks, keyed by download URL, in memory and in a database store, runs
 * them through a lower-level download manager and installs the finished files. init builds the
 * single instance. That instance loads stored tasks asynchronously, restarts unfinished ones and
 * then sets ready, which lets whenReady callbacks run. addTask stores a task and registers one
 * callback object per URL; it updates the task's fields, saves its state and passes events on to
 * weakly held DownloadListener2s. One of those, stateForwarder, re-sends each event to widget
 * listeners as a DownloadState. The install methods record the OBB paths and do the file work on
 * an executor while a blocking dialog is shown.
 */
package app.download2;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import db.CommentLikeDao;

import com.jaldevex.install.data.downloaddata;
import com.jaldevex.install.tool.ApkInfoHelper;

import app.download.DownloadListener;
import app.download.DownloadListener2;

import apk.ApkFileUtil;

import executor.AppExecutors;

import app.emulator.FileUtils;
import app.emulator.ToastUtils;

import app.install.ApiUrls;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import install.file.StoragePaths;

import okhttp3.HttpUrl;

import app.emulator.download.DialogUtil;
import app.emulator.download.RecommendWidget;

public class DownloadManager {

    public static DownloadManager instance;

    /**
     * Shared by every task's progress callback, so the one-second throttle in onProgress applies
     * across all downloads together, not per task.
     */
    public long lastNotifyTime = System.currentTimeMillis();
    /**
     * Returns null until init has run.
     */
    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier instance. The load started by observeTasks finishes later, so callers
     * that need the tasks should go through whenReady.
     */
    public static void init() {
        instance = new DownloadManager();
        instance.observeTasks();
    }

    public final CommentLikeDao dbStore = CommentLikeDao.getInstance();
    /**
     * Maps download URL to task in insertion order, which getAllTasks keeps; each URL appears at
     * most once.
     */
    public final Map<String, downloaddata> tasks = new LinkedHashMap<>();
    public final app.download.DownloadManager taskManager = app.download.DownloadManager.getInstance();
    /**
     * Holds URLs that reported progress and have not since completed, been cancelled or been
     * removed. It is synchronized because progress callbacks add to it while refreshDownloading
     * iterates over it on the executor.
     */
    public final List<String> downloadingUrls = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts false and is posted true after stored tasks are loaded and restored.
     */
    public final MutableLiveData<Boolean> ready = new MutableLiveData<>(false);
    /**
     * Runs r only for true, so the initial false value delivered to observers does nothing.
     */
    public static void runIfTrue(Runnable r, Boolean b) {
        if (b) r.run();
    }

    /**
     * A later entry with the same URL replaces an earlier one. Restoring happens before ready is
     * posted, so whenReady callbacks already see restarted tasks marked as downloading.
     */
    private void loadTasks(List<downloaddata> taskList) {
        for (downloaddata task : taskList) {
            tasks.put(task.downurl, task);
        }
        restoreTasks();
        ready.postValue(true);
    }

    public final void observeTasks() {
        dbStore.loadAll(list -> loadTasks(list));
    }

    /**
     * Receives message 1 when a task is stored or completes. addTask overwrites it on every call,
     * including with null when restoreTasks re-adds tasks.
     */
    public Handler handler;

    @Deprecated
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public final List<WeakReference<DownloadListener2>> listeners = new LinkedList<>();

    /**
     * Listeners are compared by identity, and cleared references met before a match are pruned
     * along the way. Only a weak reference is kept, so the caller must hold its own strong
     * reference or events stop once the listener is collected.
     */
    public void addListener(DownloadListener2 listener) {
        if (listener == null) return;
        for (ListIterator<WeakReference<DownloadListener2>> it = listeners.listIterator(); it.hasNext(); ) {
            WeakReference<DownloadListener2> ref = it.next();
            if (ref.get() == listener) {
                return; // 已存在，不重复添加
            }
            if (ref.get() == null) {
                it.remove(); // 清理失效弱引用
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    public void removeListener(DownloadListener2 listener) {
        clearListener(listeners, listener);
    }

    public void removeListener(RecommendWidget.ItemStateListener listener) {
        clearListener(stateListeners, listener);
    }

    /**
     * Stops a screen's events when it goes away, before it is collected. The reference is cleared,
     * not unlinked, so a download thread walking the list meanwhile is not disturbed; addListener
     * drops cleared references.
     */
    private static <T> void clearListener(List<WeakReference<T>> list, T listener) {
        for (WeakReference<T> ref : list) {
            if (ref.get() == listener) ref.clear();
        }
    }

    /**
     * The widgets' listeners, held weakly like the ones above. Every DownloadListener2 event
     * reaches them as a DownloadState through stateForwarder, which the manager holds itself: 0
     * progress, 1 pause, 2 cancel, 3 complete, 4 start (a task added), 5 remove (with its gameid).
     */
    public final List<WeakReference<RecommendWidget.ItemStateListener>> stateListeners = new LinkedList<>();

    public void addListener(RecommendWidget.ItemStateListener listener) {
        if (listener == null) return;
        for (ListIterator<WeakReference<RecommendWidget.ItemStateListener>> it = stateListeners.listIterator(); it.hasNext(); ) {
            WeakReference<RecommendWidget.ItemStateListener> ref = it.next();
            if (ref.get() == listener) {
                return;
            }
            if (ref.get() == null) {
                it.remove();
            }
        }
        stateListeners.add(new WeakReference<>(listener));
    }

    /**
     * Pause and start pass a progress of -1 because they carry no fraction; only remove passes a
     * game id.
     */
    private void notifyState(String url, float progress, int status, String gameId) {
        RecommendWidget.DownloadState state = new RecommendWidget.DownloadState(url, progress, status, gameId);
        for (WeakReference<RecommendWidget.ItemStateListener> listenerReference : stateListeners) {
            RecommendWidget.ItemStateListener l = listenerReference.get();
            if (l != null) {
                l.onItemStateChanged(state);
            }
        }
    }

    private final DownloadListener2 stateForwarder = new DownloadListener2() {
        @Override
        public void onProgress(String url, long size, float progress) {
            notifyState(url, progress, 0, null);
        }

        @Override
        public void onPause(String url) {
            notifyState(url, -1, 1, null);
        }

        @Override
        public void onCancel(String url) {
            notifyState(url, 0, 2, null);
        }

        @Override
        public void onComplete(String url, String path) {
            notifyState(url, 1, 3, null);
        }

        @Override
        public void onStart(String url) {
            notifyState(url, -1, 4, null);
        }

        @Override
        public void onRemove(String url, String gameId) {
            notifyState(url, 0, 5, gameId);
        }
    };

    {
        // Runs after listeners and stateForwarder are initialised because it follows them in
        // source order. As a result, every instance forwards events to widget listeners from
        // construction.
        addListener(stateForwarder);
    }

    public String addTask(Handler handler, downloaddata task) {
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL;
        // such tasks get an error message and are not stored. A null return from addTask means the
        // download was started.
        if (task.downurl == null || HttpUrl.parse(task.downurl) == null) {
            return "下载地址错误";
        } else {
            setHandler(handler);
        }
        // The task is stored before the duplicate check, so adding it again still refreshes its
        // database row.
        putTask(task);

        if (taskManager.exists(task.downurl)) {
            return "重复添加任务";
        }

        // One callback per URL. Each event updates the in-memory task, saves what changed and then
        // calls the DownloadListener2s.
        taskManager.setListener(task.downurl, new DownloadListener() {
            @Override
            public void onProgress(String url, long size, long current) {
                // Fraction done; for example, 250 of 1000 bytes gives 0.25. The division is done
                // in double to avoid integer division.
                float progress = (float)((double)current / (double)size);
                // 将下载中的 URL 添加到集合中
                if (FileUtils.find(downloadingUrls, url::equals) == null) {
                    downloadingUrls.add(url);
                }
                downloaddata task = getTask(url);
                if (task != null) {
                    task.fdownprogress = progress;
                    task.realFileLength = size;
                    // filesize is filled from the real length only when it is unset or "0B", so a
                    // size supplied by the source is kept.
                    if (TextUtils.isEmpty(task.filesize) || "0B".equals(task.filesize)) {
                        task.filesize = ApiUrls.formatSize((double) size);
                    }
                    task.lsize = current;
                }

                long now = System.currentTimeMillis();
                // The task fields above change on every callback, but saving and listener events
                // happen at most about once a second: a callback 400 ms after the last
                // notification returns here.
                if (now - lastNotifyTime < 1_000) {
                    return;
                }

                //通知更改下载信息
                AppExecutors.getInstance().executor().execute(this::refreshDownloading);
                // Stamped after the save is queued, so the next one-second window starts from now.
                lastNotifyTime = System.currentTimeMillis();

                for (WeakReference<DownloadListener2> listenerReference : listeners) {
                    DownloadListener2 l = listenerReference.get();
                    if (l != null) {
                        l.onProgress(url, size, progress);
                    }
                }
            }

            @Override
            public void onLength(String url, long fileLength) {
                // Uses the task object passed to addTask rather than looking it up by URL, and
                // fills filesize only when it is empty.
                if (TextUtils.isEmpty(task.filesize)) {
                    task.filesize = ApiUrls.formatSize((double) fileLength);
                }
            }

            @Override
            public void onPrepare(String url) {
                // A prepared download reaches listeners as onStart, which stateForwarder sends as
                // status 4.
                for (WeakReference<DownloadListener2> listenerReference : listeners) {
                    DownloadListener2 l = listenerReference.get();
                    if (l != null) {
                        l.onStart(url);
                    }
                }
            }

            @Override
            public void onComplete(String url, String path) {
                downloaddata task = getTask(url);
                if (task == null) return;
                task.filepath = path;
                // 3 marks completion, and restoreTasks does not restart tasks in this state.
                task.downtype = 3;
                task.fdownprogress = 1;

                dbStore.update(task);
                // Emulator downloads are also written through saveEmulatorTask after the regular
                // update.
                if (task.sources == downloaddata.Sources.EMULATOR) {
                    dbStore.saveEmulatorTask(task);
                }
                // 文件下载完毕后，将其从下载中的 URL 集合中移除
                FileUtils.removeIf(downloadingUrls, url::equals);
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }

                for (WeakReference<DownloadListener2> listenerReference : listeners) {
                    DownloadListener2 l = listenerReference.get();
                    if (l != null) {
                        l.onComplete(url, path);
                    }
                }
            }

            @Override
            @SuppressLint("WrongThread")
            public void onError(String url, Exception e) {
                // The message is shown to the user and the error is then handled as a pause. The
                // task is saved with downtype 2 and listeners receive onPause, not a separate
                // error event.
                ToastUtils.INSTANCE.makeText(e.getMessage(), Toast.LENGTH_LONG).show();
                onPause(url);
            }


            @Override
            public void onPause(String url) {
                downloaddata task = getTask(url);
                if (task == null) return;
                // 2 is the paused state; restoreTasks restarts such a task on the next load
                // because it is below 3.
                task.downtype = 2;
                saveTask(task);


                for (WeakReference<DownloadListener2> listenerReference : listeners) {
                    DownloadListener2 l = listenerReference.get();
                    if (l != null) {
                        l.onPause(url);
                    }
                }
            }

            private void refreshDownloading() {
                synchronized (downloadingUrls) {
                for (String u : downloadingUrls) {
                    downloaddata task = getTask(u);
                    // Only tasks still marked downloading are written back. This runs on the
                    // executor while downloadingUrls keeps changing, so it holds the list's lock.
                    if (task != null && task.downtype == 1) {
                        saveTask(task);
                    }
                }
                }
            }

            @Override
            public void onCancel(String url) {

                // Only the in-progress list changes here; unlike removeTask, the task stays in
                // tasks and in the database.
                downloadingUrls.remove(url);


                for (WeakReference<DownloadListener2> listenerReference : listeners) {
                    DownloadListener2 l = listenerReference.get();
                    if (l != null) {
                        l.onCancel(url);
                    }
                }
            }
        });
        // Reached only for URLs that the download manager did not already know.
        taskManager.start(task.downurl);
        return null;
    }

    public void cancelTask(String url) {
        // Empty URLs are ignored. Task state is not changed here; the onCancel callback only drops
        // the URL from downloadingUrls.
        if (!url.isEmpty()) taskManager.cancel(url);
    }

    public void pauseTask(String url) {
        if (!url.isEmpty()) {
            downloaddata task = getTask(url);
            if (task != null) {
                // The paused state is saved before the pause reaches the download manager.
                task.downtype = 2;
                dbStore.update(task);
            }

            taskManager.pause(url);
        }
    }

    public void resumeTask(String url) {
        if (!url.isEmpty()) {
            downloaddata task = getTask(url);
            if (task != null) {
                task.downtype = 1;
                dbStore.update(task);
            }

            // No listener is set here; events come from whatever taskManager holds for this URL,
            // such as the one addTask registered.
            taskManager.start(url);
        }
    }

    public void removeTask(String url) {
        // The removed task supplies the game id for onRemove. An unknown URL still clears the
        // other stores and reports a null id.
        downloaddata task = tasks.remove(url);
        downloadingUrls.remove(url);
        dbStore.delete(url);
        taskManager.remove(url);


        for (WeakReference<DownloadListener2> listenerReference : listeners) {
            DownloadListener2 l = listenerReference.get();
            if (l != null) {
                l.onRemove(url, task == null ? null : task.gameid);
            }
        }
    }

    public downloaddata getTask(String url) {
        return tasks.get(url);
    }

    public int getTaskCount() {
        return tasks.size();
    }

    public void saveTask(downloaddata task) {
        dbStore.update(task);
    }


    /**
     * If the URL is already present, the map keeps its existing object and only the database row
     * is updated from the passed one.
     */
    public final void putTask(downloaddata task) {
        if (getTask(task.downurl) == null) {
            tasks.put(task.downurl, task);
            dbStore.insert(task);
        } else {
            dbStore.update(task);
        }
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public final void restoreTasks() {
        for (downloaddata task : tasks.values()) {
            // Values below 3 are restarted as downloading (1); a task paused at 2, for example,
            // resumes on load. A value of 4 is rewritten to 3 and saved. The re-add finds each URL
            // already in tasks, so putTask only updates and the map is not structurally changed
            // while it is being iterated.
            if (task.downtype < 3) {
                task.downtype = 1;
                addTask(null, task);
            } else if (task.downtype == 4) {
                task.downtype = 3;
                saveTask(task);
            }
        }
    }

    public List<downloaddata> getAllTasks() {
        // Returns a copy in insertion order, so callers can change it without affecting tasks.
        return new ArrayList<>(tasks.values());
    }

    /**
     * Runs the runnable once ready holds true while the owner is active. Because LiveData delivers
     * its current value on subscription, a call made after loading runs it right away.
     */
    public void whenReady(LifecycleOwner lifecycleOwner, Runnable runnable) {
        ready.observe(lifecycleOwner,
                b -> runIfTrue(runnable, b));
    }

    public boolean fileExists(String filePath) {
        return !filePath.isEmpty() && new File(filePath).exists();
    }

    //obb缓存
    public String obbPath;
    public String[] obbPaths;

    /**
     * Holds one entry keyed by the path from the last install call; the value is null when that
     * install had no OBB files.
     */
    public Map<String, String[]> getObbPathMap() {
        return Collections.singletonMap(obbPath, obbPaths);
    }

    public File getFileOrNull(String filePath) {
        // An empty path gives null without any lookup; otherwise the result of
        // StoragePaths.findPngIcon is returned.
        return filePath.isEmpty() ? null : getFile(filePath);
    }

    public final File getFile(String filePath){
        return StoragePaths.INSTANCE.findPngIcon(filePath);
    }

    public void deleteFile(String filePath) {
        // Null or empty paths are ignored, and any exception while deleting is printed rather than
        // thrown.
        if (TextUtils.isEmpty(filePath)) return;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the path on the calling thread, then installs on an executor while a non-cancelable
     * dialog is shown; every toast and the dismissal are posted back to the UI thread.
     */
    public void startInstall(FragmentActivity activity, downloaddata task) {
        if (TextUtils.isEmpty(task.filepath)) {
            Toast.makeText(activity, "安装失败，文件路径错误", Toast.LENGTH_LONG).show();
            return;
        }

        // Both branches set obbPath to the file, so getObbPathMap reflects this install; obbPaths
        // is kept only when it is non-empty.
        if (task.obbPaths != null && task.obbPaths.length != 0) {
            obbPath = task.filepath;
            obbPaths = task.obbPaths;
        } else {
            obbPath = task.filepath;
            obbPaths = null;
        }

        DialogFragment df = DialogUtil.newInstance("正在安装...");
        df.setCancelable(false);
        FragmentManager fm = activity.getSupportFragmentManager();
        // The dialog is skipped once the activity's state is saved, because showing a
        // DialogFragment then throws; the install runs either way.
        if (!fm.isStateSaved()) df.show(fm, DialogUtil.TAG);

        Runnable installTask = () -> {
            if (task.filepath.endsWith(".obb")) {
                //安装obb
                File file = ApkFileUtil.getObbFile(task.name + ".obb");
                // The target name is the task name plus ".obb". A null result is reported as a
                // name error and nothing is copied.
                if (file == null) {
                    activity.runOnUiThread(() -> Toast.makeText(activity, "obb名称错误", Toast.LENGTH_LONG).show());
                } else {
                    boolean isCopySuccess = ApkFileUtil.copyObb(task.filepath);
                    activity.runOnUiThread(() -> Toast.makeText(activity, "安装obb" + (isCopySuccess ? "成功" : "失败"), Toast.LENGTH_LONG).show());
                }
            } else {
                PackageInfo packageInfo = ApkInfoHelper.getPackageInfo(activity, task.packagename);
                // Installs only when the package is absent or older. For example, an installed
                // versionCode of 12 against a task versioncode of 12 shows the up-to-date toast
                // instead.
                if (packageInfo != null && packageInfo.versionCode >= task.versioncode) {
                    // 版本已是最新，弹出提示
                    activity.runOnUiThread(() -> Toast.makeText(activity, "已是最新版本，无需安装", Toast.LENGTH_LONG).show());
                } else {
                    ApkFileUtil.installApkWithObb(activity, new File(task.filepath), task.obbPaths);
                }
            }
            activity.runOnUiThread(() -> {
                // Checked because the dialog may never have been shown; dismissAllowingStateLoss
                // avoids failing if state was saved in the meantime.
                if (df.getFragmentManager() != null) {
                    df.dismissAllowingStateLoss();
                }
            });
        };
        AppExecutors.getInstance().executor().execute(installTask);
    }

    /**
     * Follows the same flow as startInstall for a bare path, without the installed-version check;
     * passing extra paths selects installApkWithObb over installApk.
     */
    public void startInstallFile(FragmentActivity activity, String filePath, String... objPaths) {
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(activity, "安装失败，文件路径错误", Toast.LENGTH_LONG).show();
            return;
        }
        if (objPaths != null && objPaths.length > 0) {
            obbPath = filePath;
            obbPaths = objPaths;
        } else {
            obbPath = filePath;
            obbPaths = null;
        }

        DialogFragment df = DialogUtil.newInstance("正在安装...");
        df.setCancelable(false);
        FragmentManager fm = activity.getSupportFragmentManager();
        if (!fm.isStateSaved()) df.show(fm, DialogUtil.TAG);

        Runnable installTask = () -> {
            if (filePath.endsWith(".obb")) {
                //安装obb
                String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                // The name is the part after the last separator; for example, "/sdcard/d/game.obb"
                // gives "game.obb".
                File file = ApkFileUtil.getObbFile(fileName);
                if (file == null) {
                    activity.runOnUiThread(() -> Toast.makeText(activity, "obb名称错误", Toast.LENGTH_LONG).show());
                } else {
                    boolean isCopySuccess = ApkFileUtil.copyObb(filePath);
                    activity.runOnUiThread(() -> Toast.makeText(activity, "安装obb" + (isCopySuccess ? "成功" : "失败"), Toast.LENGTH_LONG).show());
                }
            } else {
                if (objPaths != null && objPaths.length > 0) {
                    ApkFileUtil.installApkWithObb(activity, new File(filePath), objPaths);
                } else {
                    ApkFileUtil.installApk(activity, new File(filePath));
                }
            }
            activity.runOnUiThread(() -> {
                if (df.getFragmentManager() != null) {
                    df.dismissAllowingStateLoss();
                }
            });
        };
        AppExecutors.getInstance().executor().execute(installTask);
    }
}
