/*
 * Fragment that shows a web page described by a WebIntentParams argument, with a progress bar, a
 * reload panel for load errors, a JavaScript bridge and optional in-page payment. onCreate reads
 * and checks the arguments and closes the host activity when they are missing or carry no URL. It
 * sets up the pay manager only when pay info is present. onViewCreated then builds the WebView in
 * code, configures it, attaches the view client, the chrome client and the bridge in that order,
 * and loads the URL. Activity results go to both the pay manager and the configurator, and the pay
 * callbacks only show toasts in debug builds.
 */
package oms.mmc.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import oms.mmc.R;
import oms.mmc.app.MMCApplication;
import oms.mmc.app.helper.WebFragmentCallback;
import oms.mmc.payment.PayCallback;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.pay.PayResultListener;
import oms.mmc.pay.util.PayLog;
import oms.mmc.util.AppUtils;
import oms.mmc.util.Logger;
import oms.mmc.web.JsWebChromeClient;
import oms.mmc.web.JsWebViewClient;
import oms.mmc.web.MMCJsCallJava;
import oms.mmc.web.WebActivity;
import oms.mmc.web.WebIntentParams;
import oms.mmc.web.WebJsBridge;
import oms.mmc.web.WebPayActivity;
import oms.mmc.web.WebViewConfigurator;

public class WebFragment extends BaseFragment implements WebFragmentCallback, PayCallback {
    public final static String TAG = "b";
    protected WebViewConfigurator jsHelper;
    protected WebView webView;
    protected ProgressBar progressBar;
    protected View reloadLayout;
    protected WebIntentParams intentParams;//意图对象
    /**
     * Set only when the params carry pay info and null otherwise, which onActivityResult checks
     * before use.
     */
    protected WebPayActivity payVersionManager;//支付辅助类
    /**
     * Must be set before the view is created, because initJsInterface hands the current value to
     * the bridge only once.
     */
    protected PayResultListener payCallback;//支付回调

    /**
     * With null params no arguments are set, so onCreate will finish the host activity.
     */
    public static WebFragment newInstance(WebIntentParams params) {
        WebFragment f = new WebFragment();
        Bundle b = new Bundle();
        if (params != null) {
            // This key must match the one read back in onCreate.
            b.putParcelable("com_mmc_web_intent_params", params);
            f.setArguments(b);
        }
        return f;
    }

    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.com_mmc_pay_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onFailure() {
        if (Logger.DEBUG) {
            Toast.makeText(getActivity(), "支付或者验证结果失败", Toast.LENGTH_SHORT).show();
        }
    }

    protected void initPayVersionManager(Bundle savedInstanceState) {
        if (intentParams != null && !TextUtils.isEmpty(intentParams.getPayInfo())) {
            // Fetched from the application by key and cast, so the application must return a
            // WebPayActivity for this key.
            payVersionManager = (WebPayActivity) MMCApplication.from(getActivity()).getVersionManager(getActivity(), "pay_version_manager_key_web");
            payVersionManager.init(savedInstanceState);
            // Registers this fragment as the manager's PayCallback, which is how onMessage,
            // onFailure and onEnd below are reached.
            payVersionManager.setCallback(this);
        }
    }

    /**
     * Built once and reused; later SSL errors only swap the handler that the buttons act on.
     */
    private AlertDialog sslDialog;
    // 当前等待用户选择的 SSL 错误处理器
    private SslErrorHandler sslHandler;

