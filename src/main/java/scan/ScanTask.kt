package scan

import android.content.Context
import android.os.AsyncTask
import android.os.Environment
import java.io.File

/**
 * Walks external storage in the background for the files the install tab lists (apk, xapk, apks,
 * obb, zip, apkm, apkb) and hands what it found to onScanned on the main thread.
 */
@Suppress("DEPRECATION")
class ScanTask(
    context: Context,
    private val onScanned: (List<ScannedFile>) -> Unit
) : AsyncTask<Void, Void, List<ScannedFile>>() {

    /**
     * Taken once, when the task is built.
     */
    private val root: File = Environment.getExternalStorageDirectory()

    override fun doInBackground(vararg params: Void?): List<ScannedFile> {
        // Goes through every folder below root; the extension is compared in lower case, so "APK"
        // files are found as well.
        return root.walkTopDown()
            .filter { it.isFile && it.extension.lowercase() in EXTENSIONS }
            .map { ScannedFile(it.absolutePath, it.nameWithoutExtension, it.length().toString(), it.extension.uppercase()) }
            .toList()
    }

    /**
     * Runs on the main thread with the whole list, which is empty when nothing matched.
     */
    override fun onPostExecute(result: List<ScannedFile>) {
        onScanned(result)
    }

    companion object {
        private val EXTENSIONS = setOf("apk", "xapk", "apks", "obb", "zip", "apkm", "apkb")
    }
}
