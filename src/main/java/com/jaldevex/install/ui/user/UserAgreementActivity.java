/*
 * Shows the user agreement from the bundled UserAgreement.txt asset, reusing the privacy-policy
 * layout with its own title. The asset is read and converted from HTML on the diskIO executor. The
 * resulting Spanned is then handed to the main thread for tv_message.
 */
package com.jaldevex.install.ui.user;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import executor.AppExecutors;
import app.ui.base.BaseActivity;
import com.xiawaninstall.tool.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UserAgreementActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        ((TextView) findViewById(R.id.tv_title)).setText("用户协议");
        // Asset reading runs off the main thread, and only showAgreement touches views.
        AppExecutors.getInstance()
                .diskIO()
                .execute(this::loadAgreement);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void showAgreement(Spanned content) {
        //  将内容显示到页面中即可
        ((TextView) findViewById(R.id.tv_message)).setText(content);
    }

    private void loadAgreement() {

        try (BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("UserAgreement.txt")))) {
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators and nothing puts them back, so a file holding "a",
            // newline, "b" becomes "ab". Visible breaks must come from HTML tags such as br or p.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            // The single-argument fromHtml is used here on every API level.
            final Spanned content = Html.fromHtml(sb.toString());

            // Note: 如果不是UI线程，需要切换到UI线程
            AppExecutors.getInstance()
                    .mainThread()
                    .execute(() -> showAgreement(content));
        } catch (IOException e) {
            // If the asset can't be opened or read, the stack trace is printed and tv_message
            // stays as the layout sets it.
            e.printStackTrace();
        }
    }
}