    protected void showSslWarningDialog(final SslErrorHandler handler) {
        // Stored before the dialog is built or reused, so both buttons always act on the handler
        // of the most recent error.
        sslHandler = handler;
        if (sslDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.oms_mmc_webView_ssl_warming_title));
            builder.setMessage(getString(R.string.oms_mmc_webView_ssl_warming));

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sslHandler.proceed();
                }
            };
            builder.setPositiveButton(getString(R.string.oms_mmc_webView_ssl_continue), listener);
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sslHandler.cancel();
                }
            };
            builder.setNegativeButton(getString(R.string.oms_mmc_webView_ssl_cancel), listener);
            // Not cancelable, so the user has to press continue or cancel and the pending handler
            // gets an answer.
            builder.setCancelable(false);

            sslDialog = builder.create();
        }
        // Skips showing when the dialog is already up, for example when several SSL errors arrive
        // during one page load.
        if (sslDialog != null && !sslDialog.isShowing()) {
            sslDialog.show();
        }
    }

    @Override
    public void onMessage(String s) {
        if (Logger.DEBUG) {
            Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
        }
    }

    public void setPayCallback(PayResultListener payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public void onEnd() {
        if (Logger.DEBUG) {
            Toast.makeText(getActivity(), "支付取消", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false when the WebView has no history, leaving the back action to the caller.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void reload() {
        webView.reload();
    }

    /**
     * Needs intentParams from onCreate, because the helper setup and loadUrl both read it.
     */
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        reloadLayout = findViewById(R.id.web_reload_layout);
        FrameLayout container = (FrameLayout) findViewById(R.id.web_container);
        webView = new WebView(getActivity());
        // Added at index 0, so it is drawn below any other children of the container.
        container.addView(webView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        reloadLayout.setVisibility(View.GONE);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        // The configurator must exist before the clients and the bridge register through it, and
        // the URL loads last so the page starts with them in place.
        initWebHelper();
        initWebViewClient();
        initWebChromeClient();
        initJsInterface();
        loadUrl();
    }

    /**
     * 加载链接
     */
    protected void loadUrl() {
        String url = intentParams.getUrl();
        final String channel = intentParams.getChannel();
        // For page?x=1 and channel 7 the result is page?x=1&channel=7, and plain page becomes
        // page?channel=7; any URL already containing the text channel anywhere is left as it is.
        if (!TextUtils.isEmpty(channel) && !url.contains("channel")) {
            url += url.contains("?") ? "&" : "?";
            url += "channel=" + channel;
        }
        if (Logger.DEBUG) {
            Logger.log(TAG, "WebView 加载的链接：" + url);
        }
        webView.loadUrl(url);
    }

    /**
     * 初始化 JS 与 Java交互对象
     */
    protected void initJsInterface() {
        // Defaults to MMCPayActivity, but a WebActivity host may supply its own pay activity
        // class.
        Class targetClass = MMCPayActivity.class;
        if (getActivity() instanceof WebActivity) {
            targetClass = ((WebActivity) getActivity()).getPayActivityClass();
        }
        WebJsBridge bridge = new WebJsBridge(getActivity(), targetClass, webView, intentParams);
        // The bridge keeps the listener this field holds at this moment, so a later setPayCallback
        // does not reach it.
        bridge.setPayListener(payCallback);
        MMCJsCallJava callJava = new MMCJsCallJava(bridge);
        jsHelper.addJsInterface(callJava, "lingjiWebApp");
    }

    /**
     * 初始化WebChromeClient
     */
    protected void initWebChromeClient() {
        // The launcher starts activities through the host activity, so their results arrive at the
        // activity's onActivityResult.
        JsWebChromeClient.ActivityStarter starter = new ActivityLauncher();
        JsWebChromeClient client = new WebChromeHandler(getActivity(), starter);
        jsHelper.setChromeClient(client);
    }

    /**
     * 初始化WebViewClient
     */
    protected void initWebViewClient() {
        JsWebViewClient client = new WebViewHandler(getActivity());
        jsHelper.setViewClient(client);
    }

    /**
     * 初始化 jsWebViewHelper
     */
    protected void initWebHelper() {
        // Must run before initWebViewClient, initWebChromeClient and initJsInterface, which all
        // register through jsHelper.
        jsHelper = new WebViewConfigurator(webView);
        jsHelper.applySettings();
        String pkg_android = intentParams.getAndroidPackage();
        // The Android package goes into the user agent suffix only when the page comes with pay
        // info.
        if (TextUtils.isEmpty(intentParams.getPayInfo())) {
            pkg_android = null;
        }
        String suffix = AppUtils.buildUserAgent(getActivity(), intentParams.getAppTag(), intentParams.isShowSslWarning(), pkg_android);
        jsHelper.appendUserAgent(suffix);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both receivers get every result, and either of them may be absent.
        if (payVersionManager != null) {
            payVersionManager.handleActivityResult(requestCode, resultCode, data);
        }
        if (jsHelper != null) {
            jsHelper.forwardActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Missing arguments or params, or an empty URL, close the host activity; the early returns
        // also skip the pay setup.
        if (b == null) {
            PayLog.log(TAG, "getArguments 参数不能为空");
            getActivity().finish();
        } else {
            intentParams = b.getParcelable("com_mmc_web_intent_params");
            if (intentParams == null) {
                PayLog.log(TAG, "WebIntentParams 必须不能为空");
                getActivity().finish();
                return;
            }
            if (TextUtils.isEmpty(intentParams.getUrl())) {
                PayLog.log(TAG, "Url不能为空");
                getActivity().finish();
                return;
            }
            initPayVersionManager(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout holds no WebView; initViews creates one in code and adds it to the
        // container.
        View v = inflater.inflate(R.layout.oms_mmc_webbrowser_no_webview, null);
        return v;
    }

    @Override
    public void onDestroy() {
        // The WebView is hidden and emptied before the superclass teardown and destroyed after it.
        // Any error from destroy is swallowed so teardown still finishes, and the field is
        // cleared.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
        }
        super.onDestroy();
        if (webView != null) {
            try {
                webView.destroy();
            } catch (Throwable tr) {
            }
            if (webView != null) {
                webView = null;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * WebViewClient 回调
     */
    public class WebViewHandler extends JsWebViewClient {
        /**
         * Set by onReceivedError and cleared at each page start, so onPageFinished knows whether
         * to show the page or the reload panel.
         */
        private boolean pageError = false;

        public WebViewHandler(Context context) {
            super(context);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            if (pageError) {
                webView.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                // Runs the page's MMCReady function, but only after a load without errors.
                webView.loadUrl("javascript:MMCReady()");
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageError = false;
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            pageError = true;
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // With warnings on, the user decides through the dialog; with them off, the load is
            // cancelled.
            if (intentParams.isShowSslWarning()) {
                showSslWarningDialog(handler);
            } else {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only URLs the superclass handles are intercepted, and every other URL loads in this
            // WebView.
            if (super.shouldOverrideUrlLoading(view, url)) { //父类已经处理过该 url
                return true;
            }
            return false;
        }
    }

    /**
     * WebChromeClient 回调
     */
    public class WebChromeHandler extends JsWebChromeClient {
        public WebChromeHandler(Activity context, ActivityStarter starter) {
            super(context, starter);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Debug builds also show the URL and message in a dialog, while the superclass handles
            // the alert in every build.
            if (Logger.DEBUG) {
                String str = "地址 : " + url + "\n消息 : " + message;
                showDialog("WebView Alert消息", str);
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // At 100 the bar hides; any lower value shows the bar at that value, for example 40.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
        }
    }

    public class ActivityLauncher implements JsWebChromeClient.ActivityStarter {
        @Override
        public void startActivity(Intent i, int requestCode) {
            getActivity().startActivityForResult(i, requestCode);
        }
    }
}
