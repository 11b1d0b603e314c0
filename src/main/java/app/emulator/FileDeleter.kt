package app.emulator

import java.io.File

object FileDeleter {

    /** Deletes the file, or the folder with everything in it. */
    @JvmStatic
    fun delete(file: File): Boolean = file.deleteRecursively()
}
