/*
 * Downloads one URL into a preallocated temp file with four ranged HTTP jobs, resumes from
 * per-range record files, and renames the temp file to its final name once every range is done.
 * start resolves the URL, reads the length and name, checks free space, prepares the temp and
 * record files, reloads or rebuilds the four DownloadBlock ranges, then launches one block job per
 * range. Each block job writes at its block's offset and advances that block's start and
 * remaining. A job that ends its range early takes half of the largest range still left. The
 * jobDone flags, cancelled and finished are shared by all jobs, and the last job to stop picks
 * between pause and cancel cleanup.
 */
package app.download

import android.os.Environment
import android.os.StatFs
import db.CommentLikeDao
import app.install.HttpClient2
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.*
import okhttp3.Response

class DownloadTask(val taskInfo: TaskInfo, val progressListener: DownloadListener) : CoroutineScope {

    companion object {
        /**
         * Read buffer of 128 KiB for each block job.
         */
        private const val FILE_BUFF_SIZE = 131072
        /**
         * A range with less than 4 MiB left is never split to give an idle job work.
         */
        private const val MIN_SPLIT_SIZE = 4194304L
    }

    class DownloadScope : CoroutineScope {
        /**
         * SupervisorJob keeps one failing block job from cancelling the others; start runs on the
         * main thread and each block job switches to IO itself.
         */
        override val coroutineContext = SupervisorJob() + Dispatchers.Main + CoroutineName("DownloadTask2")
    }

    val scope = DownloadScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    private var startJob: Job? = null
    /**
     * One slot per range: index i of jobs, fileLocks, blocks, recordFiles and jobDone all refer to
     * the same range.
     */
    val jobs = arrayOfNulls<Job>(4)
    val fileLocks = arrayOfNulls<FileLock>(4)
    var recordFiles: Array<File>? = null
    var randomRecordFiles: Array<RandomAccessFile>? = null
    var tempFile: File? = null
    var randomTempFile: RandomAccessFile? = null
    var tempLock: FileLock? = null
    val blocks = arrayOfNulls<DownloadBlock>(4)
    var cancelled = false
    /**
     * Starts true so allJobsFinished holds before any job has begun; a job sets its flag false
     * only once it has bytes to fetch.
     */
    val jobDone = Array(4) { AtomicBoolean(true) }
    var totalLength = -1L
    /**
     * Guards finishDownload so the rename and onComplete happen once per start.
     */
    private var finished = false

    @Synchronized fun allJobsFinished(): Boolean {
        return jobDone.count { !it.get() } == 0
    }

    @Synchronized fun cancel() {
        cancelled = true
        // If no block job is running, nothing will observe the flag, so cleanup runs here, once
        // the start job and any job waiting to retry are stopped. Otherwise, cancelling the jobs
        // makes the last job to stop run cleanUp.
        if (allJobsFinished()) {
            stopJobs()
            launch(Dispatchers.IO) {
                startJob?.join()
                cleanUp()
            }
        } else {
            stopJobs()
        }
    }

    @Synchronized
    fun stopJobs() {
        startJob?.let { if (it.isActive) it.cancel() }
        jobs.forEach { if (it?.isActive == true) it.cancel() }
    }

    private fun cleanUp() {
        // Reset first so a later start is not treated as cancelled.
        cancelled = false
        releaseLocks()
        recordFiles?.forEach { it.delete() }
        tempFile?.delete()
        taskInfo.fileName?.let {
            File(taskInfo.saveDir, it)
                .also { file -> if (file.exists()) file.delete() }
        }
        progressListener.onCancel(taskInfo.taskUrl)
    }

    fun releaseLocks() {
        // Slots that never got a lock are passed as null.
        fileLocks.forEach { releaseQuietly(it) }
        randomRecordFiles?.forEach { closeQuietly(it) }
        releaseQuietly(tempLock)
        randomTempFile?.let { closeQuietly(it) }
    }

