/*
 * Shows a web page in a WebView, loading the launching intent's data URI or else the URL last
 * passed to start. start keeps that URL in a companion field shared by every instance, so it must
 * run before the activity is created. A later intent's data reloads the same view through
 * onNewIntent. Back steps through the WebView's history before closing, and a change to landscape
 * hides the title bar.
 */
package com.jaldevex.install.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.base.BaseActivity
import com.xiawaninstall.tool.R

class WebActivity : BaseActivity() {

    companion object {

        // URL loaded when the launching intent carries no data
        private var url: String = ""

        /**
         * A null url launches nothing; otherwise the shared field is overwritten first, so when
         * two calls come close together the later URL is the one loaded.
         */
        fun start(context: Context, url: String?) {
            if (url == null) return
            this.url = url
            context.startActivity(Intent(context, WebActivity::class.java))
            // The slide-in animation applies only when the caller is an Activity; other contexts
            // get the default transition.
            if (context is Activity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }
    }

    var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        initWebView()
        // initWebView has just set webView, so this block runs; intent data, when present, wins
        // over the stored url.
        webView?.apply {
            intent.data?.let {
                loadUrl(it.toString())
            } ?: loadUrl(WebActivity.url)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        webView?.apply {
            // An intent without data leaves the current page unchanged.
            intent.data?.let { loadUrl(it.toString()) }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webView = findViewById<WebView>(R.id.wv_content)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(false)
        webSettings.setNeedInitialFocus(false)
        webSettings.allowFileAccess = true
        webSettings.builtInZoomControls = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.domStorageEnabled = true
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccessFromFileURLs = false
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("wtloginmqq://ptlogin/qlogin")) {
                    // The page's intent may open only a browsable screen of another app: the
                    // component and selector it names are dropped. Without such an app the page
                    // stays.
                    val intent = Intent.parseUri(url, 0).addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                }
                // Any other URL keeps the default handling and loads inside this WebView.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        // Assigned only after setup, so the field always refers to a configured view.
        this.webView = webView
    }

    override fun onBackPressed() {
        webView?.apply {
            // The activity finishes only once no page history is left.
            if (canGoBack()) {
                goBack()
                return
            }
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any other orientation shows the title bar again.
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        findViewById<FrameLayout>(R.id.fl_title).visibility = if (isLandscape) View.GONE else View.VISIBLE
    }

    /**
     * The back icon closes the page at once, skipping the history that system back walks through.
     */
    fun onBackClick(view: View) {
        finish()
    }
}
