/*
 * Signs in with Weibo. The constructor sets up WeiboAuth with the app key, a redirect address and
 * a scope list. Both login overloads report the current token at once while it is valid; otherwise
 * they start a fresh WeiboSsoAuth, and the second overload passes a nick to authorize.
 * WeiboListener replaces the shared accessToken field with the parsed result and reports through
 * the notify methods. buildLoginJson and share both read that field, and share saves it to
 * AuthStore. The host activity must pass its results to onActivityResult.
 */
package oms.mmc.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.text.SimpleDateFormat;
import java.util.Date;

import oms.mmc.util.Logger;
import oms.mmc.social.AuthStore;
import oms.mmc.xiuxingzhe.util.WeiboSsoAuth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博登录
 */
public class WeiboLogin extends LoginPlatform {
    private WeiboAuth weiboAuth;
    /**
     * Until WeiboListener replaces it, this is the empty token made in the constructor.
     */
    private Oauth2AccessToken accessToken;
    private WeiboSsoAuth ssoAuth;

    public WeiboLogin(Activity activity) {
        super(activity);
        weiboAuth = new WeiboAuth(activity, "YOUR_WEIBO_APP_KEY", "http://m.fortune.example", "email,direct_messages_read,direct_messages_write," + "statuses_to_me_read,follow_app_official_microblog,invitation_write");
        accessToken = new Oauth2AccessToken();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("-------->onActivityResult");
        // ssoAuth is null until a login needs authorization, so results before that are only
        // logged.
        if (ssoAuth != null) {
            ssoAuth.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void login(Activity activity, LoginListener listener) {
        super.login(activity, listener);
        if (!accessToken.isSessionValid()) {
            // A new authoriser is created for each attempt, so onActivityResult routes results to
            // the latest one.
            ssoAuth = new WeiboSsoAuth(this.activity, weiboAuth);
            ssoAuth.authorize(new WeiboListener());
        } else {
            if (Logger.DEBUG) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
                String date = format.format(new Date(accessToken.getExpiresTime()));
                Logger.debug("access_token 仍在有效期内,无需再次登录: \n有效期：" + date);
            }

            // Nothing is sent to Weibo here; the JSON is built from the token already held.
            notifySuccess(buildLoginJson());
        }
    }

    @Override
    public void login(Activity activity, LoginListener listener, String nick) {
        // Same as the two-argument login except that the nick is passed on to authorize.
        super.login(activity, listener, nick);
        if (!accessToken.isSessionValid()) {
            ssoAuth = new WeiboSsoAuth(this.activity, weiboAuth);
            ssoAuth.authorize(new WeiboListener(), nick);
        } else {
            if (Logger.DEBUG) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
                String date = format.format(new Date(accessToken.getExpiresTime()));
                Logger.debug("access_token 仍在有效期内,无需再次登录: \n有效期：" + date);
            }

            notifySuccess(buildLoginJson());
        }
    }


    @Override
    public void share() {
        AuthStore.saveWeibo(activity, "YOUR_WEIBO_APP_KEY", accessToken);
    }

    public JSONObject buildLoginJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken.getToken());
            json.put("uid", accessToken.getUid());
            // expires_in is the absolute expiry in whole seconds: 9,000,500 ms becomes 9,000.
            json.put("expires_in", accessToken.getExpiresTime() / 1000);
            // appid carries the app key string, not a value read from the token.
            json.put("appid", "YOUR_WEIBO_APP_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    class WeiboListener implements WeiboAuthListener {

        @Override
        public void onCancel() {
            Logger.debug("cancel");
            notifyCancel();
        }

        /**
         * The held token is overwritten even when the new one is invalid, so after a failed result
         * the next login authorizes again.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            // notifySuccess runs only when the token is valid. Otherwise notifyError is called.
            if (accessToken.isSessionValid()) {
                // 显示 Token 信息
                if (Logger.DEBUG) {
                    String format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(accessToken.getExpiresTime()));
                    Logger.debug("认证成功: \r\nexpires_in: " + values.getString("expires_in") + "\r\n有效期：" + format);
                }
                notifySuccess(buildLoginJson());
            } else {
                notifyError();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            if (Logger.DEBUG) {
                // Logged only when Logger.DEBUG is set; the listener gets notifyError either way.
                Logger.log(e.getMessage(), e);
            }
            notifyError();
        }
    }

}
