/*
 * Keeps a list of Mp3ItemInfo rows in step with the downloads of the bound BaoKuService. The
 * constructor binds the service. Once it connects, the rows are re-synced against the service's
 * task list, the download listener is registered and Callback.onInitFinish fires. Download events
 * are matched to rows by file name and turned into numeric row states and progress; update() or
 * downloadUpdate() then tells the caller to redraw. attach and detach add or remove the listener,
 * and release unbinds and empties the list.
 */
package oms.mmc.xiuxingzhe.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.bean.Mp3ItemInfo;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.service.BaoKuService;
import oms.mmc.xiuxingzhe.service.DownloadManager;
import oms.mmc.xiuxingzhe.util.TripleDesUtils;

public class BaoKuInfoController {

    /**
     * 下载百宝阁下载监听
     */
    private DownloadManager.DownloadListener listener = new DownloadManager.DownloadListener() {

        // Each event looks up the row whose Mp3Vo name equals fileName and ignores events for
        // names not in the list. Events map to states as follows: add gives 2, start or progress
        // gives 1, stop gives 4, finish gives 3, and error or cancel gives 0.
        @Override
        public void onAdd(String url, String fileName) {
            Mp3ItemInfo info = findItemByName(fileName, items);
            if (info == null) {
                return;
            }
            info.setState(2);
            notifyListUpdate();
        }

        @Override
        public void onFinish(String url, String fileName, File filePath) {
            Mp3ItemInfo info = findItemByName(fileName, items);
            if (info == null) {
                return;
            }
            // Finishing is the only event reported through downloadUpdate() instead of update().
            info.setState(3);
            notifyDownloadUpdate();
        }

        @Override
        public void onStart(String url, String fileName, long fileSize,
                            long downSize, int percent) {
            Mp3ItemInfo info = findItemByName(fileName, items);
            if (info == null) {
                return;
            }
            info.setState(1);
            info.setProgress(percent);
            notifyListUpdate();
        }

        @Override
        public void onStop(String url, String fileName) {
            Mp3ItemInfo info = findItemByName(fileName, items);
            if (info == null) {
                return;
            }
            info.setState(4);
            notifyListUpdate();
        }

        @Override
        public void onProgress(String url, String fileName, long fileSize,
                               long downSize, int percent) {
            Mp3ItemInfo info = findItemByName(fileName, items);
            if (info == null) {
                return;
            }
            // Throttles redraws. The row is updated only when progress has advanced at least 7
            // points since the stored value, or has reached 100. For example, with 10 stored, 15
            // is skipped but 17 is stored and notified.
            if (percent - (info.getProgress()) >= 7 || percent == 100) {
                info.setState(1);
                info.setProgress(percent);
                notifyListUpdate();
            }
        }

        @Override
        public void onError(String url, String fileName) {
            Mp3ItemInfo info = findItemByName(fileName, items);
            if (info == null) {
                return;
            }
            info.setState(0);
            notifyListUpdate();
        }

        @Override
        public void onCancel(String url, String fileName, long fileSize, long downSize) {
            Mp3ItemInfo info = findItemByName(fileName, items);
            if (info == null) {
                return;
            }
            info.setState(0);
            notifyListUpdate();
        }

    };

    /**
     * A Vector because download callbacks and callers both read and modify it. getItems hands out
     * this same instance.
     */
    private final Vector<Mp3ItemInfo> items;
    private MusicDao downloadManager;
    private final Context context;

    /**
     * Notifications to the owner: initialisation after the service connects, row data changes, and
     * a finished download.
     */
    public interface Callback {

        /**
         * 初始化完成
         */
        void onInitFinish();

        /**
         * 数据更新
         */
        void update();

        /**
         * 下载更新
         */
        void downloadUpdate();

    }

    private Callback callback;

    public BaoKuInfoController(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        items = new Vector<Mp3ItemInfo>();
        downloadManager = MusicDao.getInstance(context);
        // Binding is asynchronous, so service stays null until onServiceConnected runs. Until
        // then, startDownload, cancelDownload and syncDownloadStates do nothing.
        bindService();
    }


    /**
     * 下载服务
     */
    private BaoKuService.LocalBinder service;

    private BaoKuServiceConnection serviceConnection;

    private void bindService() {
        serviceConnection = new BaoKuServiceConnection();
        Intent intent = new Intent(context, BaoKuService.class);
        context.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        if (serviceConnection == null) {
            Logger.debug("BaoKuInfoController", "mServiceConn == null:disconnect");
            return;
        }
        // The listener is removed only if the service is still connected. The unbind itself runs
        // whenever a connection object exists.
        if (null != service) {
            service.getDownloadManager().removeListener(listener);
        }
        context.unbindService(serviceConnection);
    }

    private class BaoKuServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.info((Object) "BaoKuInfoController", "------>service connected");
            // Syncs the rows before adding the listener and signalling onInitFinish, so the first
            // redraw already reflects tasks the service was running before this controller
            // existed.
            BaoKuInfoController.this.service = (BaoKuService.LocalBinder) service;
            refreshItems();
            BaoKuInfoController.this.service.getDownloadManager().addListener(listener);

