/*
 * Opens an APK file in the system installer. install skips a null or missing file, builds the view
 * intent through createInstallIntent and starts it, asking for a result when the context is an
 * AppCompatActivity. installFromPath first converts a path string with FileUtils, so a blank path
 * does nothing.
 */
package install.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File

/**
 * APK 安装调度。
 */
object ApkInstaller {

    fun createInstallIntent(
        file: File,
        newTask: Boolean,
        context: Context
    ): Intent {
        var intent = Intent(Intent.ACTION_VIEW)
        val uri: Uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.fromFile(file)
        } else {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // From Android N a content Uri replaces the file Uri. getUriForFile only works if a
            // provider with this authority is declared and its configured paths include the file.
            FileProvider.getUriForFile(context, "${context.packageName}.xwFileProvider", file)
        }
        context.grantUriPermission(context.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // 设置Uri和类型
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // 按需以新任务栈打开
        if (newTask) {
            intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    /**
     * 安装指定的 APK 文件
     */
    fun install(file: File?, context: Context) {
        try {
            run {
                // The new-task flag is always passed, which a start from a non-activity context
                // requires. A SecurityException from either start is printed and swallowed.
                if (file != null && file.exists()) {
                    if (context is AppCompatActivity) {
                        context.startActivityForResult(
                            createInstallIntent(
                                file,
                                true,
                                context
                            ), 10999
                        )
                    } else {
                        context.startActivity(
                            createInstallIntent(
                                file,
                                true,
                                context
                            )
                        )
                    }
                }
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    fun installFromPath(filePath: String, context: Context) {
        install(FileUtils.toFile(filePath), context)
    }
}
