/*
 * Shows a paged list of apps whose rows carry an install button, loading pages on a background
 * looper thread and driving everything else through message codes on one UI handler. onCreate
 * calls loadMore, which sends code 2. startLoad then creates the AppLoadThread and triggers it.
 * The worker fetches the next page from AppListProvider, wraps each entry in an AppItem, asks
 * AppManager to update their states and posts code 1 back. handleListResult appends the items to
 * AppManager, whose getItems() list backs the adapter. Scrolling to the end requests further
 * pages, the reload button sends code 4, which resets the provider first, and row buttons post
 * code 3, acted on according to the item's state.
 */
package oms.mmc.fortunetelling.cn.treasury;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oms.mmc.app.BaseMMCActionBarActivity;
import oms.mmc.fortunetelling.cn.treasury.baoku.ApkInstaller;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppInfo;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppItem;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppListProvider;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppManager;
import oms.mmc.fortunetelling.cn.treasury.baoku.IconLoader;
import oms.mmc.xiuxingzhe.looper.LooperThread;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;

/**
 * Acts as its own UI handler callback, scroll listener, row click listener and AppManager change
 * listener.
 */
public class BaoKuBarActivity extends BaseMMCActionBarActivity implements Handler.Callback, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AppManager.AppDataListener {

	private ListView listView;
	private View emptyLayout;
	private View progressLayout;
	private View footerView;
	
	private AppListProvider dataSource;
	private AppManager appManager;

	private AppLoadThread loadThread;

	/**
	 * True while the list is not idle, so onScroll only pages in response to user movement and not
	 * to layout passes.
	 */
	boolean scrolling = false;
	/**
	 * Set by loadMore and refresh, and cleared only in handleListResult, so a second page request
	 * cannot start while one is outstanding.
	 */
	boolean loading = false;
	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that constructs the
	 * activity, and all message codes are handled there.
	 */
	private Handler handler = new Handler(this);
	private AppAdapter adapter;
	private IconLoader imageLoader;

	/**
	 * Binds AppItems to recycled row views and routes install-button clicks back through the
	 * activity's handler.
	 */
	private class AppAdapter extends BaseAdapter implements View.OnClickListener {
		LayoutInflater inflater;
		List<AppItem> items;

		public AppAdapter(Context context, List<AppItem> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public AppItem getAppItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getAppItem(position);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			AppItem item = getAppItem(pos);
			AppInfo app = item.getAppInfo();

			ViewHolder holder;

			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.china_baoku_item_layout, null);
				holder.icon = (ImageView) view.findViewById(R.id.baoku_item_icon_img);
				holder.title = (TextView) view.findViewById(R.id.baoku_item_title_text);
				holder.message = (TextView) view.findViewById(R.id.baoku_item_message_text);
				holder.installButton = (Button) view.findViewById(R.id.baoku_item_install_btn);