            if (callback != null) {
                callback.onInitFinish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.info((Object) "BaoKuInfoController", "------>service disconnected");
            // Only the binder reference is dropped. The listener registration and the connection
            // object stay, and later calls that need the service return early.
            BaoKuInfoController.this.service = null;
        }
    }

    /**
     * 查找控件item
     */
    public Mp3ItemInfo findItemByName(String name, List<Mp3ItemInfo> items) {
        // Linear scan that returns the first row whose name equals the given name. It returns null
        // for a null or empty list, or when no row matches.
        if (items != null) {
            int size = items.size();
            if (size <= 0) {
                return null;
            }
            for (Mp3ItemInfo info : items) {
                String infoName = info.getMp3Info().getName();
                if (infoName.equals(name)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Re-registers the listener after detach and re-syncs the rows. Before the service connects,
     * it only re-syncs, and that sync returns early.
     */
    public void attach() {
        if (service != null) {
            service.getDownloadManager().addListener(listener);
        }
        refreshItems();
    }

    /**
     * Replaces all rows with fresh Mp3ItemInfo wrappers. A null or empty list leaves the list
     * empty. The rows are then synced with running tasks and the owner is notified.
     */
    public void setItems(List<Mp3Vo> baoKuVoNew) {
        items.clear();
        if (baoKuVoNew != null && baoKuVoNew.size() > 0) {
            for (Mp3Vo vo : baoKuVoNew) {
                items.add(new Mp3ItemInfo(vo));
            }
        }
        if (null != items) {
            syncDownloadStates(items);
            notifyListUpdate();
        }
    }

    public void startDownload(Mp3ItemInfo info) {
        if (service == null) {
            return;
        }
        try {
            // The stored music URL is Triple-DES encrypted and is decrypted here before use. Any
            // decryption or queuing exception is only printed, so the row state stays unchanged.
            String musicUrl = TripleDesUtils.decryptDesede(info.getMp3Info().getMusicUrl(), "YOUR_DES_KEY");
            String musicName = info.getMp3Info().getName();
            // The task is named after the item, and that name is how listener events find the row
            // again.
            service.getDownloadManager().addTask(musicUrl, musicName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Stops row updates from download events without unbinding the service; attach undoes this.
     */
    public void detach() {
        if (service != null)
            service.getDownloadManager().removeListener(listener);
    }

    /**
     * 根据下载信息同步状态信息
     */
    public void syncDownloadStates(List<Mp3ItemInfo> baokulist) {
        // Returns without touching any row when the service is not connected or the list is null
        // or empty.
        if (service == null || baokulist == null || baokulist.size() <= 0) {
            if (baokulist != null)
                Logger.debug("baokulist.size()" + baokulist.size());
            Logger.debug("mBinder == null || baokulist == null || baokulist.size() <= 0");
            return;
        }
        Iterator<Mp3ItemInfo> iterator = baokulist.iterator();
        Map<String, Mp3ItemInfo> maps = new HashMap<>();
        while (iterator.hasNext()) {
            Mp3ItemInfo info = iterator.next();
            if (info == null) {
                continue;
            }
            // Every row is first reset to state 0 with progress 0, so rows without a matching task
            // end up idle.
            info.setState(0);
            info.setProgress(0);
            Mp3Vo mp3Info = info.getMp3Info();
            if (mp3Info == null) {
                continue;
            }
            // Keyed by name, so when two rows share a name only the later one receives the task's
            // state; the earlier stays reset.
            maps.put(mp3Info.getName(), info);
        }

        DownloadManager dm = service.getDownloadManager();
        List<DownloadManager.DownloadTask> tasks = dm.getTasks();
        if (baokulist.size() > 0 && tasks.size() > 0) {
            for (DownloadManager.DownloadTask task : tasks) {
                if (maps.containsKey(task.name)) {
                    Mp3ItemInfo info = maps.get(task.name);
                    Logger.debug("BaoKuInfoController", "当前列表存在下载任务");
                    // 按下载任务状态设置条目状态
                    switch (task.state) {
                        // Maps task state to row state: task 4 gives 4, task 0 gives 2, tasks 1
                        // and 2 give 1 with the task's percent, and anything else gives 0.
                        case 4:
                            info.setState(4);
                            break;
                        case 0:
                            info.setState(2);
                            break;
                        case 1:
                        case 2:
                            info.setState(1);
                            info.setProgress(task.percent);
                            break;
                        default:
                            info.setState(0);
                            break;
                    }
                }
            }
            Logger.debug("BaoKuInfoController", "同步完成");
        } else {
            Logger.debug("BaoKuInfoController", "列表为空");
        }
    }

    public void cancelDownload(Mp3ItemInfo info) {
        if (service == null) {
            return;
        }
        try {
            String musicUrl = TripleDesUtils.decryptDesede(info.getMp3Info().getMusicUrl(), "YOUR_DES_KEY");
            // Tasks are cancelled by decrypted URL, while listener events arrive by name. Failures
            // are logged and ignored.
            service.getDownloadManager().cancelTask(musicUrl);
        } catch (Exception e) {
            Logger.debug("http_download移除错误");
            e.printStackTrace();
        }

    }

    /**
     * 释放资源
     */
    public void release() {
        // Unbinds first, while service is still set, so the listener can be removed. Clearing the
        // connection makes a second release skip unbinding.
        unbindService();
        service = null;
        serviceConnection = null;
        items.clear();
    }

    /**
     * Returns the live Vector, not a copy, so the caller sees every later state change and clear.
     */
    public List<Mp3ItemInfo> getItems() {
        return items;
    }

    public void notifyListUpdate() {
        if (null != callback) {
            callback.update();
        }
    }

    public void notifyDownloadUpdate() {
        if (null != callback) {
            callback.downloadUpdate();
        }
    }

    /**
     * Re-applies the service's task states to the current rows and asks the owner to redraw.
     */
    public void refreshItems() {
        syncDownloadStates(items);
        notifyListUpdate();
    }
}
