/*
 * Robolectric tests of the app's web screens. Each test starts a screen with its start helper or
 * with an intent that carries a URI, then reads back what the shadow WebView was told to load.
 * Every page address is built from the stub server's base URL, so loaded URLs can be compared
 * exactly. Back navigation is tested by pushing entries into the shadow WebView's history. Link
 * handling is tested by calling the WebViewClient directly. The news test polls with waitFor
 * because its HTML is recorded only some time after setup.
 */
package com.jaldevex.install.ui

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.jaldevex.install.ui.home.NewsWebActivity
import com.jaldevex.install.ui.user.FeedbackActivity
import com.jaldevex.install.ui.user.StubServerRule
import com.jaldevex.install.ui.user.waitFor
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    /**
     * The annotation goes on the getter because JUnit reads rules from public members; the rule's
     * server supplies the base URL for every page below.
     */
    @get:Rule
    val stub = StubServerRule()

    /**
     * A screen in the build to open the pages from: their callers (the H5 lists, the game feed,
     * the news list) join the build later.
     */
    private fun host() = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()

    @Test
    fun aWebPageOpensAndBackWalksItsHistoryBeforeClosing() {
        val host = host()
        val page = stub.server.baseUrl() + "/h5/play/301.html"
        WebActivity.start(host, page)
        // WebActivity.start only records an intent on the host's shadow, because Robolectric never
        // launches started activities, so the test builds the activity from that recorded intent
        // itself.
        val activity = Robolectric.buildActivity(WebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val webView = activity.findViewById<WebView>(R.id.wv_content)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)

        // the page and a link followed in it, in the WebView's history
        shadowOf(webView).pushEntryToHistory(page)
        shadowOf(webView).pushEntryToHistory(stub.server.baseUrl() + "/h5/play/302.html")
        // There are two history entries, so the first back press must go back inside the WebView
        // and leave the screen open; the second press must finish it.
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLinkOpensItsPage() {
        val page = stub.server.baseUrl() + "/h5/play/303.html"
        // No start helper is used, only a data URI on the intent, so the assertion shows that the
        // screen takes its address from the intent's data.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).setData(Uri.parse(page))
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals(page, shadowOf(activity.findViewById<WebView>(R.id.wv_content)).lastLoadedUrl)
    }

    /** Opens a web page, which then links to the login app; returns the page. */
    private fun followLoginLink(link: String): WebActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .setData(Uri.parse(stub.server.baseUrl() + "/h5/play/301.html"))
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.wv_content)
        // True means the client handled the link itself instead of letting the WebView load it;
        // the callers then check what the screen started or whether it stayed open.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, link))
        return activity
    }

    @Test
    fun theLoginLinkOpensOnlyABrowsableScreenOfAnotherApp() {
        // The link carries an Intent-URI tail that names a component inside this app, plus an
        // extra. The started intent must have no component and the BROWSABLE category, so the
        // named in-app screen is not what gets opened.
        val page = followLoginLink("wtloginmqq://ptlogin/qlogin?id=1#Intent;" +
            "component=com.xiawaninstall.tool/com.jaldevex.install.ui.user.FeedbackActivity;S.from=page;end")
        val started = shadowOf(page).nextStartedActivity
        assertNull(started.component)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun withoutTheLoginAppThePageStays() {
        // With checkActivities(true), startActivity throws when nothing resolves the intent, as on
        // a device without the login app; the page must still not finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val page = followLoginLink("wtloginmqq://ptlogin/qlogin?id=1")
        assertFalse(page.isFinishing)
    }

    @Test
    fun theFeedbackPageLoadsFromTheServer() {
        // FeedbackActivity built by host() is itself the screen under test here; its WebView must
        // load /appabout.html from the stub server.
        val webView = host().findViewById<WebView>(R.id.feedback_wbv)
        assertEquals(stub.server.baseUrl() + "/appabout.html", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun aNewsArticleIsShownWithItsTitleAndText() {
        val host = host()
        NewsWebActivity.start(host, "8001")
        val activity = Robolectric.buildActivity(NewsWebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.webView))
        // The news HTML is handed to loadDataWithBaseURL only after setup returns, so the test
        // polls until the shadow has recorded that call.
        waitFor { webView.lastLoadDataWithBaseURL != null }
        val html = webView.lastLoadDataWithBaseURL.data
        assertEquals("file:///android_asset/", webView.lastLoadDataWithBaseURL.baseUrl) // its CSS and scripts are assets
        assertTrue(html.contains("<title>《星海远征》新版本前瞻：全新玩法曝光</title>"))
        assertTrue(html.contains("2024-05-01 08:00  小娃资讯"))
        assertTrue(html.contains("<p>本文介绍了《星海远征》的最新动态。</p>"))
        assertTrue(html.contains("data:image/jpeg;base64,")) // the placeholder of pictures still to load
        // The article's real image path must not yet be in the HTML; only the placeholder checked
        // just above may appear where pictures go.
        assertFalse(html.contains("/images/news_img_token.jpg"))
    }
}
