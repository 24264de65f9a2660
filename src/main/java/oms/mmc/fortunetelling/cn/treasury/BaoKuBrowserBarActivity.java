/*
 * Shows a web page for one app next to a panel with that app's icon, name, message and an install
 * button. The app comes from the "appinfo" extra and the page address from the intent data. An
 * AppManager tracks the single AppItem and calls back onDataChanged, which redraws the panel from
 * the item's state. The button acts on that same state. Lifecycle calls are passed on to the
 * manager, and the back key walks the WebView history before closing.
 */
package oms.mmc.fortunetelling.cn.treasury;

import android.annotation.TargetApi;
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
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.BaseMMCActionBarActivity;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppInfo;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppItem;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppManager;
import oms.mmc.fortunetelling.cn.treasury.baoku.ApkInstaller;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;

/**
 * 内置WebviewActivity;
 */
@TargetApi(7)
public class BaoKuBrowserBarActivity extends BaseMMCActionBarActivity implements View.OnClickListener, AppManager.AppDataListener{

	/**
	 * Created in initViews, so it stays null if onCreate finishes early because the app info is
	 * missing.
	 */
	private WebView webView;
	private ProgressBar progressBar;
	
	/**
	 * The only item shown; both the panel and the button act on it.
	 */
	private AppItem item;
	/**
	 * Gets this activity as its listener, so state changes come back through onDataChanged.
	 */
	private AppManager manager;
	
	private ImageView iconView;
	private TextView titleView;
	private TextView messageView;
	private Button installButton;
	private TextView waitView;
	private View progressLayout;
	private ProgressBar downloadBar;
	private TextView progressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTranslucentSystemUiVisibility(false);
		setImmerseLayout(false);
		super.onCreate(savedInstanceState);
		
		AppInfo info = (AppInfo) this.getIntent().getParcelableExtra("appinfo");
		// Without app info there is nothing to show, so the activity closes before any layout is
		// set.
		if (info == null) {
			Logger.e("WebBrowserActivity", "app info is null!");
			finish();
			return;
		}
		
		item = new AppItem(info);
		manager = new AppManager(this, this);
		List<AppItem> items = new ArrayList<AppItem>();
		items.add(item);
		// The item is added and its state refreshed before the views exist, so initViews can draw
		// the current state at once.
		manager.addItems(items);
		manager.updateStates(items);
		
