// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk): told how a sign-in ended.
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
