/*
 * Bound service that owns one lazily created DownloadManager and hands it to clients through
 * LocalBinder. Starting the service with the download action and url/title extras queues a task on
 * that manager. On destroy, the manager is released only when it reports no tasks.
 */
package oms.mmc.xiuxingzhe.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import oms.mmc.util.Logger;

public class BaoKuService extends Service {
    private static final String TAG = "BaoKuService";

    /**
     * onBind creates a new binder for each call, and each one points at this service, so every
     * client reaches the same manager.
     */
    public static class LocalBinder extends Binder {
        final BaoKuService service;

        public LocalBinder(BaoKuService service) {
            this.service = service;
        }

        public DownloadManager getDownloadManager() {
            return service.getDownloadManager();
        }
    }
    
    private DownloadManager downloadManager;
    
    protected DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            Logger.d(TAG, "正在创建一个DownloadManager");
            downloadManager = new DownloadManager(this);
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "bao ku service on create...");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "service is on destroy");
        // While the manager still counts tasks, it is not released here.
        if (downloadManager != null && downloadManager.getTaskCount() <= 0) {
            Logger.d(TAG, "当前任务为空");
            downloadManager.release();
        }
    }
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        // A service that is restarted can receive a null intent, which is ignored.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action != null && action.equals("oms.mmc.fortunetelling.cn.treasury.action.download")) {
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");
            // 传入一个url加入队列
            getDownloadManager().addTask(url, title);
        }
    }

}
