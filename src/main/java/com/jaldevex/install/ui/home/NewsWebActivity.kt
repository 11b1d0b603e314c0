/*
 * Shows a news article in a WebView by fetching its detail data, filling an HTML template from the
 * assets folder and loading the result with that folder as the base URL. onCreate wires the back
 * button, configures the WebView and then starts the load. The load runs three IO tasks side by
 * side (the article fetch, the template read and the placeholder image encoding) and waits for all
 * of them before formatting the page. The template is kept in a companion field shared by every
 * instance, so only the first page in the process reads the asset.
 */
package com.jaldevex.install.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import app.detail.comment.InstallerApi
import app.ui.base.ScopedActivity
import app.ui.base.BaseActivity
import user.UserSession
import com.jaldevex.install.data.NewsDetailPageData
import com.xiawaninstall.tool.R
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class NewsWebActivity : ScopedActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val wb = findViewById<WebView>(R.id.webView)
        val webSettings = wb.settings
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(false)
        webSettings.setNeedInitialFocus(false)
        webSettings.allowFileAccess = false
        webSettings.builtInZoomControls = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.domStorageEnabled = true
        webSettings.allowUniversalAccessFromFileURLs = false
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // address to another app.
        wb.webViewClient = WebViewClient()
    }

    private fun loadHtml() {
        // Without a "url" extra nothing is fetched and the WebView stays blank.
        val url = intent.getStringExtra("url") ?: return
        launch {
            val dataDeferred = async(Dispatchers.IO) {
                InstallerApi.getNewsDetail(url, UserSession.loginInfo.token)
            }
            // The page template is read once and kept for later pages
            val templateDeferred = async(Dispatchers.IO) {
                templateCache ?: readAsset("News.html").also { templateCache = it }
            }
            // Placeholder image inlined for lazily loaded pictures
            val placeholderDeferred = async(Dispatchers.IO) {
                // The mipmap is re-encoded as full-quality PNG and then as Base64 text so it can
                // sit inside the page as a data URI.
                val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_placeholder_horizontal)
                ByteArrayOutputStream().use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                }
            }

            // A null article ends the coroutine here, and the template and placeholder results are
            // dropped unused.
            val data: NewsDetailPageData = dataDeferred.await() ?: return@launch
            val html = templateDeferred.await()
            val placeholder = placeholderDeferred.await()

            // The template's format specifiers are filled by position: asset stylesheet and
            // scripts, the title twice, colours and sizes, a time-and-source line, the body and
            // two more scripts. The 14 is an Int, so the specifier at that position has to accept
            // an integer. In the body, each placeholder image path becomes the inlined image,
            // which the lazy-load scripts can show until the real pictures arrive.
            val content = html.format(
                "file:///android_asset/news.css",
                "file:///android_asset/jQuery.js",
                "file:///android_asset/lazyLoad.js",
                data.title,
                "",
                "black",
                "16pt",
                data.title,
                "12px",
                "${data.time}  ${data.resource}",
                14,
                "black",
                "26px",
                data.content.replace("/images/news_img_token.jpg", "data:image/jpeg;base64,$placeholder"),
                "file:///android_asset/text.js",
                "file:///android_asset/lazy.js",
            )
            // The page's origin is the assets folder, so the WebView lets it load the CSS and
            // scripts from there.
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", "")
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_web)

        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        initWebView()
        loadHtml()
    }

    companion object {
        /**
         * Lives for the whole process, and once set it is reused by every later page.
         */
        private var templateCache: String? = null

        /**
         * The article id is appended to the query as given, with no encoding.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, NewsWebActivity::class.java).apply {
                putExtra("url", "https://3g.ali213.net/app/m/articledetailN?v=1&id=$id")
            }
            context.startActivity(intent)
            // The slide-in transition is applied only when the caller is a BaseActivity; other
            // contexts get the default animation.
            if (context is BaseActivity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }
    }
}
