// Stand-in for the Tencent QQ open SDK's Tencent under the obfuscated name the share code uses:
// a(String, Context) = createInstance, a(Activity, Bundle, b) = shareToQQ, b(...) = shareToQzone.
// The QQ app is not installed here, so every share ends in the listener's error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class c extends Tencent {
    private c(String appId) {
        super(appId);
    }

    public static c a(String appId, Context context) {
        return new c(appId);
    }

    public void a(Activity activity, Bundle params, b listener) {
        notInstalled(listener);
    }

    public void b(Activity activity, Bundle params, b listener) {
        notInstalled(listener);
    }

    static void notInstalled(final b listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new d(-6, "QQ未安装", null));
            }
        });
    }
}