    @Synchronized
    fun start() {
        startJob?.let { if (it.isActive) it.cancel() }
        finished = false
        progressListener.onPrepare(taskInfo.taskUrl)
        startJob = launch {
            // A connect URL stored for this task by an earlier run is tried first; without one,
            // the task URL is used.
            var links = withContext(Dispatchers.IO) {
                CommentLikeDao.getInstance().connectUrl(taskInfo.taskUrl)
            }

            if (links == null) {
                links = taskInfo.taskUrl
            }
            //获取文件信息
            val contentInfo = async(Dispatchers.IO) {
                // getContentLength also sets currentUrl, which is the URL every block job
                // requests.
                getContentLength(links)
            }.await()
            // A length of 0 means the request failed; a negative one comes from a missing
            // Content-Length.
            if (contentInfo.length <= 0) {
                progressListener.onError(taskInfo.taskUrl, DownloadError("获取文件长度失败"))
                return@launch
            }
            totalLength = contentInfo.length
            if (contentInfo.name.isNotBlank()) {
                taskInfo.fileName = contentInfo.name
            } else {
                // With no name from the header or the final URL path, the name comes from the
                // original URL.
                taskInfo.fileName = FileNameUtil.fromUrl(taskInfo.originalUrl)
            }
            progressListener.onLength(taskInfo.taskUrl, totalLength)
            //文件大小大于可用空间
            val statsFs = StatFs(Environment.getExternalStorageDirectory().absolutePath)
            if (statsFs.availableBytes < contentInfo.length) {
                progressListener.onError(taskInfo.taskUrl, DownloadError("设备内存不足"))
                return@launch
            }
            // Record file names include the file name, so a restart with the same name finds the
            // earlier run's ranges.
            recordFiles = Array(4) { job ->
                File(taskInfo.saveDir, "job${job}_${taskInfo.fileName}.cache")
            }
            tempFile = File(taskInfo.saveDir, "${taskInfo.fileName}.tmp")

            val file = async(Dispatchers.IO) {
                // When no temp file exists this deletes the old record files, so the reload below
                // fails and the ranges start fresh.
                createTempFile(contentInfo)
            }.await()
            if (file == null) {
                progressListener.onError(taskInfo.taskUrl, DownloadError("创建临时文件失败"))
                return@launch
            }
            randomTempFile = file
            var blockReady = true
            for (index in 0 until 4) {
                blocks[index] = DownloadBlock.fromFile(recordFiles!![index])
                // Any missing or unreadable record file discards all four reloaded ranges, since
                // together they must cover the whole file.
                if (!recordFiles!![index].exists() || blocks[index] == null) {
                    blockReady = false
                    break
                }
            }
            if (!blockReady) {
                // For a length of 10,000,003, len is 2,500,000: ranges start at 0, 2,500,000 and
                // 5,000,000, and the last starts at 7,500,000 with 2,500,003 bytes.
                val len = contentInfo.length / 4
                for (index in 0 until 4) {
                    blocks[index] = DownloadBlock(index * len, if (index == 3) {
                        contentInfo.length - 3 * len
                    } else len)
                }
            }
            // Runs after blocks are set, since each block is handed its open record file here.
            randomRecordFiles = withContext(Dispatchers.IO) {
                openRecordFiles()
            }
            val tempFileLock = async(Dispatchers.IO) {
                lockTempFile()
            }.await()
            // No block job starts unless the temp file could be locked.
            if (tempFileLock == null) {
                progressListener.onError(taskInfo.taskUrl, DownloadError("创建临时文件失败"))
                return@launch
            }
            tempLock = tempFileLock
            for (index in 0 until 4) {
                jobs[index] = startBlockJob(index, blocks[index]!!)
            }
        }
    }

    private suspend fun retry(scope: CoroutineScope, index: Int, block: DownloadBlock) {
        // Marked done while waiting, so a cancel or pause during the delay sees this job as
        // stopped.
        jobDone[index].set(true)
        // After 5 seconds a fresh job continues from the block's current start and remaining, so
        // no written bytes are fetched again.
        delay(5000)
        //先结束连接
        scope.cancel()
        // The replacement is stored in jobs[index], so stopJobs and later splits reach it.
        jobs[index] = startBlockJob(index, block)
    }

    @Synchronized
    fun finishDownload(): Boolean {
        // This returns true while the download is still incomplete. When it completes, it closes
        // the temp file, renames it to the final name, and deletes the record files, once: jobs
        // that end their ranges at the same moment may each get here after the last write.
        return isComplete().let { completed ->
            if (completed && !finished) {
                finished = true
                randomTempFile!!.close()
                File(taskInfo.saveDir, taskInfo.fileName).also { res ->
                    tempFile!!.renameTo(res)
                }.let { res ->
                    recordFiles!!.forEach { file -> file.delete() }
                    progressListener.onComplete(taskInfo.taskUrl, res.absolutePath)
                }
            }
            !completed
        }
    }

