// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk): why a sign-in failed.
package com.sina.weibo.sdk.common;

public class UiError {
}
