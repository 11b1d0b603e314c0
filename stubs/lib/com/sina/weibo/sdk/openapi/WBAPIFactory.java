// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk): makes the SDK's entry point. The Weibo
// sign-in service is not part of this build: authorize reports at once, through onError, that Weibo
// sign-in is not available here, and does nothing else.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
            }

            @Override
            public void authorize(WbAuthListener listener) {
                // Reported before authorize returns; the SDK reports later.
                listener.onError(new UiError());
            }
        };
    }
}
