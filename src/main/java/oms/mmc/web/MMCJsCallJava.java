package oms.mmc.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 暴露给网页的 JS 对象：把网页的调用转到 WebBridgeApi，并在主线程上执行
 * （WebView 在自己的线程上调用这些方法）
 */
public class MMCJsCallJava {
    private final WebBridgeApi api;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MMCJsCallJava(WebBridgeApi api) {
        this.api = api;
    }

    private void post(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /** 在主线程上求值，调用线程等待结果 */
    private String call(Callable<String> c) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return c.call();
            }
            FutureTask<String> task = new FutureTask<String>(c);
            handler.post(task);
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @JavascriptInterface
    public void MMCOpenWindow(String url) {
        post(() -> api.MMCOpenWindow(url));
    }

    @JavascriptInterface
    public void MMCOpenWindow(String url, String paramMap) {
        post(() -> api.MMCOpenWindow(url, paramMap));
    }

    @JavascriptInterface
    public void MMCCloseWindow() {
        post(() -> api.MMCCloseWindow());
    }

    @JavascriptInterface
    public void MMCCloseWindow(String paramMap) {
        post(() -> api.MMCCloseWindow(paramMap));
    }

    @JavascriptInterface
    public String MMCOnlineGetUserInfo(String paramMap) {
        return call(() -> api.MMCOnlineGetUserInfo(paramMap));
    }

    @JavascriptInterface
    public String MMCOnlineGetUserInfo(String paramMap, String channelId) {
        return call(() -> api.MMCOnlineGetUserInfo(paramMap, channelId));
    }

    @JavascriptInterface
    public void MMCOnlineUserInfo(String paramMap) {
        post(() -> api.MMCOnlineUserInfo(paramMap));
    }

    @JavascriptInterface
    public String verify(String orderJson) {
        return call(() -> api.verify(orderJson));
    }

    @JavascriptInterface
    public void MMCOnlinePay(String paramMap) {
        post(() -> api.MMCOnlinePay(paramMap));
    }

    @JavascriptInterface
    public void MMCOnlinePay(String paramMap, String paySign) {
        post(() -> api.MMCOnlinePay(paramMap, paySign));
    }

    @JavascriptInterface
    public String getUserInfo() {
        return call(() -> api.getUserInfo());
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        return call(() -> api.getDeviceInfo());
    }

    @JavascriptInterface
    public String getAppInfo() {
        return call(() -> api.getAppInfo());
    }

    @JavascriptInterface
    public void MMCGoto(String vipName) {
        post(() -> api.MMCGoto(vipName));
    }

    @JavascriptInterface
    public void MMCGoto(String vipName, String paramMap) {
        post(() -> api.MMCGoto(vipName, paramMap));
    }

    @JavascriptInterface
    public void MMCLocalNotification(String paramMap) {
        post(() -> api.MMCLocalNotification(paramMap));
    }

    @JavascriptInterface
    public void MMCLocalNotification(String paramMap, String style) {
        post(() -> api.MMCLocalNotification(paramMap, style));
    }

    @JavascriptInterface
    public void MMCLogin() {
        post(() -> api.MMCLogin());
    }

    @JavascriptInterface
    public void MMCLogin(String paramMap) {
        post(() -> api.MMCLogin(paramMap));
    }

    @JavascriptInterface
    public void MMCRegist() {
        post(() -> api.MMCRegist());
    }

    @JavascriptInterface
    public void MMCRegist(String paramMap) {
        post(() -> api.MMCRegist(paramMap));
    }

    @JavascriptInterface
    public void MMCComment() {
        post(() -> api.MMCComment());
    }

    @JavascriptInterface
    public void MMCShare(String shareInfo) {
        post(() -> api.MMCShare(shareInfo));
    }

    @JavascriptInterface
    public void MMCShare(String shareInfo, String shareStyle) {
        post(() -> api.MMCShare(shareInfo, shareStyle));
    }

    @JavascriptInterface
    public void MMCDailySign(String signInfo) {
        post(() -> api.MMCDailySign(signInfo));
    }
}
