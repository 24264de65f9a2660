// Stand-in for the Sina Weibo SDK's LogUtil: e(String) logs a message.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String message) {
        Log.d("Weibo", message);
    }
}
