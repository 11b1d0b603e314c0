package executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The app's shared executors: the main thread, one thread for disk and database work, and a pool
 * for other background work.
 */
class AppExecutors private constructor() {

    /**
     * One thread, so disk tasks run one at a time in the order they were submitted.
     */
    private val diskIO: Executor = Executors.newSingleThreadExecutor()
    /**
     * Starts a thread for each task when none is idle and reuses idle ones.
     */
    private val background: Executor = Executors.newCachedThreadPool()
    private val mainThread: Executor = object : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

    fun diskIO(): Executor = diskIO

    fun mainThread(): Executor = mainThread

    fun executor(): Executor = background

    /**
     * The same pool as executor().
     */
    fun getBackground(): Executor = background

    companion object {
        private val INSTANCE by lazy { AppExecutors() }

        @JvmStatic
        fun getInstance(): AppExecutors = INSTANCE
    }
}
