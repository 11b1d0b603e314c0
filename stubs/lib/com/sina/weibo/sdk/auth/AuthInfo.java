// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk): the app's sign-in settings. The sign-in
// service itself is not part of this build, so nothing reads them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
