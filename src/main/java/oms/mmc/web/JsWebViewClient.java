/*
 * Decides where a tapped link opens. Web-style schemes stay in the WebView, and every other scheme
 * is turned into an Intent and started outside it.
 */
package oms.mmc.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import oms.mmc.util.Logger;

/**
 * 网页的 WebViewClient：http(s)、file 和 javascript 链接留在 WebView 中，
 * 其他协议（tel:、weixin://、alipays://、intent: 等）交给系统中能处理的应用
 */
public class JsWebViewClient extends WebViewClient {
    protected Context context;

    public JsWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        // A null scheme, such as a relative link, and about: also stay in the WebView.
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("javascript") || scheme.equals("about")) {
            return false;
        }
        try {
            // intent: URLs are parsed into a full Intent, and all other schemes become ACTION_VIEW
            // on the URL.
            Intent intent = scheme.equals("intent") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (scheme.equals("intent")) {
                // Limits the parsed intent to browsable activities and drops any explicit
                // component or selector named in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }
            // The context may not be an Activity, so a new task is requested.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.log("JsWebViewClient", "没有应用能打开：" + url);
        }
        return true;
    }
}
