/*
 * Exposes native actions to JavaScript in a WebView. The page can read the logged-in user as JSON,
 * start login, step back through history, share, post EventBus messages and save a changed phone
 * number. Calls arrive on the WebView's JavaScript thread, so methods that touch the WebView or
 * activity post their work to the UI thread with webView.post or runOnUiThread. Share fields from
 * the page go into one lazily created QiuYuanShareData that is handed to WebShareHelper once;
 * after that only its fields change. goBack's fallback after history runs out must first be
 * supplied through setOnBackPressedRunnable.
 */
package oms.mmc.xiuxingzhe.JavascriptInterface;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import oms.mmc.login.config.LoginConfig;
import oms.mmc.util.DeviceUtil;
import oms.mmc.xiuxingzhe.QianDaoActivity;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import oms.mmc.xiuxingzhe.bean.QiuYuanShareData;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.fragment.WebViewFragment;
import oms.mmc.xiuxingzhe.pay.PayBaseActivity;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.util.WebShareHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SiYuanJsCallJavaImpl {
    private Activity activity;
    private WebView webView;
    private WebShareHelper qiuYuanShareUtil;
    private QiuYuanShareData qiuYuanShareData;
    private boolean isFinishWhenLogin = false;
    /**
     * Passed when login starts so the fragment's result callback can match this request (0x0402 is
     * 1026).
     */
    public final static int LOGIN_REQUEST_CODE = 0x0402;
    /**
     * Runs when goBack finds no WebView history; while null, goBack does nothing in that case.
     */
    private Runnable onBackPressedRunnable;
    private WebViewFragment qiYuanWebBrowserFragment;

    public SiYuanJsCallJavaImpl(Activity activity, WebShareHelper qiuYuanShareUtil, WebView webView, boolean isFinishWhenLogin,WebViewFragment qiYuanWebBrowserFragment) {
        this.activity = activity;
        this.qiuYuanShareUtil = qiuYuanShareUtil;
        this.webView = webView;
        this.isFinishWhenLogin = isFinishWhenLogin;
        this.qiYuanWebBrowserFragment = qiYuanWebBrowserFragment;
    }

    /**
     * Private overload that forwards to ShareUtil; it lacks the annotation, so the page cannot
     * call it, unlike the four-string share below.
     */
    private void share(Activity activity, Bitmap bitmap, String title, String description, String url) {
        ShareUtil.share(activity, bitmap, title, description, url);

    }

    /**
     * 修改手机号
     */
    @JavascriptInterface
    public void changePhoneCompleted(String phoneNumber) {
        UserManager userManager = UserManager.getInstance();
        UserInfo userInfo = userManager.getUserInfo();
        // Precondition: a UserInfo is loaded, since the result is used without a null check.
        userInfo.setPhoneNumber(phoneNumber);
        userManager.saveUserInfo(userInfo);
        // Closes the hosting activity only after the new number is saved.
        activity.finish();
    }

    /**
     * 获取用户信息
     */
    @JavascriptInterface
    public String getUserInfo() {

        JSONObject jsonObject = new JSONObject();
        AppContext mApplication = (AppContext) activity.getApplication();
        // Both the logged-out case and the missing-user case return "{}", so the page sees an
        // empty object.
        if (!mApplication.getUserSession().isLoggedIn()) {
            return jsonObject.toString();
        } else {
            UserInfo userInfo = mApplication.getCurrentUser();
            if (userInfo == null) return jsonObject.toString();
            try {
                jsonObject.put("userid", userInfo.getUserId());
                jsonObject.put("appid", PayBaseActivity.APP_ID);
                jsonObject.put("username", userInfo.getPhoneNumber());
                jsonObject.put("nickname", userInfo.getNickName());
                // Inverts the stored code: 1 becomes 0, and any other value, for example 2,
                // becomes 1.
                jsonObject.put("sex", userInfo.getSex() == 1 ? 0 : 1);
                // Precondition: the user has an avatar object.
                jsonObject.put("image", userInfo.getAvatar().getThumbUrl());
                jsonObject.put("device_name", android.os.Build.MODEL);
                jsonObject.put("device_sn", DeviceUtil.getDeviceId(activity));
                jsonObject.put("app_version", AppContext.getInstance().getVersionName());
                jsonObject.put("channel", LoginConfig.prefsName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }


    @JavascriptInterface
    public void goBack() {
        // With no WebView the call is ignored.
        if (webView != null) {
            // canGoBack and goBack must run on the UI thread, not on the JavaScript thread this
            // call comes from.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        if (onBackPressedRunnable != null) {
                            onBackPressedRunnable.run();
                        }
                    }
                }
            });
        }
    }


    @JavascriptInterface
    public void gotoFudai() {
        // Loads the fixed page on the UI thread, replacing the current one.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("https://m.fortune-app.example/fubu");
            }
        });
    }

    @JavascriptInterface
    public void hasReceiveGift() {
        // Every EventBus subscriber for MessageEvent receives this; the fixed text is its only
        // payload.
        EventBus.getDefault().post(new MessageEvent("CLOSE_GIFT_PROMPT"));
    }

    @JavascriptInterface
    public boolean isInstallMapApp() {
        PackageManager packageManager = AppContext.getInstance().getPackageManager();
        Uri uri = Uri.parse("geo:1,1");//只是为了构造intent，实际这地址没有用的.

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app handles a geo: view intent, so true
        // means at least one app can show a map location.
        return intent.resolveActivity(packageManager) != null;
    }

    @JavascriptInterface
    public void login() {
        // Starting login from the fragment makes the result come back to that fragment with
        // LOGIN_REQUEST_CODE.
        UserManager.startLoginForResultFromFragment(qiYuanWebBrowserFragment, LOGIN_REQUEST_CODE);
        webView.post(new Runnable() {
            @Override
            public void run() {
                // getUrl is read on the UI thread; only when the current page is the fubu page is
                // an extra EventBus message posted.
                if (webView.getUrl().contains("https://m.fortune-app.example/fubu")) {
                    EventBus.getDefault().post(new MessageEvent("start_fudai_login"));
                }
            }
        });
    }

    @JavascriptInterface
    public void pay(String string) {
    }


    @JavascriptInterface
    public void setPaySuccessUrl(String paySuccessUrl) {

    }

    @JavascriptInterface
    public void setPayFailUrl(String payFailUrl) {

    }


    @JavascriptInterface
    public void share(String shareIconUrl, String description, String title, String shareUrl) {
        // Without a helper the call is dropped. Note the order: the page passes description before
        // title, but the helper takes title first.
        if (qiuYuanShareUtil == null) return;
        qiuYuanShareUtil.shareWithImage(shareIconUrl, title, description, shareUrl);
    }


    @JavascriptInterface
    public void setShareData(String iconUrl, String title, final String description, final String url) {
        if (qiuYuanShareUtil == null) return;
        // Created and registered with the helper on the first call only; later calls just
        // overwrite its fields.
        if (qiuYuanShareData == null) {
            qiuYuanShareData = new QiuYuanShareData();
            qiuYuanShareUtil.setShareData(qiuYuanShareData);
        }
        // Runs on the UI thread so getUrl can be read; the page's current URL is stored next to
        // the share URL the page supplied.
        webView.post(new Runnable() {
            @Override
            public void run() {
                qiuYuanShareData.setCurrentWebUrl(webView.getUrl());
                qiuYuanShareData.setIconUrl(iconUrl);
                qiuYuanShareData.setTitle(title);
                qiuYuanShareData.setDescription(description);
                qiuYuanShareData.setUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void qiandaoShare(final String iconUrl, final String description, final String url) {

        // Only a QianDaoActivity host handles this; with any other host the call is ignored.
        if (!(activity instanceof QianDaoActivity)) return;

        // Hands the three values to the activity on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((QianDaoActivity) activity).fetchQrCode(iconUrl, description, url);
            }
        });

    }

    @JavascriptInterface
    public void setMuduShareData(String data) {
        // Null or malformed JSON is dropped without changing share data.
        if (data == null) return;
        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Missing keys become empty strings through optString. For example,
        // {"cover_img":"a.png","name_mod":"T"} gives icon a.png, title T and an empty description,
        // with the current page URL as the share URL. setShareData then posts again, so the fields
        // are written one UI turn later.
        webView.post(new Runnable() {
            @Override
            public void run() {
                setShareData(
                        jsonObject.optString("cover_img"),
                        jsonObject.optString("name_mod"),
                        jsonObject.optString("desc_mod"),
                        webView.getUrl()
                );
            }
        });
    }

    @JavascriptInterface
    public void readFeedBack() {
        // Broadcasts a fixed MessageEvent to all EventBus subscribers.
        EventBus.getDefault().post(new MessageEvent("CLOSE_feedback_Prompt_"));
    }

    public void setOnBackPressedRunnable(Runnable onBackPressedRunnable) {
        this.onBackPressedRunnable = onBackPressedRunnable;
    }

    @JavascriptInterface
    public void setBackPageUrl(String url) {
        // Precondition: the constructor received a non-null fragment.
        qiYuanWebBrowserFragment.setPageUrl(url);
    }
}
