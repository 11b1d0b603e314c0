package com.jaldevex.install.ui.user;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.install.HttpClient2;
import app.ui.base.BaseActivity;
import com.xiawaninstall.tool.R;

/**
 * Shows a fixed remote page in the feedback_wbv WebView, with JavaScript on so that page's scripts
 * can run. The page goes where the app.server setting points, as the app's requests do.
 */
public class FeedbackActivity extends BaseActivity {
    public WebView webView;
    public final void initWebView() {
        webView = findViewById(R.id.feedback_wbv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(HttpClient2.serverUrl("https://m.portal.example/appabout.html"));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feedback);
        initWebView();
    }
}
