package app.download

import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.zip.CRC32

/**
 * One range of a download: the next byte to fetch and how many bytes are left. Setting
 * [recordFile] writes the block into that file, so a later start resumes from the last write.
 */
class DownloadBlock(var start: Long, var remaining: Long) {

    /** Set when the block was split, so its job takes remaining from the block once. */
    var restarted = false

    var recordFile: RandomAccessFile? = null
        set(value) {
            field = value
            value?.let { save(it) }
        }

    private fun save(file: RandomAccessFile) {
        try {
            file.seek(0)
            file.write(record(start, remaining))
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val MARK = 1

        /**
         * The 33-byte record: a mark byte, start, remaining and end (start + remaining), then the
         * CRC32 of those 25 bytes, so a torn or empty record does not parse.
         */
        private fun record(start: Long, remaining: Long): ByteArray {
            val buffer = ByteBuffer.allocate(33)
            buffer.put(MARK.toByte()).putLong(start).putLong(remaining).putLong(start + remaining)
            val crc = CRC32().apply { update(buffer.array(), 0, 25) }
            buffer.putLong(crc.value)
            return buffer.array()
        }

        /** The block saved in file, or null when the file is missing or holds no valid record. */
        fun fromFile(file: File): DownloadBlock? {
            if (file.length() < 33) return null
            return try {
                DataInputStream(file.inputStream()).use {
                    val bytes = ByteArray(33)
                    it.readFully(bytes)
                    val buffer = ByteBuffer.wrap(bytes, 1, 16)
                    val start = buffer.long
                    val remaining = buffer.long
                    if (record(start, remaining).contentEquals(bytes)) DownloadBlock(start, remaining) else null
                }
            } catch (e: IOException) {
                null
            }
        }
    }
}
