package oms.mmc.xiuxingzhe.util;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Single sign-on through the installed Weibo app: starts its SSO screen for a result and hands the
 * returned token bundle to the listener. Without the Weibo app the sign-in is reported as
 * cancelled.
 */
public class WeiboSsoAuth {

    private static final int REQUEST_CODE_SSO_AUTH = 32973;
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String WEIBO_SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

    private final Activity activity;
    private WeiboAuthListener listener;

    /**
     * weiboAuth holds the app key and redirect address; the installed Weibo app reads its own.
     */
    public WeiboSsoAuth(Activity activity, WeiboAuth weiboAuth) {
        this.activity = activity;
    }

    public void authorize(WeiboAuthListener listener) {
        authorize(listener, null);
    }

    /**
     * packageName is the calling app's package, passed on to the Weibo app.
     */
    public void authorize(WeiboAuthListener listener, String packageName) {
        this.listener = listener;
        Intent intent = new Intent();
        intent.setClassName(WEIBO_PACKAGE, WEIBO_SSO_ACTIVITY);
        if (packageName != null) {
            intent.putExtra("packagename", packageName);
        }
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onCancel();
            return;
        }
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    /**
     * Forwarded from the host's onActivityResult; results of other requests are ignored.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                && data.getStringExtra("error") == null) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }
}
