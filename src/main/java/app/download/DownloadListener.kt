package app.download

/**
 * What a DownloadTask reports about its download, by the task's URL. Calls come on the main thread
 * (onPrepare, onLength, onError) or on the download threads (the others). Every method has an
 * empty default, so a listener overrides only what it needs.
 */
interface DownloadListener {

    /** The task is starting: the server is asked for the file's length next. */
    fun onPrepare(url: String) {}

    /**
     * The server's answer to the length request, in bytes, sent before any range is fetched.
     */
    fun onLength(url: String, length: Long) {}

    /** [downloaded] of [total] bytes are written. */
    fun onProgress(url: String, total: Long, downloaded: Long) {}

    /** The file is complete at [path]. */
    fun onComplete(url: String, path: String) {}

    /** The download could not start; [e]'s message says why. */
    fun onError(url: String, e: Exception) {}

    /** The download stopped with its ranges saved, so a later start continues from them. */
    fun onPause(url: String) {}

    /** The download stopped and its files are deleted. */
    fun onCancel(url: String) {}
}
