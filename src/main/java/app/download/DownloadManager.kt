package app.download

import android.os.Environment
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The download engine: one DownloadTask per URL, saving into [saveDir], and the listeners set for
 * each URL. A task is forgotten once it completes, fails or is cancelled, so [exists] tells
 * whether a download of the URL is running or paused; the URL's listeners stay until [remove].
 */
class DownloadManager private constructor() {

    /**
     * Concurrent maps are used because task events arrive on download threads while start, pause
     * and cancel come from callers.
     */
    private val tasks = ConcurrentHashMap<String, DownloadTask>()
    /**
     * Copy-on-write lists let each() walk a URL's listeners while another listener is added.
     */
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<DownloadListener>>()

    /** The Download folder of external storage. */
    val saveDir: File
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    fun exists(url: String): Boolean = tasks.containsKey(url)

    /** Makes listener the only one of url. */
    fun setListener(url: String, listener: DownloadListener) {
        // Any listeners url had before are dropped.
        listeners[url] = CopyOnWriteArrayList(listOf(listener))
    }

    fun addListener(url: String, listener: DownloadListener) {
        listeners.getOrPut(url) { CopyOnWriteArrayList() }.add(listener)
    }

    /** Starts url's download, or continues it from its saved ranges when it was paused. */
    @Synchronized
    fun start(url: String) {
        // Synchronized with getOrPut, so two calls never make two tasks for one URL. Until a
        // redirect or answer changes them, all three URLs in TaskInfo are url.
        tasks.getOrPut(url) { DownloadTask(TaskInfo(url, url, url, null, saveDir), taskListener) }.start()
    }

    /** Stops the download's jobs; the last one to stop reports onPause. */
    fun pause(url: String) {
        // When url has no task, nothing happens and no event follows.
        tasks[url]?.stopJobs()
    }

    /** Stops the download and deletes its files; onCancel follows. */
    fun cancel(url: String) {
        tasks[url]?.cancel()
    }

    fun remove(url: String) {
        // This does not stop a running task. Its later events find no listeners and go nowhere.
        tasks.remove(url)
        listeners.remove(url)
    }

    private fun each(url: String, event: (DownloadListener) -> Unit) {
        listeners[url]?.forEach(event)
    }

    /** Hands every task's events to the listeners of the task's URL. */
    private val taskListener = object : DownloadListener {

        override fun onPrepare(url: String) = each(url) { it.onPrepare(url) }

        override fun onLength(url: String, length: Long) = each(url) { it.onLength(url, length) }

        override fun onProgress(url: String, total: Long, downloaded: Long) =
            each(url) { it.onProgress(url, total, downloaded) }

        override fun onComplete(url: String, path: String) {
            // The task is dropped before the listeners hear, so a listener that calls start for
            // the URL gets a new task.
            tasks.remove(url)
            each(url) { it.onComplete(url, path) }
        }

        override fun onError(url: String, e: Exception) {
            tasks.remove(url)
            each(url) { it.onError(url, e) }
        }

        // The task is kept, so start continues it from its saved ranges.
        override fun onPause(url: String) = each(url) { it.onPause(url) }

        override fun onCancel(url: String) {
            tasks.remove(url)
            each(url) { it.onCancel(url) }
        }
    }

    companion object {
        /**
         * lazy is synchronized by default, so only one manager is ever made.
         */
        private val INSTANCE by lazy { DownloadManager() }

        @JvmStatic
        fun getInstance(): DownloadManager = INSTANCE
    }
}
