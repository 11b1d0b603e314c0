package app.install

import android.os.Bundle
import android.os.Handler
import android.os.Message
import net.ApiClient

/**
 * Sends one profile change to the account API on its own thread and posts the reply's JSON to the
 * handler as message [what] with the extra "json"; a failed request posts what 0 with a text.
 */
class UserInfoUploader(private val handler: Handler) : Thread() {

    private var what = 0
    private val params = HashMap<String?, Any?>()

    /**
     * Nickname, gender (0 unset, 1 male, 2 female) and birth ("y-m-d").
     */
    fun prepareBasicInfo(what: Int, token: String, nickname: String, gender: Int, birth: String) {
        this.what = what
        params["action"] = "userinfo"
        params["token"] = token
        params["nickname"] = nickname
        params["gender"] = gender
        params["birth"] = birth
        params["from"] = "feedearn"
    }

    fun prepareRename(what: Int, token: String, username: String) {
        this.what = what
        params["action"] = "rename"
        params["token"] = token
        params["username"] = username
        params["from"] = "feedearn"
    }

    override fun run() {
        val message = Message()
        val data = Bundle()
        try {
            data.putString("json", ApiClient.post(params))
            message.what = what
        } catch (e: Exception) {
            e.printStackTrace()
            data.putString("json", "发送失败，请检查网络")
            message.what = 0
        }
        message.data = data
        handler.sendMessage(message)
    }
}