				holder.waitText = (TextView) view.findViewById(R.id.baoku_item_download_wait_text);
				holder.progressLayout = view.findViewById(R.id.baoku_item_progress_layout);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.baoku_item_download_progressbar);
				holder.progressText = (TextView) view.findViewById(R.id.baoku_item_download_progress_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.title.setText(app.getName());

			String message = app.getDescription();

			holder.message.setText(message);
			holder.message.setVisibility(View.INVISIBLE);
			holder.waitText.setVisibility(View.INVISIBLE);
			holder.progressLayout.setVisibility(View.GONE);
			holder.installButton.setEnabled(true);

			// The row position travels on the button tag so the shared onClick can find the item
			// without a listener per row.
			holder.installButton.setTag(pos);
			holder.installButton.setOnClickListener(this);

			if (item.hasUpdate()) {
				holder.installButton.setText(R.string.china_baoku_state_update);
			}

			Resources res = getResources();

			switch (item.getState()) {
			case 0:
				holder.installButton.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.china_baoku_button_install), null, null);
				holder.installButton.setText(R.string.china_baoku_state_uninstall);
				holder.message.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.installButton.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.china_baoku_button_cancel), null, null);
				holder.installButton.setText(R.string.china_baoku_state_installing);
				holder.waitText.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.installButton.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.china_baoku_button_cancel), null, null);
				holder.installButton.setText(R.string.china_baoku_state_installing);
				holder.progressLayout.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(item.getProgress());
				// The width of 3 pads the percentage, so progress 7 renders as "  7%" and 100 as
				// "100%".
				holder.progressText.setText(String.format("%3d%%", item.getProgress()));
				break;
			case 3:
				holder.installButton.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.china_baoku_button_open), null, null);
				holder.installButton.setText(R.string.china_baoku_state_installed);
				holder.message.setVisibility(View.VISIBLE);
				break;
			case 4:
				holder.installButton.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.china_baoku_button_install), null, null);
				holder.installButton.setText(R.string.china_baoku_state_uninstall);
				holder.installButton.setEnabled(false);

				holder.message.setVisibility(View.VISIBLE);
				holder.message.setText(R.string.china_baoku_message_info_stopping);
				break;
			default:
				break;
			}

			imageLoader.displayIcon(holder.icon, app.getIconUrl());

			return view;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
			TextView message;

			Button installButton;
			TextView waitText;
			View progressLayout;
			ProgressBar progressBar;
			TextView progressText;

		}

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (null == obj) {
				return;
			}
			int pos = (Integer) obj;
			AppItem item = getAppItem(pos);
			postItemAction(item);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrolling = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastVisiblePosition = view.getLastVisiblePosition();
		if (lastVisiblePosition >= totalItemCount - 1) {
			if (scrolling && dataSource.hasMore() && !dataSource.isLoading() && !loading) {
				footerView.setVisibility(View.VISIBLE);
				loadMore();
			}
		}
	}

	/**
	 * Creates the worker lazily on the first request. Code 4 calls reset on the provider before
	 * the load is triggered, while code 2 just asks for the next page.
	 */
	private void startLoad(Message msg) {
		if (null == loadThread) {
			loadThread = new AppLoadThread();
			loadThread.start();
		}

		if (msg.what == 4) {
			dataSource.reset();
		}

		loadThread.triggerLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= adapter.getCount()) {
			return;
		}
		AppInfo app = adapter.getAppItem(position).getAppInfo();
		if (NetworkUtil.isEmpty(app.getIntroUrl())) {
			Logger.error("BaoKuActivity", "没有找到该简介:" + app.getName());
			return;
		}

		Intent intent = new Intent(this, BaoKuBrowserBarActivity.class);
		Uri uri = Uri.parse(app.getIntroUrl());
		intent.setData(uri);
		intent.putExtra("appinfo", app);
		startActivity(intent);
	}

	private void postItemAction(AppItem item) {
		handler.obtainMessage(3, item).sendToTarget();
	}

	/**
	 * msg.obj is null when the worker got no page, but the spinners are still hidden and loading
	 * is cleared, so a failed page does not block later requests. The footer is removed for good
	 * once the provider reports no more pages.
	 */
	private boolean handleListResult(Message msg) {
		if (null != msg.obj) {
			List<AppItem> list = (List<AppItem>) msg.obj;
			if (list != null)
				appManager.addItems(list);
		}

		progressLayout.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		if (!dataSource.hasMore()) {
			listView.removeFooterView(footerView);
		}


		if (appManager.getItems().size() <= 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}

		loading = false;
		adapter.notifyDataSetChanged();

		return true;
	}

	/**
	 * Clicking in state 0 starts a download, in states 1 or 2 cancels it, in state 3 opens the
	 * installed package, and does nothing in state 4.
	 */
	private void handleItemAction(Message msg) {
		AppItem item = (AppItem) msg.obj;
		if (null == item) {
			return;
		}

		switch (item.getState()) {
		case 0:
			appManager.startDownload(item);
			break;
		case 1:
		case 2:
			appManager.cancelDownload(item);
			break;
		case 3:
			ApkInstaller.openApp(this, item.getAppInfo().getPackageName());
			break;
		case 4:
		default:
			break;
		}
	}

	// Message codes: 1 list loaded, 2 load more, 3 item action, 4 refresh
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			return handleListResult(msg);
		}
		case 3: {
			handleItemAction(msg);
			break;
		}
		case 4:
		case 2: {
			startLoad(msg);
			break;
		}
		default:
			break;
		}
		
		return true;
	}

	/**
	 * The flag is raised before the message is queued, so onScroll events delivered before code 2
	 * is handled cannot queue another load.
	 */
	private void loadMore() {
		loading = true;
		handler.sendEmptyMessage(2);
	}

	/**
	 * Runs page loads off the UI thread; each message sent to its handler loads exactly one page.
	 */
	private class AppLoadThread extends LooperThread implements Handler.Callback {

		private Handler handler;

		public AppLoadThread() {
			super("BaoKuXmlHandlerThread");
		}

		public void triggerLoad() {
			if (handler == null) {
				// getLooper() is taken on the first trigger, after start() has been called in
				// startLoad.
				handler = new Handler(getLooper(), this);
			}

			handler.sendEmptyMessage(0);
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the worker thread; states are filled in here so the UI thread receives
			// ready-to-bind items.
			List<AppInfo> list = dataSource.loadNextPage();
			List<AppItem> items = null;

			if (null != list) {

				Iterator<AppInfo> it = list.iterator();
				items = new ArrayList<AppItem>();

				while (it.hasNext()) {
					AppItem item = new AppItem(it.next());
					items.add(item);
				}

				appManager.updateStates(items);
			}

			// Qualified access is needed because this class's own handler field shadows the
			// activity's UI handler.
			BaoKuBarActivity.this.handler.obtainMessage(1, items).sendToTarget();

			return true;
		}
	}

	/**
	 * AppManager must exist before the adapter, since the adapter keeps the list returned by
	 * getItems().
	 */
	private void initModels() {
		appManager = new AppManager(this, this);
		adapter = new AppAdapter(this, appManager.getItems());
		imageLoader = new IconLoader(R.drawable.china_baoku_default_icon);

		dataSource = new AppListProvider("1");
	}

	/**
	 * The footer is added before setAdapter, which older Android versions require for footer
	 * views. The reload button shows the spinner and hides the empty view before refreshing.
	 */
	private void initViews() {

		listView = (ListView) findViewById(R.id.baoku_listview);
		progressLayout = findViewById(R.id.progress_layout);
		footerView = LayoutInflater.from(this).inflate(R.layout.china_baoku_list_footer_layout, null);
		emptyLayout = findViewById(R.id.baoku_empty_layout);
		final View button = findViewById(R.id.baoku_reload_btn);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progressLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);

				refresh();
			}
		});

		listView.addFooterView(footerView);

		progressLayout.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.GONE);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActionTitleEnabled(false);
		setActionFooterEnabled(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.china_baoku_activity_main);

		initModels();
		initViews();

		loadMore();

		try {
			// Any failure to enable the home-as-up affordance is swallowed, so the screen still
			// opens.
			getCompatActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		Logger.debug("BaoKuActivity", "on destroy...");
		super.onDestroy();
		imageLoader.release();

		if (null != loadThread) {
			loadThread.quit();
		}
		loadThread = null;
		handler.removeCallbacksAndMessages(null);
		appManager.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.pause();
		appManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
		appManager.resume();
	}

	/**
	 * Uses code 4, so the provider is reset before the next load is triggered.
	 */
	private void refresh() {
		loading = true;
		handler.sendEmptyMessage(4);
	}

	@Override
	public void onDataChanged() {
		try {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.logException("BaoKuActivity", "", e);
		}
	}

}