		setTranslucentSystemUiVisibility(false);
		setContentView(R.layout.china_baoku_activity_webbrowser);
		initViews();
		
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			
		}
	}
	
	private void loadIcon(final String iconUrl) {
		// The default icon shows until the background fetch finishes, and stays if the fetch
		// fails.
		iconView.setImageResource(R.drawable.china_baoku_default_icon);
		// The network read runs off the UI thread; only setImageBitmap is posted back to it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					URL url = new URL(iconUrl);
					
					InputStream stream = null;
					
					try {
						URLConnection conn = url.openConnection();
						stream = conn.getInputStream();
					
						final Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(stream));
						// A null bitmap means the bytes could not be decoded, so the default icon
						// stays.
						if (bitmap == null) {
							return;
						}
						
						// Skips posting to a closing activity whose views are going away.
						if (isFinishing()) {
							return;
						}
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								iconView.setImageBitmap(bitmap);
							}
						});
					} finally {
						// The stream is closed whether decoding succeeds or fails; the outer catch
						// swallows IOException, including a bad URL or a failed close.
						if (stream != null) {
							stream.close();
						}
					}
					
				} catch (IOException e) {
					// DO NOTHING...
				}
			}
		}).start();
	}

	/**
	 * Maps the item's state to one action. Not installed starts a download, downloading or waiting
	 * cancels it, and installed opens the app. Any other state, such as 4 where the button is
	 * disabled, does nothing.
	 */
	private void performAction(AppItem item) {
		if (item == null) {
			return;
		}
		
		switch (item.getState()) {
		case 0: // not installed
			manager.startDownload(item);
			break;
		case 1: // downloading
		case 2: // waiting
			manager.cancelDownload(item);
			break;
		case 3: // installed
			ApkInstaller.openApp(this, item.getAppInfo().getPackageName());
			break;
		}
	}
	
	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
		webView = (WebView) findViewById(R.id.layout_webview);
		iconView = (ImageView) findViewById(R.id.baoku_item_icon_img);
		titleView = (TextView) findViewById(R.id.baoku_item_title_text);
		messageView = (TextView) findViewById(R.id.baoku_item_message_text);
		installButton = (Button) findViewById(R.id.baoku_item_install_btn);
		waitView = (TextView) findViewById(R.id.baoku_item_download_wait_text);
		progressLayout = findViewById(R.id.baoku_item_progress_layout);
		downloadBar = (ProgressBar) findViewById(R.id.baoku_item_download_progressbar);
		progressText = (TextView) findViewById(R.id.baoku_item_download_progress_text);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Returning true consumes long presses, so the WebView's own long-press handling never
		// runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		installButton.setOnClickListener(this);
		
		AppInfo info = item.getAppInfo();
		// Draws the panel once from the state that onCreate already refreshed; later updates come
		// from the manager.
		onDataChanged();
		loadIcon(info.getIconUrl());
		
		initWebView();
	}
	
	private void initWebView() {
		final WebSettings settings = webView.getSettings();
		
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			// wrapped so the call is only resolved on API 7+
			new Object() {
				public void setOverviewMode(boolean b) {
					settings.setLoadWithOverviewMode(b);
				}
			}.setOverviewMode(true);
		}
		
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		// Each JavaScript alert, confirm and prompt is answered as confirmed at once, with no
		// dialog shown.
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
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

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The window progress scale is 0 to 10000, so the 0 to 100 page value is
				// multiplied by 100; for example 42 becomes 4200.
				setProgress(newProgress * 100);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}

		});

		// Every link is loaded in this same WebView instead of another app, and true tells the
		// WebView the load was handled.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// 读取传递过来的URL的数据
		String url = this.getIntent().getData().toString();
		Logger.d("WebBrowserActivity", "url = " + url);
		if (!NetworkUtil.isEmpty((CharSequence) url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onSetupTitle(TextView titleView) {
		// The app name is set only when the title already holds non-empty text.
		String title = titleView.getText().toString();
		if (!NetworkUtil.isEmpty((CharSequence) title)) {
			title = item.getAppInfo().getName();
			titleView.setText(title);
		}
	}
	

	@Override
	public void onDataChanged() {
		// The manager may call this at any time, so a missing item or info just leaves the views
		// unchanged.
		if (item == null) {
			return;
		}
		
		AppInfo info = item.getAppInfo();
		if (info == null) {
			return;
		}
		
		titleView.setText(info.getName());
		
		String message = info.getDescription();
		// A non-empty detail replaces the description with the formatted detail string.
		if (!NetworkUtil.isEmpty((CharSequence) info.getDetail())) {
			message = getString(R.string.china_baoku_message_format, info.getDetail());
		}
		
		// Every view is reset to hidden and the button to enabled, so each state below starts from
		// the same baseline.
		messageView.setVisibility(View.GONE);
		waitView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		installButton.setEnabled(true);
		
		messageView.setText(message);
		
		// Each listed state below sets its own label, so this label stays only when the state
		// matches none of the cases.
		if (item.hasUpdate()) {
			installButton.setText(R.string.china_baoku_state_update);
		}
		
		switch (item.getState()) {
		case 0: // not installed
			installButton.setText(R.string.china_baoku_state_uninstall);
			messageView.setVisibility(View.VISIBLE);
			break;
		case 3: // installed
			installButton.setText(R.string.china_baoku_state_installed);
			messageView.setVisibility(View.VISIBLE);
			break;

		case 1: // downloading
			installButton.setText(R.string.china_baoku_state_installing);
			progressLayout.setVisibility(View.VISIBLE);
			downloadBar.setProgress(item.getProgress());
			// The value is padded to three places, so 7 shows as "  7%" and 100 as "100%".
			progressText.setText(String.format("%3d%%", item.getProgress()));
			break;
		case 2: // waiting
			installButton.setText(R.string.china_baoku_state_installing);
			waitView.setVisibility(View.VISIBLE);
			break;
		// While stopping, the button is disabled, so performAction cannot run until the state
		// changes.
		case 4: // stopping
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(R.string.china_baoku_message_info_stopping);
			installButton.setText(R.string.china_baoku_state_uninstall);
			installButton.setEnabled(false);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through page history first and closes the activity only when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.baoku_item_install_btn) {
			performAction(item);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where onCreate finished before creating the manager.
		if (manager != null) {
			manager.destroy();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are passed to the manager so it follows the activity's visibility.
		manager.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		manager.pause();
	}
}
