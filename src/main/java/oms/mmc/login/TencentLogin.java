/*
 * Signs in with QQ through the Tencent SDK. While the session is still valid, login reports the
 * stored credentials at once. Otherwise it starts the SDK login, and TencentListener relays the
 * result to the notify methods. Success always sends buildLoginJson, read from the Tencent
 * instance, and share saves the same credentials to AuthStore. The host activity must pass its
 * results to onActivityResult so the SDK login can finish.
 */
package oms.mmc.login;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import oms.mmc.util.Logger;
import oms.mmc.social.AuthStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯登录
 */
public class TencentLogin extends LoginPlatform {
    private Tencent tencent;

    public TencentLogin(Activity activity) {
        super(activity);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        tencent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login(Activity activity, LoginListener listener) {
        super.login(activity, listener);

        if (!tencent.isSessionValid()) {
            tencent.login(activity, "all", new TencentListener());
        } else {
            Logger.debug("有效期内,不用重复登录");
            notifySuccess(buildLoginJson());
        }
    }

    @Override
    public void share() {
        // getExpiresIn is used as an absolute time in ms: an expiry 7,200,000 ms after now saves
        // 7,200 seconds left.
        long expiresAt = tencent.getExpiresIn();
        long currentTimeMillis = System.currentTimeMillis();
        long expiresIn = (expiresAt - currentTimeMillis) / 1000;
        AuthStore.saveQQ(activity, "YOUR_QQ_APP_ID", tencent.getAccessToken(), tencent.getOpenId(), expiresIn);
    }

    public JSONObject buildLoginJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", tencent.getAccessToken());
            json.put("openid", tencent.getOpenId());
            // Unlike share, this sends the absolute expiry in seconds, not the time remaining.
            json.put("expires_in", tencent.getExpiresIn() / 1000);
            json.put("appid", tencent.getAppId());
        } catch (JSONException e) {
            // If a put fails, the partly filled JSON is still returned.
            e.printStackTrace();
        }
        return json;
    }

    private class TencentListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            if (Logger.DEBUG) {
                Logger.debug("complete");
            }
            // The SDK's response object o is ignored; the JSON comes from the Tencent instance's
            // own credentials.
            notifySuccess(buildLoginJson());
        }

        @Override
        public void onError(UiError e) {
            if (Logger.DEBUG) {
                String detail = "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail;
                Logger.debug("onError:", detail);
            }
            notifyError();
        }

        @Override
        public void onCancel() {
            notifyCancel();
        }
    }
}
