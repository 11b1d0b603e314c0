/*
 * Shows the about screen with the library's current version and an update check. onCreate inflates
 * the layout, then setupViews wires the views and calls PermissionHelper.checkUpdate. Its callback
 * either reveals an update button or shows an up-to-date message. Pressing that button starts the
 * download through the helper passed to the callback, then disables the button and relabels it.
 * The back arrow calls finish, which also plays a slide-out exit animation.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.base.BaseActivity
import app.update.PermissionHelper
import com.jaldevex.install.XwLibConfig
import com.xiawaninstall.tool.R

class AboutActivity : BaseActivity() {

    fun setupViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(::onBackClick)

        findViewById<TextView>(R.id.tv_current_version).text =
            getString(R.string.current_version, "v" + XwLibConfig.libVersionName)

        // Shows the update button only when a newer version is available
        PermissionHelper.checkUpdate { helper, state, needUpdate ->
            if (needUpdate) {
                findViewById<TextView>(R.id.tv_newest_version).text =
                    getString(R.string.newest_version, "v" + state.versionName)
                findViewById<TextView>(R.id.tv_update_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_update_button)
                    .setOnClickListener { onUpdateClick(helper, it) }
            } else {
                findViewById<TextView>(R.id.tv_newest_version)
                    .setText(R.string.is_newest_version)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xw_activity_about)
        // setupViews must run after setContentView, because every findViewById here looks up views
        // in this layout.
        setupViews()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    private fun onUpdateClick(helper: PermissionHelper, view: View) {
        helper.downloadUpdate(this)
        findViewById<TextView>(R.id.tv_update_button).isEnabled = false
        findViewById<TextView>(R.id.tv_update_button).text = getString(R.string.downloading_new_version_app)
    }

    private fun onBackClick(view: View) {
        finish()
    }
}
