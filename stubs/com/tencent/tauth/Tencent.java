// Stand-in for the Tencent QQ open SDK's Tencent entry: the QQ app is not installed here, so no
// session is ever valid and a login ends in the listener's cancel. The code also calls a few of its
// members by their obfuscated names: a() = isSessionValid, a(Activity, String, IUiListener) =
// login, f() = getQQToken.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token;

    protected Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return false;
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getAppId() {
        return token.getAppId();
    }

    public String getAccessToken() {
        return null;
    }

    public String getOpenId() {
        return null;
    }

    public long getExpiresIn() {
        return 0;
    }

    public boolean a() {
        return isSessionValid();
    }

    public void a(Activity activity, String scope, IUiListener listener) {
        login(activity, scope, listener);
    }

    /** getQQToken */
    public QQToken f() {
        return token;
    }
}
