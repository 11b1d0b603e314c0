package app.download

import java.io.Closeable
import java.io.IOException
import java.nio.channels.FileLock

/** Releases the lock, if any, ignoring a failure. */
fun releaseQuietly(lock: FileLock?) {
    try {
        // A null lock does nothing.
        lock?.release()
    } catch (ignored: IOException) {
    }
}

/** Closes it, ignoring a failure. */
fun closeQuietly(closeable: Closeable) {
    try {
        // A failure to close is dropped, so the caller cannot tell it happened.
        closeable.close()
    } catch (ignored: IOException) {
    }
}
