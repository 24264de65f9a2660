// Stand-in for the Sina Weibo SDK's LogUtil under its obfuscated name: c(String) logs a message.
package com.sina.weibo.sdk.b;

import android.util.Log;

public class a {
    public static void c(String message) {
        Log.d("Weibo", message);
    }
}
