// Stand-in for the Sina Weibo SDK's WeiboShareSDK under its obfuscated name: a(Context, key) =
// createWeiboAPI. The Weibo app is not installed here, so nothing is sent.
package com.sina.weibo.sdk.api.a;

import android.content.Context;

public class n {
    public static f a(Context context, String appKey) {
        return new f() {
            @Override
            public boolean a() {
                return false;
            }

            @Override
            public boolean a(d request) {
                return false;
            }
        };
    }
}
