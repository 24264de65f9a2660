/*
 * Full-screen browser screen: onCreate hides the top bar, inflates the browser layout, configures
 * the WebView and loads a fixed home page. The WebView sits in a static field so the static
 * loadUrl can steer whichever instance most recently ran initViews, and onDestroy clears it only
 * if it still belongs to this activity. Link taps pass through shouldOverrideUrlLoading, which
 * sends special schemes and .apk files to other handlers and loads ordinary http links inside the
 * view.
 */
package oms.mmc.xiuxingzhe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;

public class BaseWebActivity extends BaseXXZMMCActivity {
	/**
	 * Shared by every instance; the last activity to run initViews replaces it.
	 */
	private static WebView webView;
	private ProgressBar progressBar;


	public static void loadUrl(Context context, String url) {
		// The call is ignored when no browser view is set or the url is empty.
		if (webView != null && !NetworkUtil.isEmpty((CharSequence) url)) {
			webView.loadUrl(url);
		}
	}

	public void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
		webView = (WebView) findViewById(R.id.layout_webview);
		webView.getSettings();
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		setting.setUseWideViewPort(true);
		// Overview mode is only turned on for API level 7 and above.
		if (Build.VERSION.SDK_INT >= 7) {
			new Object() {
				public void setOverviewMode(boolean b) {
					setting.setLoadWithOverviewMode(b);
				}
			}.setOverviewMode(true);
		}
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress * 100);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links with this prefix are handed to an app first; if that fails, control falls
				// through to loading the url in the view.
				if (url.startsWith("http://weixin.qq.com/r/")) {
					if (AppUtils.openInApp(BaseWebActivity.this, url, false)) {
						return true;
					}
				} else if (url.endsWith(".apk")) {
					if (AppUtils.downloadApk(BaseWebActivity.this, url)) {
						return true;
					}
				} else if (url.startsWith("wtai:")) { // 电话协议
					// Rewrites the wtai call prefix to tel: for the system handler; if starting
					// fails, the rewritten url falls through to loadUrl below.
					url = url.replace("wtai://wp/mc;", "tel:");
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					try {
						startActivity(intent);
						return true;
					} catch (Exception e) {
						Logger.error(e.getMessage(), e);
					}
				} else if (!url.startsWith("http")) { // 非 http 链接交给系统处理
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
						Logger.error(e.getMessage(), e);
					}
					return true;
				}
				// Loading the url in this view and returning true keeps navigation inside the
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
	}

	public void loadHomePage() {
		loadUrl(this, "http://m.portal.example/");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate, so it is already in place when the base class
		// runs its setup.
		setShowTopBar(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oms_mmc_webbrowser);
		initViews();
		loadHomePage();
	}

	@Override
	protected void onDestroy() {
		// The shared field is only cleared when it still points at this activity's view, so a
		// newer instance's WebView stays reachable.
		if (webView != null && webView.getContext() == this) {
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history; with no history left, the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
