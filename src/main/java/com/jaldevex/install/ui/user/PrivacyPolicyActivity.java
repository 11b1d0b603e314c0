/*
 * Shows the privacy policy. The screen sets its title, fetches an HTML document with a GET through
 * the shared HttpClient2 instance, converts it to a Spanned on the callback thread, and posts the
 * result to the main thread, where it fills tv_message. The back view finishes the activity.
 * Nothing appears in tv_message until a response arrives.
 */
package com.jaldevex.install.ui.user;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import executor.AppExecutors;
import app.install.HttpClient2;
import app.ui.base.BaseActivity;
import com.xiawaninstall.tool.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        ((TextView) findViewById(R.id.tv_title)).setText("隐私政策");

        HttpClient2.getInstance().get("https://api3.service.example/feedearn/xwyinsi", new Callback() {
            // A failed request is ignored, so tv_message keeps whatever the layout gives it and
            // the user sees no message.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it. The HTML conversion
                // also happens here, before any switch to the main thread.
                String html = response.body().string();
                final Spanned content;
                // From API 24 the flags overload is used. FROM_HTML_MODE_COMPACT separates block
                // elements with single line breaks instead of blank lines.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    content = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
                } else {
                    //noinspection deprecation
                    content = Html.fromHtml(html);
                }
                // Note: 如果不是UI线程，需要切换到UI线程（此方法回调在子线程，所以需要切换到UI线程）
                // 再这里的响应处理中，仅仅是将response的结果进行解析，使用主线程可以避免出现多线程操作UI的问题
                AppExecutors.getInstance()
                        .mainThread()
                        .execute(() -> showContent(content));
            }

            private void showContent(Spanned content) {
                // Note: 在这里请进行页面是否被finish的判断
                if (isFinishing()) {
                    return;
                }
                //  将内容显示到页面中即可
                ((TextView) findViewById(R.id.tv_message)).setText(content);
            }
        });
    }

    private void onBackClicked(View view) {
        finish();
    }
}
