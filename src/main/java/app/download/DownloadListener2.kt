package app.download

/**
 * What the download manager (app.download2.DownloadManager) tells the screens about its tasks, by
 * download URL. Calls may come on the download threads. Every method has an empty default, so a
 * listener overrides only what it shows.
 */
interface DownloadListener2 {

    /** [progress] is the fraction done, 0 to 1, of [size] bytes. */
    fun onProgress(url: String, size: Long, progress: Float) {}

    /**
     * Sent when the engine's task for url is starting, before its length is known.
     */
    fun onStart(url: String) {}

    /** The file is downloaded to [path]. */
    fun onComplete(url: String, path: String) {}

    /** Paused by the user, or because the download failed. */
    fun onPause(url: String) {}

    /**
     * The download was stopped and its files deleted.
     */
    fun onCancel(url: String) {}

    /** The task is gone; [gameId] is null when the manager no longer had it. */
    fun onRemove(url: String, gameId: String?) {}
}
