/*
 * Signs in through WeChat using ShareSDK and passes the result to a LoginListener. loginWithWechat
 * stores the context and listener in fields, then authorize registers this object as the
 * platform's action listener. ShareSDK then calls onComplete, onCancel or onError, which read
 * those fields. On completion, the exported platform data is repackaged as access_token and openid
 * for the listener.
 */
package oms.mmc.login.net;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mmc.core.share.ShareInitializer;

import java.util.HashMap;

import oms.mmc.login.LoginListener;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.base.LoginToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLogin implements PlatformActionListener {

    /**
     * Set only by loginWithWechat; every callback null-checks these fields before using them.
     */
    private Context context;
    private LoginListener callback;

    protected void authorize(Context context, String platformName, LoginResultCallback callback) {
        ShareInitializer.init(context);
        Platform platform = ShareSDK.getPlatform(platformName);
        // Clears any stored valid authorization first, so each login asks the user to authorize
        // again.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.SSOSetting(false);
        platform.setPlatformActionListener(this);
        // Starts authorization and fetching the user profile; the outcome arrives through this
        // object's listener methods.
        platform.showUser(null);
    }

    public void loginWithWechat(Context context, LoginListener callback) {
        this.context = context;
        String platformName = Wechat.NAME;
        this.callback = callback;
        authorize(context, platformName, null);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        System.out.print("-->onCancel");
        // The toast and clearing of stored authorization need a context, but the listener is told
        // about the cancel either way.
        if (context != null) {
            LoginToast.getInstance().showToast(context, R.string.linghit_login_hint_third_cancel);
            platform.removeAccount(true);
        }
        if (callback != null) {
            callback.onLoginCancel();
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        PlatformDb db = platform.getDb();
        String result = db.exportData();
        try {
            JSONObject jObj = new JSONObject(result);
            JSONObject data = new JSONObject();
            // opt returns null for a missing key, and org.json's put with a null value removes the
            // mapping, so a missing token or userID leaves that field out of data.
            data.put("access_token", jObj.opt("token"));
            data.put("openid", jObj.opt("userID"));
            if (callback != null) {
                // The first argument is always null here; only the JSON with the token and openid
                // is passed.
                callback.onLoginSuccess(null, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure shows the error toast and clears authorization, and the listener
            // gets no call on this path.
            if (context != null) {
                LoginToast.getInstance().showToast(context, R.string.linghit_login_hint_third_error);
                platform.removeAccount(true);
            }
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Same toast and clearing as the parse-failure path, but here the listener is also told
        // through onLoginError.
        if (context != null) {
            LoginToast.getInstance().showToast(context, R.string.linghit_login_hint_third_error);
            platform.removeAccount(true);
        }
        if (callback != null) {
            callback.onLoginError();
        }
    }

    public interface LoginResultCallback {
    }
}