    /**
     * 创建分段下载Job
     */
    fun startBlockJob(index: Int, block: DownloadBlock) = launch(Dispatchers.IO) {
        // A block with nothing left, such as a reloaded finished range, only checks for
        // completion.
        if (block.remaining <= 0) {
            finishDownload()
            return@launch
        }
        jobDone[index].set(false)
        var response: Response? = null
        try {
            // The end offset is inclusive: start 2,500,000 with 2,500,000 remaining asks for bytes
            // 2,500,000 through 4,999,999.
            response = HttpClient2.client().getRange(
                taskInfo.currentUrl,
                block.start,
                block.start + block.remaining - 1
            )
            // A 416 with start equal to the total length means the range begins past the last
            // byte, so it counts as done.
            if (response.code() == 416 && block.start == totalLength) {
                response.close()
                jobDone[index].set(true)
                finishDownload()
                return@launch
            } else if (response.code() != 206) {
                response.close()
                retry(this, index, block)
                return@launch
            }

            var buffer = ByteArray(FILE_BUFF_SIZE)
            val byteStream = response.body()?.byteStream()
            if (byteStream == null) {
                response.close()
                retry(this, index, block)
                return@launch
            }
            var position = block.start
            var remaining = block.remaining
            while (true) {
                val len = byteStream.read(buffer)
                if (len <= 0) {
                    break
                }
                // Cancellation is checked only after a read returns data; the last job to stop
                // either cleans up after a cancel or closes the temp file and reports a pause.
                if (!isActive) {
                    byteStream.close()
                    jobDone[index].set(true)
                    if (allJobsFinished()) {
                        if (cancelled) {
                            cleanUp()
                        } else {
                            randomTempFile!!.close()
                            progressListener.onPause(taskInfo.taskUrl)
                        }
                    }
                    return@launch
                }
                // All jobs share one file handle, so seek and write must happen together under its
                // monitor.
                synchronized(randomTempFile!!) {
                    randomTempFile!!.seek(position)
                    randomTempFile!!.write(buffer, 0, len)
                }
                synchronized(block) {
                    // A split changes only remaining, never start, so start must still equal this
                    // job's position.
                    if (position != block.start) {
                        throw java.lang.RuntimeException("BreakPoint index has been modified.")
                    }
                    // After a split the local remaining is stale and is recomputed from the shrunk
                    // block: local 9,000,000, split leaves 4,500,000, a 131,072 byte read gives
                    // 4,368,928.
                    if (block.restarted) {
                        remaining = block.remaining - len
                        block.restarted = false
                    } else {
                        remaining -= len
                    }
                    position += len
                    block.start = position
                    block.remaining = remaining
                    block.recordFile = randomRecordFiles!![index]
                }
                progressListener.onProgress(taskInfo.taskUrl, totalLength, downloadedBytes(totalLength))

                if (remaining <= 0) {
                    byteStream.close()
                    jobDone[index].set(true)
                    // finishDownload returns true while other ranges still need bytes; this idle
                    // slot then takes half of the largest one.
                    if (finishDownload()) {
                        splitLargestBlock(index)
                    }
                    break
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            response?.close()
            // Any IO failure, including a stream dropped mid-range, resumes from the block's last
            // written position after the retry delay.
            retry(this, index, block)
        }
    }

    fun downloadedBytes(totalLength: Long): Long {
        var length = totalLength
        // Total 100 with remaining 30, 20, 0 and 10 gives 40 downloaded; null slots count as 0.
        blocks.forEach { length -= (it?.remaining ?: 0) }
        return length
    }

    @Synchronized
    fun splitLargestBlock(index: Int) {
        // Finds the range with the most bytes left; on a tie the first one wins.
        var max = 0L
        var maxIndex = 0
        blocks.forEach {
            if (it?.remaining ?: 0 > max) {
                max = it?.remaining ?: 0
                maxIndex = blocks.indexOf(it)
            }
        }
        val block = blocks[maxIndex] ?: return
        if (max < MIN_SPLIT_SIZE) {
            return
        }
        synchronized(block) {
            // With 9,000,001 left the owner keeps 4,500,000 and the idle slot gets a new range of
            // 4,500,001 starting right after the kept part; restarted tells the owner to reread
            // remaining.
            val kept = block.remaining / 2
            val moved = block.remaining - kept
            block.restarted = true
            block.remaining = kept
            blocks[index] = DownloadBlock(block.start + kept, moved)
            jobs[index] = startBlockJob(index, blocks[index]!!)
        }
    }

    @Synchronized private fun isComplete(): Boolean {
        blocks.forEach {
            // A range counts as done when it is absent, has nothing left, or starts at or past the
            // end.
            if (it != null && it.remaining > 0 && it.start < totalLength) {
                return false
            }
        }
        return true
    }

    private suspend fun getContentLength(url: String): ContentInfo {
        var contentLength = 0L
        var fileName = ""
        var response: okhttp3.Response? = null
        try {
            response = HttpClient2.client().get(url)
            response?.let {
                if (it.isSuccessful) {
                    contentLength = it.body()?.contentLength() ?: 0L
                    // The URL after redirects becomes currentUrl and is saved so later starts can
                    // connect to it directly.
                    taskInfo.currentUrl = it.request().url().toString()
                    withContext(Dispatchers.IO) {
                        CommentLikeDao.getInstance().saveConnectUrl(taskInfo.taskUrl, taskInfo.currentUrl)
                    }
                }
                // The name is read even from an unsuccessful response: the header first, then the
                // last segment of the final URL path.
                fileName = getFileNameFromHeader(it)
                if (fileName.isEmpty()) {
                    fileName = baseName(FileNameUtil.fromPath(it.request().url().url().path))
                }
            }
        } catch (e: Exception) {
            // On any failure the length stays 0, which start reports as an error.
            e.printStackTrace()
        } finally {
            try {
                response?.close()
            } catch (ignored: Exception) {
            }
        }
        return ContentInfo(contentLength, fileName)
    }

    private fun getFileNameFromHeader(response: okhttp3.Response): String {
        val content = response.header("Content-Disposition")
        if (content.isNullOrEmpty()) {
            return ""
        }
        // For attachment; filename="a.apk" the split gives attachment and filename="a.apk", and
        // only the second part is used, giving a.apk.
        val encoded = content.replace("attachment;filename=", "")
            .replace("filename*=utf-8", "")
            .split("; ")
        if (encoded.size > 1) {
            return baseName(encoded[1].replace("filename=", "")
                .replace("\"", ""))
        }
        return ""
    }

    private fun baseName(name: String): String {
        // Keeps only the text after the last / or \, so dir/a.apk becomes a.apk; . and .. become
        // empty.
        val base = name.substringAfterLast('/').substringAfterLast('\\')
        return if (base == "." || base == "..") "" else base
    }

    /**
     * 创建临时文件
     */
    private fun createTempFile(info: ContentInfo): RandomAccessFile? {
        return try {
            if (!tempFile!!.exists()) {
                recordFiles?.forEach { if (it?.exists() == true) { it.delete() } }
            }
            val parentFile = tempFile!!.parentFile
            if (parentFile == null) {
                null
            } else {
                if (!parentFile.exists()) {
                    parentFile.mkdirs()
                    tempFile!!.createNewFile()
                }
                RandomAccessFile(tempFile, "rwd").also {
                    // The file is sized to the full length up front so each job can seek to its
                    // own offset; rwd mode writes content to storage synchronously.
                    it.setLength(info.length)
                }
            }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * 分片断点文件处理
     */
    private fun openRecordFiles(): Array<RandomAccessFile> {
        return blocks.mapIndexed { index, block ->
            recordFiles!![index].let { file ->
                RandomAccessFile(file, "rw")
                    .also {
                        // Each record file is fixed at 33 bytes and locked; a failed lock is
                        // ignored and leaves that fileLocks slot null.
                        it.setLength(33L)
                    }
                    .also {
                        try {
                            fileLocks[index] = it.channel.lock()
                        } catch (ignored: IOException) {
                        } catch (ignored: OverlappingFileLockException) {
                        }
                    }
            }.also {
                block?.recordFile = it
            }
        }.toTypedArray()
    }

    private fun lockTempFile(): FileLock? {
        return try {
            // lock() waits until the whole file can be locked; a lock already held in this process
            // gives null instead.
            randomTempFile!!.channel.lock()
        } catch (ignored: IOException) {
            null
        } catch (ignored: OverlappingFileLockException) {
            null
        }
    }

}
