/*
 * Turns game reservation, download and install events into report calls, each tagged with a fixed
 * action label and an empty source; a null or empty package name drops the event.
 */
package app.install

import android.content.Context
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

object InstallActions {

    private val callback = object : Callback {
        override fun onFailure(call: Call, e: IOException) {}

        override fun onResponse(call: Call, response: Response) {}
    }

    fun reserve(gamePkg: String, gameName: String) {
        if (gamePkg.isEmpty()) return
        report("预约", "", gameName, gamePkg)
    }

    fun download(gamePkg: String?, gameName: String?) {
        if (gamePkg.isNullOrEmpty()) return
        // A null game name is sent as an empty string.
        report("下载", "", gameName ?: "", gamePkg)
    }

    fun install(gamePkg: String?, gameName: String?) {
        if (gamePkg.isNullOrEmpty()) return
        report("安装", "", gameName ?: "", gamePkg)
    }

    fun reportEvent(action: String, from: String, gameName: String) {
        // Generic events leave the package at report's default of "0".
        report(action, from, gameName)
    }

    fun report(action: String, from: String, gameName: String, gamePkg: String = "0") {}

    fun init(context: Context) {}

    fun track(event: String) {}
}
