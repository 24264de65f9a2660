/*
 * Shows a paged list of apps that the user can download, cancel or open, and loads each page off
 * the main thread. A load starts in onCreate and again whenever a scroll reaches the end of the
 * list. The request goes as a message to the main-thread handler, which starts a ListLoaderThread
 * the first time. That thread fetches the next page from the AppListProvider, wraps it in AppItems
 * and posts it back as MESSAGE_DATA; handleDataLoaded then adds the items to the AppManager and
 * redraws the list. Row button clicks are posted as MESSAGE_ACTION and handled according to the
 * item's state, and isLoading keeps scroll-triggered loads from overlapping.
 */
package oms.mmc.fortunetelling.cn.treasury;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppInfo;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppItem;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppListProvider;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppManager;
import oms.mmc.fortunetelling.cn.treasury.baoku.ApkInstaller;
import oms.mmc.fortunetelling.cn.treasury.baoku.IconLoader;
import oms.mmc.xiuxingzhe.looper.LooperThread;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.util.InstallTask;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.util.PackageChecker;

public class BaoKuActivity extends BaseMMCActivity implements
        Handler.Callback, OnScrollListener, OnItemClickListener, AppManager.AppDataListener {

    /**
     * Applies a custom enter and exit animation to the activity's next transition. The SDK check
     * skips the call before ECLAIR, where overridePendingTransition does not exist.
     */
    @SuppressLint("NewApi")
    public static void applyTransition(Activity ctx, int animal_in, int animal_out) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            ctx.overridePendingTransition(animal_in, animal_out);
        }
    }

    /**
     * Opens this screen from ctx. With isAnimal the new screen comes in with the popup-in
     * animation, and the extras store enter 0 and exit popup-out so that onBackPressed can play
     * the matching close. If startActivity throws, for example because the activity is not
     * declared in the manifest, the error is logged and nothing opens.
     */
    public static void start(Activity ctx, boolean isAnimal) {
        try {
            Intent intent = new Intent(ctx, BaoKuActivity.class);
            if (isAnimal) {
                intent.putExtra("animal_in", 0);
                intent.putExtra("animal_out", R.anim.oms_mmc_popup_out);
            }
            ctx.startActivity(intent);
            if (isAnimal) {
                BaoKuActivity.applyTransition(ctx, R.anim.oms_mmc_popup_in, 0);
            }
        } catch (Exception e) {
            Logger.e("AndroidManifest没有声明BaoKuActivity!");
        }
    }

    /**
     * True while the list is being dragged or flung. onScrollStateChanged sets it, and onScroll
     * reads it so that a page is requested only during a user scroll.
     */
    boolean isScrolling = false;
    /**
     * Set by requestLoadMore and requestRefresh before their message is sent and cleared in
     * handleDataLoaded, so it covers the whole round trip to the loader thread and back.
     */
    boolean isLoading = false;
    private AppListAdapter adapter;
    private ListView listView;
    private ListLoaderThread workerThread;
    private AppManager repository;
    private View footerView;
    private AppListProvider listProvider;
    private IconLoader iconLoader;
    private View progressLayout;
    private View emptyView;

    /**
     * Created while the activity is constructed on the main thread. Every message it receives,
     * including MESSAGE_DATA posted by the loader thread, is therefore handled on the UI thread,
     * where views may be touched.
     */
    private Handler handler = new Handler(this);

    /**
     * Starts the loader thread on the first request and reuses it afterwards. For MESSAGE_REFRESH
     * the provider is reset before the load is queued; MESSAGE_LOAD queues one page request
     * without a reset.
     */
    private void handleLoadMessage(Message msg) {
        if (workerThread == null) {
            workerThread = new ListLoaderThread();
            workerThread.start();
        }

        if (msg.what == MESSAGE_REFRESH) {
            listProvider.reset();
        }
        workerThread.postLoad();
    }

    /**
     * Sends a row-button click through the main handler, so it is processed by handleItemAction
     * from handleMessage rather than inside the adapter's click callback.
     */
    private void postItemAction(final AppItem item) {
        handler.obtainMessage(MESSAGE_ACTION, item).sendToTarget();
    }

    /**
     * Runs on the main thread, with msg.obj holding the page the loader built, or null when the
     * provider returned no page. Even with null, both spinners are hidden and isLoading is
     * cleared, so after a failed fetch the user can retry by scrolling or with the reload button.
     */
    private boolean handleDataLoaded(Message msg) {
        if (msg.obj != null) {
            @SuppressWarnings("unchecked")
            List<AppItem> items = (List<AppItem>) msg.obj;
            if (items != null) {
                repository.addItems(items);
            }
        }
        progressLayout.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);

        // After the footer is detached, onScroll compares against a total without it, so later
        // scrolls end at the last app row.
        if (!listProvider.hasMore()) { // 没有数据了
            listView.removeFooterView(footerView);
        }

        // The empty view and its reload button appear only when no app is loaded at all. If a
        // later page fails, the rows already loaded stay visible.
        if (repository.getItems().size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        isLoading = false;
        adapter.notifyDataSetChanged();
        return true;
    }

    private void handleItemAction(Message msg) {
        final AppItem item = (AppItem) msg.obj;
        if (item == null) {
            return;
        }
        // State codes match the rows drawn in getView: 0 not installed, 1 downloading, 2 waiting,
        // 3 installed. State 4 and any other value do nothing here; state 4 is the one whose
        // button getView disables.
        switch (item.getState()) {
            case 0: // 没有安装，开始下载
                repository.startDownload(item);
                // InstallTask.execute runs on a thread of its own, so the click handling on the
                // main thread returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InstallTask.execute(PackageChecker.getInstance(getApplicationContext()), item.getAppInfo().getPackageName());
                    }
                }).start();
                break;
            case 1:
            case 2: // 下载中或等待下载，取消
                repository.cancelDownload(item);
                break;
            case 3: // 已安装，打开
                ApkInstaller.openApp(this, item.getAppInfo().getPackageName());
                break;
        }
    }

    /**
     * Must run before initViews, which hands this adapter to the ListView. The adapter keeps the
     * list object returned by getItems and reads it on every getCount and getView call.
     */
    private void initComponents() {
        repository = new AppManager(this, this);
        adapter = new AppListAdapter(this, repository.getItems());
        iconLoader = new IconLoader(R.drawable.china_baoku_default_icon);
        listProvider = new AppListProvider("1");
    }

    /**
     * The footer is added before setAdapter, because older ListView versions accept footers only
     * before an adapter is set. It starts hidden, and onScroll shows it while a further page
     * loads.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.baoku_listview);
        progressLayout = findViewById(R.id.progress_layout);
        footerView = LayoutInflater.from(this).inflate(R.layout.china_baoku_list_footer_layout, null);
        emptyView = findViewById(R.id.baoku_empty_layout);

        // Reload shows the full-screen spinner again and asks for a refresh rather than a plain
        // load.
        findViewById(R.id.baoku_reload_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                requestRefresh();
            }
        });

        listView.addFooterView(footerView);
        progressLayout.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.GONE);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Both request methods set isLoading at once, before their message is handled, so a scroll
     * event that arrives in between does not queue a second load.
     */
    private void requestLoadMore() {
        isLoading = true;
        handler.sendEmptyMessage(MESSAGE_LOAD);
    }

    private void requestRefresh() {
        isLoading = true;
        handler.sendEmptyMessage(MESSAGE_REFRESH);
    }

    @Override
    protected void setupBackButton(Button v) {
        v.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void setupTitle(TextView v) {
        v.setText(R.string.china_baoku_app_name);
    }

    /**
     * Called by the AppManager to redraw the rows. The null check covers a call made before
     * initComponents creates the adapter, which it does only after constructing the AppManager.
     * Any exception is logged rather than crashing the screen.
     */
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

    /**
     * Single dispatcher for the main handler. Every message is reported as handled, including
     * unknown codes, which are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_DATA:
                return handleDataLoaded(msg);
            case MESSAGE_LOAD:
            case MESSAGE_REFRESH:
                handleLoadMessage(msg);
                break;
            case MESSAGE_ACTION:
                handleItemAction(msg);
                break;
        }
        return true;
    }

    /**
     * Finishes the screen and, when the intent carries both animation extras, plays them as the
     * closing transition. After start(ctx, true) the extras are 0 and popup-out, both different
     * from the -1 default, so the screen leaves with popup-out. When the screen is opened any
     * other way, no transition is overridden.
     */
    @Override
    public void onBackPressed() {
        int animal_in = getIntent().getIntExtra("animal_in", -1);
        int animal_out = getIntent().getIntExtra("animal_out", -1);
        finish();
        if (animal_in != -1 && animal_out != -1) {
            applyTransition(this, animal_in, animal_out);
        }
    }

    /**
     * Order matters here. The layout must be set before initViews looks up its views, and
     * initComponents must run before initViews. requestLoadMore then fetches the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestTopView(false);

        setContentView(R.layout.china_baoku_activity_main);
        initComponents();
        initViews();
        requestLoadMore();
    }

    /**
     * Stops the loader thread and drops the reference to it. It then removes every pending message
     * from the main handler, so that a queued MESSAGE_DATA or action is not handled after
     * teardown.
     */
    @Override
    protected void onDestroy() {
        Logger.d("BaoKuActivity", "on destroy...");
        super.onDestroy();
        iconLoader.release();
        if (workerThread != null) {
            workerThread.quit();
        }
        workerThread = null;
        handler.removeCallbacksAndMessages(null);
        repository.destroy();
    }

    /**
     * Opens the app's intro page in BaoKuBrowserActivity and passes the AppInfo as an extra. The
     * list has no header views, so list positions match adapter indices. Apps without an intro URL
     * are logged and ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 点击的是底部的加载视图
        if (position >= adapter.getCount()) {
            return;
        }
        AppItem item = adapter.getItemAt(position);

        AppInfo info = item.getAppInfo();

        if (NetworkUtil.isEmpty((CharSequence) info.getIntroUrl())) {
            Logger.e("BaoKuActivity", "没有找到该简介:" + info.getName());
            return;
        }

        Intent intent = new Intent(this, BaoKuBrowserActivity.class);
        intent.setData(Uri.parse(info.getIntroUrl()));
        intent.putExtra("appinfo", info);
        startActivity(intent);
    }

    /**
     * Before ECLAIR the framework does not dispatch onBackPressed, so the first back key press is
     * routed there by hand. A repeat count of 0 ignores the auto-repeat of a held key, and on
     * newer versions the key gets the default handling.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pause and resume are passed on to the icon loader and to the AppManager.
     */
    @Override
    protected void onPause() {
        super.onPause();
        iconLoader.pause();
        repository.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        iconLoader.resume();
        repository.resume();
    }

    /**
     * Asks for the next page when the last visible position reaches the final position, which
     * includes the footer while it is attached. Example: 20 apps plus the footer give a
     * totalItemCount of 21, so a load starts once position 20 is visible during a scroll. This
     * happens only if the provider has more pages and neither the provider nor this activity is
     * already loading.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (view.getLastVisiblePosition() >= totalItemCount - 1) {
            if (isScrolling) {
                if (listProvider.hasMore() && !listProvider.isLoading() && !isLoading) {
                    footerView.setVisibility(View.VISIBLE);
                    requestLoadMore();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrolling = scrollState != OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Message codes for the main handler; they only need to differ from each other.
     */
    private static final int MESSAGE_LOAD = 2;
    private static final int MESSAGE_DATA = 1;
    private static final int MESSAGE_REFRESH = 4;
    private static final int MESSAGE_ACTION = 3;

    /**
     * Adapter over the AppManager's item list. One listener, this adapter, serves the action
     * button of every row.
     */
    private class AppListAdapter extends BaseAdapter implements OnClickListener {
        List<AppItem> items;
        LayoutInflater inflater;

        public AppListAdapter(Context ctx, List<AppItem> items) {
            this.inflater = LayoutInflater.from(ctx);
            this.items = items;
        }

        /**
         * Has no bounds check; callers pass positions below getCount.
         */
        public AppItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            ViewHolder holder;

            AppItem item = getItemAt(position);
            AppInfo info = item.getAppInfo();

            // Inflates a new row only when no recycled row is given. A recycled row reuses the
            // ViewHolder stored in its tag, so findViewById is not called again.
            if (convertView == null) {
                row = inflater.inflate(R.layout.china_baoku_item_layout, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) row.findViewById(R.id.baoku_item_icon_img);
                holder.title = (TextView) row.findViewById(R.id.baoku_item_title_text);
                holder.message = (TextView) row.findViewById(R.id.baoku_item_message_text);
                holder.button = (Button) row.findViewById(R.id.baoku_item_install_btn);
                holder.waitText = (TextView) row.findViewById(R.id.baoku_item_download_wait_text);
                holder.progressLayout = row.findViewById(R.id.baoku_item_progress_layout);
                holder.progressBar = (ProgressBar) row.findViewById(R.id.baoku_item_download_progressbar);
                holder.progressText = (TextView) row.findViewById(R.id.baoku_item_download_progress_text);

                row.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                row = convertView;
            }


            // Every visibility, enabled flag and tag is reset below because a recycled row still
            // carries the state of the app it showed before; the switch then turns on what the
            // current state needs.
            holder.title.setText(info.getName());
            String msg = info.getDescription();
            holder.message.setText(msg);
            holder.message.setVisibility(View.INVISIBLE);// 默认都是不显示的

            holder.waitText.setVisibility(View.INVISIBLE);// 默认都是不显示的
            holder.progressLayout.setVisibility(View.GONE);// 默认隐藏
            holder.button.setEnabled(true);// 默认都是启用的
            // onClick turns this position back into an item, which is why the tag must be
            // refreshed on each bind.
            holder.button.setTag(position);// 设置可点击的Tag
            holder.button.setOnClickListener(this); // 设置OnClickListener监听器

            if (item.hasUpdate()) {
                holder.button.setText(R.string.china_baoku_state_update);
            }

            Resources res = getResources();

            switch (item.getState()) {
                case 1: // 正在下载，显示进度
                    holder.button.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.china_baoku_button_cancel), null, null);
                    holder.button.setText(R.string.china_baoku_state_installing);

                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(item.getProgress());
                    // Right-aligns the percentage in three characters, so progress 7 gives "  7%"
                    // and 100 gives "100%".
                    holder.progressText.setText(String.format("%3d%%", item.getProgress()));
                    break;
                case 2: // 等待下载
                    holder.button.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.china_baoku_button_cancel), null, null);
                    holder.button.setText(R.string.china_baoku_state_installing);

                    holder.waitText.setVisibility(View.VISIBLE);
                    break;
                case 3: // 安装完毕
                    holder.button.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.china_baoku_button_open), null, null);
                    holder.button.setText(R.string.china_baoku_state_installed);

                    holder.message.setVisibility(View.VISIBLE);
                    break;
                case 4: // 正在停止
                    holder.button.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.china_baoku_button_install), null, null);
                    holder.button.setText(R.string.china_baoku_state_uninstall);
                    holder.button.setEnabled(false);

                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(R.string.china_baoku_message_info_stopping);
                    break;
                case 0: // 没有安装
                    holder.button.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.china_baoku_button_install), null, null);
                    holder.button.setText(R.string.china_baoku_state_uninstall);

                    holder.message.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // Called for every row, recycled or new, so the ImageView always receives the current
            // app's icon URL.
            iconLoader.displayIcon(holder.icon, info.getIconUrl());
            return row;
        }

        /**
         * Reads the row position from the tag set in getView, looks up that item and posts it as
         * MESSAGE_ACTION. A button without a tag is ignored.
         */
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj == null)
                return;

            AppItem item = getItemAt((Integer) obj);
            postItemAction(item);
        }

        /**
         * Holds a row's child views in the row tag, so getView can rebind a recycled row without
         * looking them up again.
         */
        class ViewHolder {
            ImageView icon;
            TextView title;
            TextView message;
            Button button;
            TextView waitText;
            View progressLayout;
            ProgressBar progressBar;
            TextView progressText;
        }
    }

    /**
     * Background thread with its own looper that fetches pages. Its handler processes messages in
     * order, so load requests queued close together run one after another and never at the same
     * time.
     */
    private class ListLoaderThread extends LooperThread implements Handler.Callback {
        private Handler handler;

        public ListLoaderThread() {
            super("BaoKuXmlHandlerThread");
        }

        /**
         * Creates the handler on first use, bound to this thread's looper, then queues one load.
         * handleMessage does not read the message code.
         */
        public void postLoad() {
            if (handler == null) {
                handler = new Handler(getLooper(), this);
            }
            handler.sendEmptyMessage(0);
        }

        /**
         * Runs on the loader thread. When the provider returns a null page, a null list is passed
         * on, so the main thread still clears its loading state. Otherwise each AppInfo becomes an
         * AppItem, and the repository sets their states before the list goes to the activity's
         * handler.
         */
        @Override
        public boolean handleMessage(Message msg) {
            List<AppInfo> infos = listProvider.loadNextPage();
            List<AppItem> items = null;
            if (infos != null) {
                items = new ArrayList<AppItem>();
                for (AppInfo info : infos) {
                    AppItem item = new AppItem(info);
                    items.add(item);
                }
                repository.updateStates(items);
            }
            BaoKuActivity.this.handler.obtainMessage(MESSAGE_DATA, items).sendToTarget();
            return true;
        }
    }
}
