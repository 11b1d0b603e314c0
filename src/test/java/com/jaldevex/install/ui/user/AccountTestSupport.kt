package com.jaldevex.install.ui.user

import com.jaldevex.install.data.LoginInfo
import net.ApiClient
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testing.awaitMain
import user.UserSession

/**
 * Starts the server stand-in and points the app at it (app.server) for each test.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        // Started in before(), so every test gets a server started just for it, and changes one
        // test makes do not carry into the next.
        server = StubServer.start()
        System.setProperty("app.server", server.baseUrl())
    }

    override fun after() {
        // Cleared before the server stops, so nothing read after this point is sent to a stopped
        // address.
        System.clearProperty("app.server")
        server.stop()
    }
}

/**
 * Runs the main looper until [done] holds (the replies have arrived).
 */
fun waitFor(done: () -> Boolean) = awaitMain(condition = done)

fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

/**
 * Logs in on the stand-in and keeps the session, as the login screen does.
 */
fun loginAs(username: String, password: String) {
    val reply = ApiClient.request(mapOf("action" to "login", "username" to username, "passwd" to password), LoginInfo::class.java)
    // Stamped here before saving, as the login screen does; the !! fails the test at once if the
    // login was refused and no data came back.
    reply.data!!.lastLogin = System.currentTimeMillis()
    UserSession.saveLoginInfo(RuntimeEnvironment.getApplication(), reply.data!!)
}
