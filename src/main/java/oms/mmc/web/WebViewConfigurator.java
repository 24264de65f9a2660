/*
 * Holds one WebView and its WebSettings. applySettings turns on JavaScript, DOM storage, the
 * database, the app cache and file access, and allows gesture zoom with no on-screen zoom
 * controls. The other methods register a JS interface object, extend the user agent and install
 * clients. The chrome client is kept in a field so forwardActivityResult can pass activity results
 * to it; nothing is forwarded until setChromeClient receives a non-null client.
 */
package oms.mmc.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import oms.mmc.util.Logger;

/** 网页设置 */
public class WebViewConfigurator {
  protected WebView webView;
  protected WebSettings webSettings;
  protected static final String TAG = "h";
  protected Context context;
  protected JsWebChromeClient chromeClient;
  protected JsWebViewClient viewClient;

  public WebViewConfigurator(WebView webView) {
    this.webView = webView;
    context = webView.getContext();
    webSettings = webView.getSettings();
  }

  public void applySettings() {
    webSettings.setSaveFormData(false);
    webSettings.setAllowFileAccess(true);
    webSettings.setDatabaseEnabled(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setAppCacheEnabled(true);
    webSettings.setDomStorageEnabled(true);
    // setDisplayZoomControls exists from API level 11 onward, hence the version guard.
    if (Build.VERSION.SDK_INT >= 11) {
      webSettings.setDisplayZoomControls(false); // 不使用缩放控件
    }
    webSettings.setLoadWithOverviewMode(true); // 全屏
    webSettings.setPluginState(WebSettings.PluginState.ON);
    webSettings.setDefaultTextEncodingName("UTF-8"); // 文件编码
    webSettings.setLoadsImagesAutomatically(true); // 自动加载图片
    webSettings.setSupportZoom(true);
    webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR); // 默认远
    webSettings.setBuiltInZoomControls(true); // 使用手势
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

    // setMixedContentMode exists from Lollipop onward; compatibility mode lets some insecure
    // content load on secure pages.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
  }

  public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
    if (chromeClient != null) {
      chromeClient.onActivityResult(requestCode, resultCode, data);
    }
  }

  public void addJsInterface(Object api, final String alias) {
    webView.addJavascriptInterface(api, alias);
  }

  /**
   * 在已有的UA基础之上添加额外的UA信息
   */
  public void appendUserAgent(String mua) {
    String ua = webSettings.getUserAgentString();
    // Appends with a single space, so calling this twice adds the suffix twice.
    ua += " " + mua;
    webSettings.setUserAgentString(ua);
    if (Logger.DEBUG) {
      Logger.log(TAG, "UA------------------>" + webSettings.getUserAgentString());
    }
  }

  public void setChromeClient(JsWebChromeClient chromeClient) {
    // A null client is ignored, and the previous client stays installed.
    if (chromeClient != null) {
      this.chromeClient = chromeClient;
      this.webView.setWebChromeClient(chromeClient);
    }
  }

  public void setViewClient(JsWebViewClient viewClient) {
    if (viewClient != null) {
      this.viewClient = viewClient;
      this.webView.setWebViewClient(viewClient);
    }
  }
}
