// Stand-in for the maker's app library (oms.mmc.app): the Application base holding the pay
// components (PayVersionManager) and the WeChat pay callback of the current pay screen.
package oms.mmc.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import oms.mmc.pay.wxpay.WxPayCallback;
import oms.mmc.payment.PayComponent;
import oms.mmc.payment.PayVersionManager;
import oms.mmc.web.WebPayActivity;

public class MMCApplication extends Application {
    private final PayVersionManager payVersionManager = new PayVersionManager();
    private WxPayCallback wxPayCallback;

    public static MMCApplication from(Context context) {
        return (MMCApplication) context.getApplicationContext();
    }

    public static void setWxPayCallback(Activity activity, WxPayCallback callback) {
        from(activity).wxPayCallback = callback;
    }

    public static WxPayCallback getWxPayCallback(Context context) {
        return from(context).wxPayCallback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // WebFragment asks for the web pay component under this key.
        payVersionManager.register("pay_version_manager_key_web", WebPayActivity.class);
        // MeritActivity asks for the merit pay component (getPayActivity).
        payVersionManager.registerActivity(oms.mmc.xiuxingzhe.pay.PayBaseActivity.class);
    }

    public PayVersionManager getPayVersionManager() {
        return payVersionManager;
    }

    public PayComponent getVersionManager(Context context, String key) {
        return payVersionManager.createComponent(context, key);
    }
}
