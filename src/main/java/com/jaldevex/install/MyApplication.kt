package com.jaldevex.install

import android.app.Application
import android.os.Handler
import app.download2.DownloadManager
import app.emulator.ToastUtils
import app.install.InstallActions
import db.CommentLikeDao
import user.UserSession
import util.PrefsUtil
import util.StorageUtil

/**
 * The application named in the manifest: sets up what the app's singletons need before any screen
 * starts, and keeps the Handler that the install tab registers so that other screens can post to it.
 */
class MyApplication : Application() {

    private var handler: Handler? = null

    override fun onCreate() {
        super.onCreate()
        ToastUtils.init(this)
        CommentLikeDao.init(this)
        DownloadManager.init()
        InstallActions.init(this)
        PrefsUtil.init(this)
        StorageUtil.init(this)
        UserSession.init(this)
    }

    fun registerHandler(handler: Handler?) {
        this.handler = handler
    }

    fun getHandler(): Handler? = handler
}
