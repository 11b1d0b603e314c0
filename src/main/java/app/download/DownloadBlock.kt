package app.download

import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer

/**
 * One range of a download: the next byte to fetch and how many bytes are left. Setting
 * [recordFile] writes the block into that file, so a later start resumes from the last write.
 */
class DownloadBlock(var start: Long, var remaining: Long) {

    /** Set when the block was split, so its job takes remaining from the block once. */
    var restarted = false

    /**
     * Setting a file writes the current start and remaining at once. Setting null stops further
     * writes without touching the file.
     */
    var recordFile: RandomAccessFile? = null
        set(value) {
            field = value
            value?.let { save(it) }
        }

    private fun save(file: RandomAccessFile) {
        try {
            // Each write goes to offset 0, so the file holds a single 16-byte record: two
            // big-endian longs, each overwritten in place.
            file.seek(0)
            file.write(ByteBuffer.allocate(RECORD_SIZE).putLong(start).putLong(remaining).array())
        } catch (e: IOException) {
            // A failed write is only logged. The download goes on, and a later resume starts from
            // the previous record.
            e.printStackTrace()
        }
    }

    companion object {
        /** The record: start, then remaining. */
        private const val RECORD_SIZE = 16

        /** The block saved in file, or null when the file is missing or holds no whole record. */
        fun fromFile(file: File): DownloadBlock? {
            // A missing file has length 0, so it returns null here, like a file shorter than one
            // record.
            if (file.length() < RECORD_SIZE) return null
            return try {
                DataInputStream(file.inputStream()).use { DownloadBlock(it.readLong(), it.readLong()) }
            } catch (e: IOException) {
                null
            }
        }
    }
}
