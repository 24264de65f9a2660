package oms.mmc.xiuxingzhe.util;

import android.content.Context;

import oms.mmc.xiuxingzhe.http.RequestManager;

/**
 * Tells the server that this device's push token is now logged in or out for the user of the
 * wish-section token, so that order notices reach the right device.
 */
public class LoginReporter {

    public static void reportLoginState(Context context, String qiuYuanToken, String pushToken,
                                        RequestManager.LoginState state) {
        RequestManager.reportLoginState(context, qiuYuanToken == null ? "" : qiuYuanToken,
                pushToken == null ? "" : pushToken, state);
    }
}
