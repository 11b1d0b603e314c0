package app.download

import java.io.File

/**
 * What a DownloadTask downloads: the URL the task is known by, the URL its file name falls back
 * to, the URL its ranges are fetched from (where the task URL finally led), and the name and
 * folder the file is saved under. fileName is null until the server has been asked.
 */
class TaskInfo(
    val taskUrl: String,
    val originalUrl: String,
    var currentUrl: String,
    var fileName: String?,
    val saveDir: File
)
