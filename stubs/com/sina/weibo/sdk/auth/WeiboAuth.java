// Stand-in for the Sina Weibo SDK 2.x WeiboAuth: the app's auth settings (key, redirect address,
// scope), which the Weibo app would read; it is not installed here.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
