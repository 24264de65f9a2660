/*
 * Base for the login platforms. login only stores the listener, and each subclass runs its own
 * flow and reports through notifySuccess, notifyError or notifyCancel. These forward to that
 * listener and do nothing while it is null. A later login call replaces the earlier listener.
 */
package oms.mmc.login;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * 登录
 */
public abstract class LoginPlatform {
    /**
     * The constructor's activity; the activity given to login is separate.
     */
    protected Activity activity;
    protected LoginListener listener;

    public LoginPlatform(Activity activity) {
        this.activity = activity;
    }

    public abstract void share();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called once the server has accepted the login; no platform holds anything to free here.
     */
    public void release() {
    }

    /**
     * 各个登录平台自行定义
     *
     * @param activity
     * @param listener
     */
    public void login(Activity activity, LoginListener listener) {
        this.listener = listener;
    }

    public void login(Activity activity, LoginListener listener, String nick) {
        this.listener = listener;
    }


    protected void notifyError() {
        if (listener != null) {
            listener.onLoginError();
        }
    }

    protected void notifySuccess(JSONObject json) {
        if (listener != null) {
            // Passing this tells the listener which platform succeeded.
            listener.onLoginSuccess(this, json);
        }
    }

    protected void notifyCancel() {
        if (listener != null) {
            listener.onLoginCancel();
        }
    }

}
