// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk): the token a completed sign-in hands
// over. Sign-in never completes in this build, so none is ever made.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}
