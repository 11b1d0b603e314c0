package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import java.io.File

/**
 * Where the profile screen keeps its images (the camera's picture, the crop, the avatar to upload):
 * a folder in the app's external files; init() runs at the app's start.
 */
object StorageUtil {

    /**
     * Any call before init() throws UninitializedPropertyAccessException.
     */
    private lateinit var imageDir: File

    @JvmStatic
    fun init(context: Context) {
        imageDir = File(context.getExternalFilesDir(null), Environment.DIRECTORY_PICTURES)
    }

    @JvmStatic
    fun prepareImageDir() {
        // The folder is made here, on demand, and not in init(). mkdirs() changes nothing when it
        // already exists.
        imageDir.mkdirs()
    }

    @JvmStatic
    fun getImageDir(): File = imageDir

    /**
     * The picked image in a gallery reply.
     */
    @JvmStatic
    fun getImageUri(context: Context, data: Intent?): Uri? = data?.data
}
