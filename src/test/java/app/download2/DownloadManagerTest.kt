/*
 * Drives this package's DownloadManager, which holds the task list and its ready flag, and
 * app.download's DownloadManager, which holds saveDir and the per-url listeners. Each test starts
 * from freed storage once the manager is ready. It then polls a downloaddata's downtype on the
 * main thread: 2 after a pause or a failed start, 3 once complete. The tests cover a clean
 * download and completion being reported once. They also cover pause and resume from saved range
 * records, cancel during a download and during the length request, and tasks reloaded by a new
 * manager.
 */
package app.download2

import app.download.DownloadBlock
import app.download.DownloadListener
import app.download.DownloadListener2
import app.download.DownloadTask
import app.download.TaskInfo
import com.jaldevex.install.data.downloaddata
import java.io.File
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.awaitMain
import testing.freeStorage
import testing.served
import com.jaldevex.install.ui.user.StubServerRule

/**
 * The download manager against the server stand-in: game 1001's file (204800 bytes) fetched in
 * four ranges of 51200 bytes.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {

    @get:Rule
    val stub = StubServerRule()
    private val url = "https://files1.example/down/1001.apk"
    /**
     * Getters, so each use asks getInstance again instead of keeping the first instance.
     */
    private val engine get() = app.download.DownloadManager.getInstance()
    private val manager get() = DownloadManager.getInstance()
    private var cancelListener: DownloadListener2? = null

    @Before
    fun setUp() {
        freeStorage()
        awaitMain { manager.ready.value == true }
    }

    private fun task(url: String, gameId: String) = downloaddata().apply {
        downurl = url
        name = "星海远征"
        gameid = gameId
    }

    /** Calls action on the download's first progress, while all four ranges are still going. */
    private fun onFirstProgress(url: String, action: () -> Unit) {
        // getAndSet runs action on the first progress only, even when several ranges report at
        // once from different threads.
        val first = AtomicBoolean(true)
        engine.addListener(url, object : DownloadListener {
            override fun onProgress(url: String, total: Long, downloaded: Long) {
                if (first.getAndSet(false)) action()
            }
        })
    }

    @Test
    fun aDownloadInFourRangesCompletesWithTheFilesExactBytes() {
        val task = task(url, "1001")
        assertNull(manager.addTask(null, task))
        awaitMain { task.downtype == 3 }

        assertEquals(File(engine.saveDir, "1001.apk").absolutePath, task.filepath)
        // The bytes must equal served(204800, 248) exactly, so every range was written at its own
        // offset.
        assertArrayEquals(served(204800, 248), File(task.filepath).readBytes())
        assertEquals(listOf("1001.apk"), engine.saveDir.list()!!.toList()) // no part files left
    }

    @Test
    fun twoRangesEndingTogetherReportTheDownloadCompleteOnce() {
        val completions = AtomicInteger()
        // A task built by hand with no request made, only to call finishDownload twice.
        val task = DownloadTask(TaskInfo(url, url, url, "1001.apk", engine.saveDir), object : DownloadListener {
            override fun onComplete(url: String, path: String) {
                completions.incrementAndGet()
            }
        })
        task.tempFile = File(engine.saveDir, "1001.apk.tmp").apply { writeText("apk") }
        task.randomTempFile = RandomAccessFile(task.tempFile, "rw")
        task.recordFiles = arrayOf()
        // both jobs find every range done after their last write
        repeat(2) { task.finishDownload() }
        // The second call must see the download already finished and report nothing.
        assertEquals(1, completions.get())
    }

    @Test
    fun pauseThenResumeContinuesFromTheSavedRangesAndCompletes() {
        val task = task(url, "1001")
        val paused = AtomicBoolean()
        manager.addTask(null, task)
        // Pausing at the first progress leaves every range partly done, so the resume has work
        // left.
        onFirstProgress(url) { manager.pauseTask(url) }
        engine.addListener(url, object : DownloadListener {
            override fun onPause(url: String) = paused.set(true)
        })
        awaitMain { paused.get() }
        assertEquals(2, task.downtype)

        // the saved ranges: range i began at i * 51200; mark the bytes already in, which the
        // resumed download must not fetch again (the stand-in never serves 0xff)
        val saved = (0 until 4).map { DownloadBlock.fromFile(File(engine.saveDir, "job${it}_1001.apk.cache"))!! }
        val expected = served(204800, 248)
        RandomAccessFile(File(engine.saveDir, "1001.apk.tmp"), "rw").use { part ->
            saved.forEachIndexed { i, block ->
                val begin = i * 51200
                // The bytes already in become 0xff in both the expected array and the part file,
                // so any byte fetched again would differ.
                for (p in begin until block.start.toInt()) expected[p] = -1
                part.seek(begin.toLong())
                part.write(ByteArray(block.start.toInt() - begin) { -1 })
            }
        }
        // Proves the pause saved some progress; otherwise the 0xff check would test nothing.
        assertTrue(saved.sumOf { it.remaining } < 204800)

        manager.resumeTask(url)
        awaitMain { task.downtype == 3 }
        assertArrayEquals(expected, File(task.filepath).readBytes())
    }

    @Test
    fun cancelRemovesTheFiles() {
        val cancelled = AtomicBoolean()
        cancelListener = object : DownloadListener2 {
            override fun onCancel(url: String) = cancelled.set(true)
        }
        manager.addListener(cancelListener)
        manager.addTask(null, task(url, "1001"))
        onFirstProgress(url) { manager.cancelTask(url) }
        awaitMain { cancelled.get() }

        assertEquals(emptyList<String>(), engine.saveDir.list()!!.toList())
    }

    @Test
    fun cancelWhileTheFileLengthIsAskedStopsTheDownload() {
        // a server that holds the length request until the test answers it
        val held = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        var request: Socket? = null
        // accept blocks, so it waits on a daemon thread, and request is set once the download
        // connects.
        thread(isDaemon = true) { request = held.accept() }
        // Points the app's requests at this socket.
        System.setProperty("app.server", "http://127.0.0.1:${held.localPort}")
        val cancelled = AtomicBoolean()
        val lengths = AtomicLong()
        cancelListener = object : DownloadListener2 {
            override fun onCancel(url: String) = cancelled.set(true)
        }
        manager.addListener(cancelListener)
        manager.addTask(null, task(url, "1001"))
        engine.addListener(url, object : DownloadListener {
            override fun onLength(url: String, length: Long) = lengths.set(length)
        })
        awaitMain { request != null }

        manager.cancelTask(url)
        // Reads the request headers up to the blank line before answering.
        request!!.getInputStream().bufferedReader().let { while (it.readLine().isNotEmpty()) Unit }
        // The answer, a length of 4, comes only after the cancel, so the length must never be
        // reported.
        request!!.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\nConnection: close\r\n\r\nabcd".toByteArray())
        request!!.close()
        awaitMain { cancelled.get() }
        // the start goes no further: no length taken, no file made
        runCatching { awaitMain(1_000) { lengths.get() > 0 } }
        assertEquals(0, lengths.get())
        // orEmpty covers a save folder that was never made.
        assertEquals(emptyList<String>(), engine.saveDir.list()?.toList().orEmpty())
        held.close()
    }

    @Test
    fun tasksSurviveANewManagerInstance() {
        val done = task(url, "1001")
        manager.addTask(null, done)
        awaitMain { done.downtype == 3 }
        // the second task fails to start: nothing listens where the server should be
        val failed = task("https://files1.example/down/1008.apk", "1008")
        // The port is bound and released at once, so nothing answers on it.
        val deadPort = ServerSocket(0).use { it.localPort }
        System.setProperty("app.server", "http://127.0.0.1:$deadPort")
        manager.addTask(null, failed)
        awaitMain { failed.downtype == 2 }
        // The server is restored before the reload so the unfinished task can complete.
        System.setProperty("app.server", stub.server.baseUrl())

        // Builds the manager again; the asserts read the tasks it reloads.
        DownloadManager.init()
        awaitMain { manager.ready.value == true }
        val tasks = manager.allTasks.associateBy { it.downurl }
        // Both tasks come back, in the order they were added.
        assertEquals(listOf(url, failed.downurl), tasks.keys.toList())
        assertEquals(3, tasks.getValue(url).downtype)
        assertEquals(done.filepath, tasks.getValue(url).filepath)
        // the unfinished one starts again, and completes
        awaitMain { tasks.getValue(failed.downurl).downtype == 3 }
        assertArrayEquals(served(8192, 4), File(tasks.getValue(failed.downurl).filepath).readBytes())
    }
}
