/*
 * Shows a detail page for one app: a WebView loads the intent's data URL, and a header shows the
 * app's name, message and icon along with an install button. onCreate reads the "appinfo"
 * parcelable extra and wraps it in an AppItem. It registers the item with a new AppManager,
 * updating states before adding it. initViews then binds the header through onDataChanged, fetches
 * the icon on a plain thread and configures the WebView. AppManager later calls onDataChanged to
 * re-render the header, and the button maps the item's state to start, cancel or open exactly as
 * the list screen does.
 */
package oms.mmc.fortunetelling.cn.treasury;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.cn.treasury.baoku.ApkInstaller;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppInfo;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppItem;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppManager;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class BaoKuBrowserActivity extends BaseMMCActivity implements View.OnClickListener, AppManager.AppDataListener {

	private WebView webView;
	private ProgressBar progressbar;
	private ImageView iconImage;
	private TextView titleText;
	private TextView messageText;
	private Button installButton;
	private TextView waitText;
	private View progressLayout;
	private ProgressBar progressBar;
	private TextView progressText;

	/**
	 * The only item this screen manages; it is created in onCreate before any view reads it.
	 */
	private AppItem item;
	private AppManager appManager;

	/**
	 * Shows the default icon at once, then downloads on a new thread. The bitmap is posted to the
	 * UI thread only if it decodes and the activity is not finishing. A malformed URL or an
	 * IOException leaves the default icon in place.
	 */
	private void loadIcon(final String url) {
		iconImage.setImageResource(R.drawable.china_baoku_default_icon);

		new Thread(new Runnable() {
			@Override
			public void run() {
				URL u;
				try {
					u = new URL(url);
				} catch (MalformedURLException e) {
					return;
				}

				InputStream in = null;
				try {
					URLConnection conn = u.openConnection();
					in = conn.getInputStream();
					BufferedInputStream bits = new BufferedInputStream(in);
					final Bitmap bitmap = BitmapFactory.decodeStream(bits);

					if (null == bitmap) {
						return;
					}

					if (isFinishing()) {
						return;
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							iconImage.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
				} finally {
					if (null != in) {
						try {
							in.close();
						} catch (IOException e1) {
						}
					}
				}
			}
		}).start();
	}

	/**
	 * State 0 starts a download, states 1 and 2 cancel it, state 3 opens the installed package,
	 * and any other state is ignored.
	 */
	private void handleAction(AppItem item) {
		if (null == item) {
			return;
		}

		switch (item.getState()) {
		case 0:
			appManager.startDownload(item);
			break;
		case 3:
			ApkInstaller.openApp(this, item.getAppInfo().getPackageName());
			break;
		case 1:
		case 2:
			appManager.cancelDownload(item);
			break;
		default:
			break;
		}
	}

	private void initViews() {
		progressbar = (ProgressBar) findViewById(R.id.web_progressbar);
		webView = (WebView) findViewById(R.id.layout_webview);
		iconImage = (ImageView) findViewById(R.id.baoku_item_icon_img);
		titleText = (TextView) findViewById(R.id.baoku_item_title_text);
		messageText = (TextView) findViewById(R.id.baoku_item_message_text);
		installButton = (Button) findViewById(R.id.baoku_item_install_btn);

		waitText = (TextView) findViewById(R.id.baoku_item_download_wait_text);
		progressLayout = findViewById(R.id.baoku_item_progress_layout);
		progressBar = (ProgressBar) findViewById(R.id.baoku_item_download_progressbar);
		progressText = (TextView) findViewById(R.id.baoku_item_download_progress_text);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Returning true consumes long presses, so the WebView's default long-press handling never
		// runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		installButton.setOnClickListener(this);


		// item is non-null here because onCreate finishes early when the extra is missing.
		AppInfo app = item.getAppInfo();

		// The same method that AppManager calls back is reused for the first binding of the
		// header.
		onDataChanged();

		loadIcon(app.getIconUrl());

		initWebView();
	}

	private void initWebView() {

		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Overview mode is enabled only on API level 7 and above, and the call is routed through a
		// local anonymous object.
		if (Build.VERSION.SDK_INT >= 7) {
			new Object() {
				public void applyOverview(boolean value) {
					settings.setLoadWithOverviewMode(value);
				}
			}.applyOverview(true);
		}

		settings.setCacheMode(1);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Window progress runs from 0 to 10000, so the WebView's 0 to 100 is scaled by
				// 100; for example, 50 becomes 5000.
				BaoKuBrowserActivity.this.setProgress(newProgress * 100);
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
					return;
				}

				progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// JavaScript alert, confirm and prompt dialogs are answered as confirmed without
				// ever being displayed.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				result.confirm();
				return true;
			}

		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded in this same WebView instead of being handed to
				// another app.
				view.loadUrl(url);
				return true;
			}
		});

		Intent intent = getIntent();
		// The intent must carry data, since getData() is dereferenced before the emptiness check.
		String url = intent.getData().toString();

		Logger.debug("WebBrowserActivity", "url = " + url);

		if (NetworkUtil.isEmpty(url)) {
			return;
		}
		webView.loadUrl(url);
	}

	@Override
	protected void setupTopTitle(TextView view) {
		CharSequence title = view.getText().toString();

		if (NetworkUtil.isEmpty(title)) {
			return;
		}

		AppInfo app = item.getAppInfo();
		title = app.getName();
		view.setText(title);
	}

	@Override
	public void onDataChanged() {
		AppItem item = this.item;
		if (null == item) {
			return;
		}

		AppInfo app = item.getAppInfo();
		if (null == app) {
			return;
		}

		titleText.setText(app.getName());

		String message = null;

		if (!NetworkUtil.isEmpty(app.getDetail())) {
			message = getString(R.string.china_baoku_message_format, app.getDetail());
		} else {
			message = app.getDescription();
		}

		messageText.setVisibility(View.GONE);
		waitText.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		installButton.setEnabled(true);

		messageText.setText(message);

		if (item.hasUpdate()) {
			installButton.setText(R.string.china_baoku_state_update);
		}


		switch (item.getState()) {
		case 0:
			installButton.setText(R.string.china_baoku_state_uninstall);
			messageText.setVisibility(View.VISIBLE);
			break;
		case 2:
			installButton.setText(R.string.china_baoku_state_installing);

			waitText.setVisibility(View.VISIBLE);
			break;
		case 1:
			installButton.setText(R.string.china_baoku_state_installing);
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setProgress(item.getProgress());
			progressText.setText(String.format("%3d%%", item.getProgress()));
			break;
		case 3:
			installButton.setText(R.string.china_baoku_state_installed);

			messageText.setVisibility(View.VISIBLE);
			break;
		case 4:
			installButton.setText(R.string.china_baoku_state_uninstall);
			installButton.setEnabled(false);

			messageText.setVisibility(View.VISIBLE);
			messageText.setText(R.string.china_baoku_message_info_stopping);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.baoku_item_install_btn) {
			handleAction(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		AppInfo app = intent.getParcelableExtra("appinfo");

		if (null == app) {
			Logger.error("WebBrowserActivity", "app info is null!");
			finish();
			return;
		}

		item = new AppItem(app);
		appManager = new AppManager(this, this);

		List<AppItem> items = new ArrayList<AppItem>();
		items.add(item);
		appManager.updateStates(items);
		appManager.addItems(items);
		setTopTitleEnabled(false);

		setContentView(R.layout.china_baoku_activity_webbrowser);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		appManager.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		appManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		appManager.resume();
	}
}
