/*
 * Hosts an in-app web page configured by buildParams and links it to native code: a JavaScript
 * bridge registered as xiuxingzheapp, a chrome client that reports finished loads to a
 * ResultListener, a view client that can hand URL decisions to a UrlOverrideListener, and a pay
 * callback that tells the page how a payment ended. The setters must run before initJsInterface
 * and initWebChromeClient, because the bridge and chrome client copy backHandler, finishOnBack and
 * callback when they are created. Native code reaches the page only through evaluateJs.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import oms.mmc.app.fragment.WebFragment;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.pay.PayResultListener;
import oms.mmc.web.WebIntentParams;
import oms.mmc.web.JsWebChromeClient.ActivityStarter;
import oms.mmc.xiuxingzhe.JavascriptInterface.SiYuanJsCallJavaImpl;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import callback.ResultListener;
import callback.UrlOverrideListener;
import oms.mmc.xiuxingzhe.config.AppConfig;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.util.OrderManager;
import oms.mmc.xiuxingzhe.util.WebShareHelper;

public class WebViewFragment extends WebFragment {

    private SiYuanJsCallJavaImpl jsBridge; // js接口
    private WebShareHelper backHandler;
    private UrlOverrideListener navigationListener; // url跳转监听器
    private String pageUrl;

    ResultListener callback; // 仅供chromeclient获取网页加载结果使用
    private boolean finishOnBack = false; // 返回时退出当前页面

    /**
     * Sets the listener, back handler and back-finish flag right after construction, before the
     * fragment is attached, so they are in place when the bridge and chrome client are built.
     */
    public static WebFragment newInstance(String url, ResultListener callback, WebShareHelper backHandler, boolean finishOnBack){
        WebViewFragment fragment = newInstanceWithUrl(url);
        fragment.setCallback(callback);
        fragment.setBackHandler(backHandler);
        fragment.setFinishOnBack(finishOnBack);
        return fragment;
    }

    public static WebViewFragment newInstanceWithUrl(String url) {
        // buildParams always returns a new object, so the arguments are set on every call.
        WebIntentParams params = buildParams(url);
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        if (params != null) {
            args.putParcelable("com_mmc_web_intent_params", params);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public static WebIntentParams buildParams(String url) {
        // Fixed page configuration: title bar, sharing, navigation keys and video are off, custom
        // back handling and user info are on; only the URL varies between calls.
        WebIntentParams params = new WebIntentParams();
        params.setUrl(url);
        params.setTitle("祈福求愿");
        params.setAppCode("xxz");
        params.setChannel("cn_xiuxingzhe");
        params.setShareEnabled(false);
        params.setProductId("200");
        params.setAppKey(AppConfig.APP_KEY);
        params.setTitleBarEnabled(false);
        params.setCustomBackEnabled(true);
        params.setUserInfoEnabled(true);
        params.setNavigationKeysEnabled(false);
        params.setVideoEnabled(false);
        return params;
    }

    private void injectHideControls() {
        // After a four-second delay, hides the right-hand group of the page player's control bar.
        String code = "setTimeout(function () {\n" +
                "\tdocument.querySelector('#video-box .jw-controls .jw-controlbar .jw-group.jw-controlbar-right-group').style.visibility = 'hidden';\n" +
                "}, 4000);";
        evaluateJs(code);
    }

    private void hideKeyboard() {
        // Uses the application context's input method service and the window token of this
        // fragment's root view; returns quietly if the service or the view is missing.
        AppContext context = AppContext.getInstance();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        View view = getView();
        if (view == null) return;
        View rootView = view.getRootView();
        IBinder windowToken = rootView.getWindowToken();
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    private void onPayFailed() {
        // Every field is null, so the pay callback learns only that payment failed.
        payCallback.onPayFailed(null, null, null, null);
    }

    private void onPaySucceeded(Intent intent) {
        // The order id comes from the pay parameters attached to the result intent.
        payCallback.onPaySuccess(((PayIntentParams) intent.getParcelableExtra("com_mmc_pay_intent_params")).orderId, null, null, null);
    }

    public void setOnBackRunnable(Runnable runnable) {
        // Asks the page to go back, using its own backwards function when it defines one and the
        // bridge's goBack otherwise, then gives the bridge a runnable for back presses. jsBridge
        // exists only after initJsInterface, so this must not be called earlier.
        String code = "if (typeof window.backwards === 'function') {window.backwards()} else {xiuxingzheapp.goBack()}";
        evaluateJs(code);
        jsBridge.setOnBackPressedRunnable(runnable);
    }

    public void setCallback(ResultListener callback){
        this.callback = callback;
    }

    public void setNavigationListener(UrlOverrideListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setBackHandler(WebShareHelper backHandler) {
        this.backHandler = backHandler;
    }

    public void setFinishOnBack(boolean finishOnBack) {
        this.finishOnBack = finishOnBack;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void evaluateJs(String code) {
        // KitKat and later run the script directly; older versions load it as a javascript: URL.
        // Results are discarded either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(code, null);
        } else {
            webView.loadUrl("javascript:" + code);
        }
    }

    @Override
    public boolean goBack() {
        return super.goBack();
    }

    @Override
    protected void loadUrl() {
        super.loadUrl();
    }

    @Override
    protected void initJsInterface() {
        super.initJsInterface();
        // The bridge is registered as xiuxingzheapp, the object name the scripts in
        // setOnBackRunnable and shareMuduData call.
        jsBridge = new SiYuanJsCallJavaImpl(getActivity(), backHandler, getWebView(), finishOnBack, this);
        jsHelper.addJsInterface(jsBridge, "xiuxingzheapp");
    }

    @Override
    protected void initWebChromeClient() {
        // Installs a chrome client that reports finished loads; it captures callback now, so a
        // later setCallback does not reach it.
        WebFragment.ActivityLauncher activityLauncher = new WebFragment.ActivityLauncher();
        ProgressChromeHandler chromeHandler = new ProgressChromeHandler(getActivity(), activityLauncher, callback);
        jsHelper.setChromeClient(chromeHandler);
    }

    @Override
    protected void initWebViewClient() {
        super.initWebViewClient();
        WebClientHandler clientHandler = new WebClientHandler(getActivity());
        jsHelper.setViewClient(clientHandler);
    }

    @Override
    protected void initWebHelper() {
        super.initWebHelper();
        // The back handler receives the web view only when one was supplied.
        if (backHandler != null) backHandler.setWebView(getWebView());
    }

    public WebView getWebView() {
        return webView;
    }

    public void scrollToTop() {
        getWebView().scrollTo(0, 0);
    }

    public void shareMuduData() {
        // Sends the page's actInfo object, serialized to JSON, to the bridge's setMuduShareData.
        String code = "xiuxingzheapp.setMuduShareData(JSON.stringify(window.actInfo));";
        evaluateJs(code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For request 1026 a non-OK result posts a finish_fudai_login event and stops. Otherwise a
        // page outside the expected address is reloaded; on that page the activity closes when
        // finishOnBack is set, else the web view steps back if it has history.
        if (requestCode == 1026) {
            if (resultCode != Activity.RESULT_OK) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("finish_fudai_login"));
                return;
            }

            String url = getWebView().getUrl();
            if (!url.contains("https://m.wishes.example/fubu")) {
                reload();
                return;
            }

            if (finishOnBack) {
                getActivity().finish();
            } else if (getWebView().canGoBack()){
                getWebView().goBack();
            }
        } else if (requestCode == 250) {
            super.onActivityResult(requestCode, resultCode, intent);
            if (resultCode == 1001) {
                onPaySucceeded(intent);
            } else {
                onPayFailed();
            }
        }
    }

    private class WebClientHandler extends WebFragment.WebViewHandler {

        public WebClientHandler(Context context) {
            super(context);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            // Only the key-up of Enter sent as an editor action closes the keyboard; other
            // unhandled keys are ignored.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP) {
                int flags = event.getFlags();
                if ((flags & KeyEvent.FLAG_EDITOR_ACTION) == KeyEvent.FLAG_EDITOR_ACTION) {
                    hideKeyboard();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A supplied listener alone decides whether the URL is overridden; without one the
            // base class decides.
            if (navigationListener != null) {
                return navigationListener.shouldOverrideUrl(view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    private class ProgressChromeHandler extends WebFragment.WebChromeHandler {

        private ResultListener callback;

        public ProgressChromeHandler(Activity activity, ActivityStarter starter, ResultListener callback) {
            super(activity, starter);
            this.callback = callback;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Fires once loading reaches 100 and a listener exists, passing the title and URL; a
            // null URL becomes an empty string so the host check below cannot fail.
            if (newProgress == 100 && callback != null){
                String url = view.getUrl();
                if (url == null) url = "";
                callback.onResult(view.getTitle(), url);
                // On pages from that live-video host, share data is pushed to the bridge and the
                // player controls are hidden after a delay.
                if (url.contains("mudu.tv")) {
                    shareMuduData();
                    injectHideControls();
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (callback != null){
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pay results drive the page: success calls its paySuccessful handler and removes the
        // saved order, while failure and cancellation both send the confirm page back.
        setPayCallback(new PayResultListener() {
            @Override
            public void onOrderError(final String order) {
                // Saving the order runs on the shared thread pool, off the thread that delivered
                // the callback.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        OrderManager.saveOrderFromJson(order);
                    }
                });
            }

            @Override
            public void onPaySuccess(String orderNo, String p, String field, MMCPayController.ServiceContent serviceContent) {
                String code = "window.qiuyuanShopcar.paySuccessful()";
                evaluateJs(code);
                OrderManager.deleteOrder(orderNo);
            }

            @Override
            public void onPayFailed(String orderNo, String p, String field, MMCPayController.ServiceContent serviceContent) {
                String code = "window.qiuyuanConfirmPay.goBack()";
                evaluateJs(code);
            }

            @Override
            public void onPayCancelled(String orderNo, String p, String field, MMCPayController.ServiceContent serviceContent) {
                String code = "window.qiuyuanConfirmPay.goBack()";
                evaluateJs(code);
            }
        });
    }
}
