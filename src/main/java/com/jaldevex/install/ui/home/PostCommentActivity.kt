/*
 * Lets the user type a comment for a game, submits it and returns RESULT_OK to the caller on
 * success. The game id and title come through companion fields that start sets before launching,
 * not through the intent, so the screen has to be opened with start. On creation it checks the
 * session. If the user is logged out or expired, it clears the session and opens the login screen
 * with request code 10000, and any result other than OK from that screen closes this one.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.detail.comment.InstallerApi
import app.ui.base.BaseActivity
import app.ui.base.ScopedActivity
import user.UserSession
import com.jaldevex.install.ui.user.LoginActivity
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PostCommentActivity : ScopedActivity() {

    private fun requireLogin() {
        // Runs once from onCreate, so a session that expires while the screen is open is not
        // caught here.
        if (!UserSession.isLoggedIn() || UserSession.isExpired()) {
            UserSession.logout(this)
            startActivityForResult(Intent(this, LoginActivity::class.java), 10000)
            overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_post).setOnClickListener { onSubmitClicked() }
        requireLogin()
    }

    private fun onSubmitClicked() {
        val content = findViewById<EditText>(R.id.et_content).text
        // Empty text, or text of only whitespace, shows a toast and sends nothing.
        if (content.isNullOrBlank()) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9", Toast.LENGTH_LONG).show()
            return
        }
        launch {
            val request = async(Dispatchers.IO) {
                InstallerApi.submitComment(GAME_ID, TITLE, content.toString())
            }
            val result = request.await()
            // Code 0 means success. Any other code shows the server's msg and leaves the screen
            // open so the text can be edited and sent again.
            if (result.code == 0) {
                Toast.makeText(this@PostCommentActivity, "\u53d1\u8868\u8bc4\u8bba\u6210\u529f", Toast.LENGTH_LONG).show()
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this@PostCommentActivity, result.msg, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the login request is checked here. A cancelled or failed login closes the comment
        // screen rather than leaving it open without a session.
        if (requestCode == 10000 && resultCode != Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_comment)

        initView()
    }

    companion object {
        /**
         * Reading either field before start has assigned it throws, because they are lateinit.
         */
        private lateinit var GAME_ID: String
        private lateinit var TITLE: String

        fun start(activity: BaseActivity, gameId: String, title: String, requestCode: Int) {
            val intent = Intent(activity, PostCommentActivity::class.java)
            // Both are assigned before the activity starts, so its submit sees the values of the
            // latest call.
            GAME_ID = gameId
            TITLE = title

            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
        }
    }
}
