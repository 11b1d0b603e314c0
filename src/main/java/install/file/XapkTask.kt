/*
 * Holds an xapk path and its unzip folder. run passes the path to the subclass's onUnzipped and
 * prints any ZipException it throws.
 */
package install.file

import android.app.Activity
import java.io.File

abstract class XapkTask(val xapkPath: String, private val unzipDir: File) {

    fun getUnzipDir(): File = unzipDir

    fun run(context: Activity) {
        try {
            onUnzipped(xapkPath, context)
        } catch (e: java.util.zip.ZipException) {
            e.printStackTrace()
        }
    }

    abstract fun onUnzipped(name: String, context: Activity)
}
