/*
 * Keeps the download-center item list and sets each item's state from the bound BaoKuService
 * downloader and from the installed packages. The constructor starts binding. Once the service
 * connects, the manager listens to the downloader and recomputes all states. Download events then
 * update items by package URL. startDownload, cancelDownload, resume and every download event end
 * in notifyChanged, which stays silent while paused. destroy stops listening and unbinds.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mmc.fortunetelling.cn.treasury.BaoKuService;

/**
 * 下载中心的应用列表及每项的状态（未安装、下载中、等待、已安装、停止中）。
 * 绑定 BaoKuService 并监听其下载器，状态变化时通知 AppDataListener。
 */
public class AppManager implements DownloadManager.DownloadListener {

    public interface AppDataListener {
        void onDataChanged();
    }

    private final Context context;
    private final AppDataListener listener;
    /**
     * The list is synchronized because updateStates may run on a worker thread while callbacks and
     * the adapter use it. Iteration still locks the list explicitly.
     */
    private final List<AppItem> items = Collections.synchronizedList(new ArrayList<AppItem>());
    /**
     * Null until the service connects, and null again after it disconnects. Every use checks for
     * null.
     */
    private DownloadManager downloader;
    private boolean paused;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloader = ((BaoKuService.ServiceBinder) service).getDownloader();
            downloader.addListener(AppManager.this);
            // States are recomputed as soon as listening starts, so tasks queued before the bind
            // show up.
            updateStates(items);
            notifyChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloader = null;
        }
    };

    public AppManager(Context context, AppDataListener listener) {
        this.context = context;
        this.listener = listener;
        context.bindService(new Intent(context, BaoKuService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** 列表本身（不是副本），adapter 直接使用 */
    public List<AppItem> getItems() {
        return items;
    }

    /** 只加入列表；调用方随后自己刷新界面（详情页此时还没有界面） */
    public void addItems(List<AppItem> newItems) {
        items.addAll(newItems);
    }

    /**
     * 按已安装的应用和下载器中的任务设置各项状态；可在工作线程调用
     */
    public void updateStates(List<AppItem> list) {
        List<String> queued = new ArrayList<String>();
        String current = null;
        if (downloader != null) {
            for (DownloadManager.DownloadTask task : downloader.getTasks()) {
                // A task with state 1 or 2 is the current download, and any other task counts as
                // queued. Only the last such task found is kept as current.
                if (task.state == 1 || task.state == 2) {
                    current = task.url;
                } else {
                    queued.add(task.url);
                }
            }
        }
        PackageManager pm = context.getPackageManager();
        synchronized (list) {
            for (AppItem item : list) {
                AppInfo info = item.getAppInfo();
                String url = info.getPackageUrl();
                // Current beats queued, and queued beats installed. For example, an app that is
                // both queued and installed shows WAITING.
                if (url != null && url.equals(current)) {
                    item.state = AppItem.STATE_DOWNLOADING;
                } else if (queued.contains(url)) {
                    item.state = AppItem.STATE_WAITING;
                } else {
                    PackageInfo installed = null;
                    try {
                        // A missing package throws, and the catch leaves installed null, which
                        // means not installed.
                        installed = pm.getPackageInfo(info.getPackageName(), 0);
                    } catch (Exception e) {
                        // 未安装
                    }
                    // Example: installed versionCode 5 against a list code of 7 gives hasUpdate
                    // true and state NONE, so the item can be downloaded again. 7 against 7 gives
                    // INSTALLED.
                    item.hasUpdate = installed != null && installed.versionCode < info.getVersionCode();
                    item.state = installed != null && !item.hasUpdate ? AppItem.STATE_INSTALLED : AppItem.STATE_NONE;
                }
            }
        }
    }

    /** 交给 BaoKuService 下载，先进入等待状态 */
    public void startDownload(AppItem item) {
        AppInfo info = item.getAppInfo();
        Intent intent = new Intent(context, BaoKuService.class);
        intent.setAction("oms.mmc.fortunetelling.cn.treasury.action.download");
        intent.putExtra("url", info.getPackageUrl());
        intent.putExtra("name", info.getPackageName());
        intent.putExtra("title", info.getName());
        intent.putExtra("version", info.getVersionName());
        context.startService(intent);
        // WAITING is set at once, before the downloader reports onQueued, so the item changes
        // immediately.
        item.state = AppItem.STATE_WAITING;
        notifyChanged();
    }

    public void cancelDownload(AppItem item) {
        if (downloader != null) {
            downloader.cancelTask(item.getAppInfo().getPackageUrl());
        }
        // A running download becomes STOPPING, and any other state goes straight to NONE. Later
        // downloader events may overwrite either.
        item.state = item.state == AppItem.STATE_DOWNLOADING ? AppItem.STATE_STOPPING : AppItem.STATE_NONE;
        notifyChanged();
    }

    public void pause() {
        // While paused, items are still updated but the listener is not told. resume recomputes
        // the states and notifies once.
        paused = true;
    }

    /** 回到界面时重新检查状态（应用可能已安装） */
    public void resume() {
        paused = false;
        updateStates(items);
        notifyChanged();
    }

    public void destroy() {
        if (downloader != null) {
            downloader.removeListener(this);
        }
        // Unbinding happens whether or not the connection ever completed, which releases the
        // binding made in the constructor.
        context.unbindService(connection);
    }

    private void notifyChanged() {
        if (!paused && listener != null) {
            listener.onDataChanged();
        }
    }

    private void setState(String url, int state, int progress) {
        synchronized (items) {
            for (AppItem item : items) {
                // Every item with this package URL is updated, so duplicate entries move together.
                if (url != null && url.equals(item.getAppInfo().getPackageUrl())) {
                    item.state = state;
                    item.progress = progress;
                }
            }
        }
        notifyChanged();
    }

    @Override
    public void onStart(String url, String name, long totalSize, long downloadedSize, int percent) {
        setState(url, AppItem.STATE_DOWNLOADING, percent);
    }

    @Override
    public void onQueued(String url, String name) {
        setState(url, AppItem.STATE_WAITING, 0);
    }

    @Override
    public void onProgress(String url, String name, long totalSize, long downloadedSize, int percent) {
        setState(url, AppItem.STATE_DOWNLOADING, percent);
    }

    @Override
    public void onComplete(String url, String name, File file) {
        // A finished download returns the item to NONE with progress 100. The installed state
        // appears only when updateStates runs again, for example in resume.
        setState(url, AppItem.STATE_NONE, 100);
    }

    @Override
    public void onError(String url, String name) {
        setState(url, AppItem.STATE_NONE, 0);
    }

    @Override
    public void onPause(String url, String name) {
        setState(url, AppItem.STATE_STOPPING, 0);
    }

    @Override
    public void onRemoved(String url, String name, long totalSize, long downloadedSize) {
        setState(url, AppItem.STATE_NONE, 0);
    }
}
