/*
 * Queues APK downloads and runs them one after another on a background looper thread, reporting
 * every state change back through a Handler on the thread that built the manager. addTask and
 * enqueue put tasks into a concurrent queue. scheduleNext holds the manager's lock and runs again
 * on each connectivity broadcast and after each download; depending on network and queue state, it
 * starts, idles or discards the worker thread. The worker polls one task, resumes from a temp file
 * with an HTTP Range request, streams into it, renames it to the final .apk and checks that it
 * parses as a package. Each step travels as a DOWNLOAD_MESSAGE (arg1 is the state, arg2 an error
 * code), and dispatchMessage turns it into a status-bar notification and listener callbacks;
 * construct on a thread with a Looper and call release when done.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import oms.mmc.fortunetelling.cn.treasury.BaoKuActivity;
import oms.mmc.fortunetelling.cn.treasury.BaoKuService;
import oms.mmc.fortunetelling.cn.treasury.R;
import oms.mmc.xiuxingzhe.looper.LooperThread;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载 管理器
 */
public class DownloadManager implements Handler.Callback {
    /**
     * Holds only waiting tasks. The worker polls the head, so the task being downloaded lives in
     * DownloadThread.currentTask instead. It is a concurrent queue because the caller's thread and
     * the worker both offer to it and iterate it.
     */
    private ConcurrentLinkedQueue<DownloadTask> taskQueue;
    /**
     * A set, so registering the same listener twice still yields one callback per event; it is
     * iterated in dispatchMessage on the handler's thread.
     */
    private HashSet<DownloadListener> listeners;
    final Context context;
    final NotificationManager notificationManager;
    /**
     * Built without a Looper argument, so it delivers to the Looper of the thread running the
     * constructor; the worker sends every state message here and handleMessage below is its
     * callback.
     */
    private Handler handler;
    /**
     * Created lazily by startWorker or stopWorker and set back to null by scheduleNext when the
     * queue drains, so a fresh thread is made for the next batch.
     */
    private DownloadThread downloadThread;
    private int lastPercent = 0; // 通知栏最后一次的百分比

    /**
     * Registering for connectivity changes lets a download stalled by a lost network resume on its
     * own; networkReceiver is already assigned here because field initializers run before the
     * constructor body.
     */
    public DownloadManager(Context context) {
        this.context = context;
        taskQueue = new ConcurrentLinkedQueue<DownloadTask>();
        listeners = new HashSet<DownloadListener>();
        handler = new Handler(this);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * 下载任务
     */
    public static class DownloadTask implements Cloneable {
        /**
         * Drawn from the full int range; it keys this task's notification and the request code of
         * its completion PendingIntent.
         */
        public int id = new Random().nextInt() + 1000;
        public String url;
        public String name;
        public String title;
        public String version;
        public int percent;
        public long totalSize = 0;
        public long downloadedSize = 0;
        public int state;
        /**
         * Raised by cancelTask or release on another thread and checked by the worker's read loop,
         * hence volatile; the worker sets it to false whenever it polls the task.
         */
        volatile boolean cancelled = false;
        /**
         * Set only while a request runs so cancelTask can shut the connection down and unblock a
         * read; download clears it in its finally block.
         */
        HttpClient httpClient;
        /**
         * Incremented by handleError and used only in log text.
         */
        int errorCount = 0;

        /**
         * Private, so tasks come only from addTask; sizes and percent start at zero and state at
         * 0, the QUEUED value.
         */
        private DownloadTask(String url, String name, String title, String version) {
            this.url = url;
            this.name = name;
            this.title = title;
            this.version = version;
        }

        /**
         * 复制一个Task信息
         *
         * @return
         */
        protected DownloadTask copy() {
            // Object.clone gives a shallow field copy: strings and httpClient are shared, while
            // numbers, state and the cancelled flag are snapshots, so later progress on the live
            // task does not show in the copy. Since the class implements Cloneable, the catch
            // branch is not reached in practice.
            try {
                return (DownloadTask) super.clone();
            } catch (CloneNotSupportedException e) {
                Logger.exception("DownloadManager", "", e);
                return null;
            }
        }

        /**
         * Routes clone through copy so both return the same shallow copy with the checked
         * exception already handled.
         */
        @Override
        protected Object clone() {
            return copy();
        }
    }

    /**
     * 下载任务的回调接口
     */
    public static interface DownloadListener {
        /**
         * Sent before the request goes out, so sizes and percent are whatever the task held from
         * an earlier attempt, zero on a first run.
         */
        void onStart(String url, String name, long totalSize, long downloadedSize, int percent);

        /**
         * Fired when a task enters the queue, both from addTask and when a failed download is
         * requeued because the network is down.
         */
        void onQueued(String url, String name);

        /**
         * Fired after every written chunk of up to 100 KB; percent stays 0 while the total size is
         * unknown.
         */
        void onProgress(String url, String name, long totalSize, long downloadedSize, int percent);

        /**
         * Fired only when the final .apk exists, after the install request has been made.
         */
        void onComplete(String url, String name, File file);

        /**
         * When the network is down this follows an onQueued for the same task, which stays in the
         * queue.
         */
        void onError(String url, String name);

        /**
         * Fired first when the running task is cancelled; onRemoved follows once the worker stops
         * the transfer.
         */
        void onPause(String url, String name);

        /**
         * Fired for queued tasks removed by cancelTask and for a running task once its cancelled
         * transfer ends.
         */
        void onRemoved(String url, String name, long totalSize, long downloadedSize);
    }


    /**
     * One Notification object shared by all tasks and states; each notify call passes the task id,
     * so different tasks still get separate status-bar entries.
     */
    private Notification notification;

    /**
     * 创建通知
     *
     * @param message
     * @return
     */
    private Notification buildNotification(Message message) {
        Bundle bundle = message.getData();
        String packageName = bundle.getString("name");
        String title = bundle.getString("title");
        int percent = bundle.getInt("percent");
        // Created once and then mutated for every task and state, so each case must set every
        // field it relies on.
        if (notification == null) {
            notification = new Notification();
            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.china_baoku_notify_layout);
        }
        // Reset the parts that vary so views shown for an earlier state do not linger; the cases
        // below turn back on what they need.
        notification.contentView.setImageViewResource(R.id.notify_icon_img, android.R.drawable.stat_sys_download);
        notification.when = System.currentTimeMillis();
        notification.contentView.setTextViewText(R.id.notify_title_text, title);
        notification.contentView.setViewVisibility(R.id.notify_top_layout, View.GONE);
        notification.contentView.setViewVisibility(R.id.notify_message_text, View.GONE);
        Intent intent;
        String message1;
        // Handles START, PROGRESS, COMPLETE, PAUSE, REMOVE and ERROR; dispatchMessage never sends
        // QUEUED here.
        switch (message.arg1) {
            case DOWNLOAD_STATE_START:
                notification.icon = android.R.drawable.stat_sys_download;
                notification.contentView.setViewVisibility(R.id.notify_top_layout, View.VISIBLE);
                // While bytes flow, the entry is ongoing and cannot be swiped away, and tapping it
                // opens BaoKuActivity.
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                notification.contentView.setProgressBar(R.id.notify_progressbar, 100, percent, false);
                notification.contentView.setTextViewText(R.id.notify_percent_text,
                        String.format("%3d%%", percent));
                notification.contentIntent = PendingIntent.getActivity(context, 100, new Intent(context, BaoKuActivity.class), 0);
                break;
            case DOWNLOAD_STATE_PROGRESS:
                notification.icon = android.R.drawable.stat_sys_download;
                notification.contentView.setViewVisibility(R.id.notify_top_layout, View.VISIBLE);
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                notification.contentView.setProgressBar(R.id.notify_progressbar, 100, percent, false);
                notification.contentView.setTextViewText(R.id.notify_percent_text,
                        String.format("%3d%%", percent));
                notification.contentIntent = PendingIntent.getActivity(context, 100, new Intent(context, BaoKuActivity.class), 0);
                break;
            case DOWNLOAD_STATE_COMPLETE:
                String path = bundle.getString("path");
                notification.icon = android.R.drawable.stat_sys_download_done;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setViewVisibility(R.id.notify_message_text, View.VISIBLE);
                // Tapping the finished entry starts BaoKuService with the package name and file
                // path. The task id as request code with FLAG_UPDATE_CURRENT gives each task its
                // own PendingIntent and refreshes its extras.
                intent = new Intent(context, BaoKuService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("package", packageName);
                intent.putExtra("path", path);
                notification.contentIntent = PendingIntent.getService(context, bundle.getInt("id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                message1 = context.getString(R.string.china_baoku_message_info_downloaded);
                notification.contentView.setTextViewText(R.id.notify_message_text, message1);
                break;
            case DOWNLOAD_STATE_PAUSE:
                notification.icon = android.R.drawable.stat_sys_download_done;
                // PAUSE keeps the entry non-clearable and sets no contentIntent, so it keeps
                // whichever one the shared notification last received.
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                notification.contentView.setViewVisibility(R.id.notify_message_text, View.VISIBLE);
                message1 = context.getString(R.string.china_baoku_message_info_stopping);
                notification.contentView.setTextViewText(R.id.notify_message_text, message1);
                break;
            case DOWNLOAD_STATE_REMOVE:
                notification.icon = android.R.drawable.stat_sys_download_done;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setViewVisibility(R.id.notify_message_text, View.VISIBLE);
                message1 = context.getString(R.string.china_baoku_message_info_stoped);
                notification.contentView.setTextViewText(R.id.notify_message_text, message1);
                break;
            case DOWNLOAD_STATE_ERROR:
                notification.icon = android.R.drawable.stat_sys_download_done;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setViewVisibility(R.id.notify_message_text, View.VISIBLE);
                // The text comes from arg2, the error code; a code without a mapping gives null
                // text.
                message1 = getErrorMessage(message.arg2);
                Logger.d("DownloadManager", "错误信息:" + message1);
                notification.contentView.setTextViewText(R.id.notify_message_text, message1);
                break;
        }
        return notification;
    }

    public static String buildFileName(String packageName, String version) {
        StringBuilder fileName = new StringBuilder();
        fileName.append(packageName);
        if (!StringUtil.isEmpty(version)) {
            fileName.append("@").append(version);
        }
        fileName.append(".").append("apk");
        return fileName.toString();
    }

    /**
     * 下载消息 构造
     *
     * @param errorCode
     * @param downloadTask
     * @return
     */
    private Message createMessage(int errorCode, DownloadTask downloadTask) {
        // Snapshots the task into the Bundle at send time, so the handler thread sees that
        // moment's values even though the worker keeps changing the task; arg1 carries the state
        // and arg2 the error code.
        Message message = new Message();
        message.what = DOWNLOAD_MESSAGE;
        message.arg1 = downloadTask.state;
        message.arg2 = errorCode;
        Bundle bundle = new Bundle();
        bundle.putInt("percent", downloadTask.percent);
        bundle.putLong("size", downloadTask.totalSize);
        bundle.putLong("progress", downloadTask.downloadedSize);
        bundle.putString("url", downloadTask.url);
        bundle.putString("name", downloadTask.name);
        bundle.putString("title", downloadTask.title);
        bundle.putString("version", downloadTask.version);
        // The id keys the notification and the completion PendingIntent in buildNotification.
        bundle.putInt("id", downloadTask.id);
        message.setData(bundle);
        return message;
    }

    /**
     * Maps a negative error code to a string resource; DOWNLOAD_ERROR_NONE and any unlisted code
     * give null.
     */
    private String getErrorMessage(int errorCode) {
        String message = null;
        switch (errorCode) {
            case DOWNLOAD_ERROR_DOWNLOAD_NO_NETWORK:
                message = context.getString(R.string.china_baoku_message_error_nonetwork);
                break;
            case DOWNLOAD_ERROR_DOWNLOAD_NO_SPACE:
                message = context.getString(R.string.china_baoku_message_error_nospace);
                break;
            case DOWNLOAD_ERROR_DOWNLOAD_SOCKET_CONNECT_FAILURE:
                message = context.getString(R.string.china_baoku_message_error_networkabort);
                break;
            case DOWNLOAD_ERROR_DOWNLOAD_CONNECT_TIME_OUT_ERROR:
                message = context.getString(R.string.china_baoku_message_error_timeout);
                break;
            case DOWNLOAD_ERROR_DOWNLOAD_REQUEST_URL_EMPTY:
                message = context.getString(R.string.china_baoku_message_error_timeout);
                break;
            case PACKAGE_ERROR:
                message = context.getString(R.string.china_baoku_message_error_package);
                break;
        }
        return message;
    }

    /**
     * 添加一个任务到任务队列中
     *
     * @param task
     */
    private void enqueue(DownloadTask task) {
        // Called from addTask on the caller's thread and from shouldRetry on the worker.
        task.state = DOWNLOAD_STATE_QUEUED; // 任务放入到下载队列,变成队列状态.
        taskQueue.offer(task);
        // The QUEUED message is posted before scheduling, so on the same handler queue onQueued
        // arrives ahead of any onStart for this task.
        handler.sendMessage(createStartMessage(task));
        scheduleNext();
    }

    /**
     * 创建下载消息
     *
     * @param task
     * @return
     */
    private Message createStartMessage(DownloadTask task) {
        // Used for every state that carries no error; arg1 is whatever state the task holds at
        // this moment.
        return createMessage(DOWNLOAD_ERROR_NONE, task);
    }


    /**
     * 网络发生变化的时候、通知下载任务继续
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        // Runs on the main thread for every connectivity change, connect or disconnect alike.
        // scheduleNext posts a poll when the network is back, or drops a pending one when it is
        // gone.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 当网络变化了,需要通知下载线程继续下载
            Logger.d("DownloadManager", "网络变化了..");
            scheduleNext();
        }
    };

    /**
     * 分发下载任务消息
     *
     * @param msg
     */
    private void dispatchMessage(Message msg) {
        // Reads the keys written by createMessage, so both sides must keep the same key names.
        if (msg != null && msg.getData() != null) {
            Bundle bundle = msg.getData();
            String url1 = bundle.getString("url");
            String name = bundle.getString("name");
            long size1 = bundle.getLong("size");
            long process = bundle.getLong("progress");
            int percent1 = bundle.getInt("percent");
            int id = bundle.getInt("id");
            Iterator<DownloadListener> it = listeners.iterator();
            // arg1 is the task state at send time and selects the notification and the callback.
            if (msg.arg1 == DOWNLOAD_STATE_QUEUED) {
                while (it.hasNext()) {
                    DownloadListener l = it.next();
                    l.onQueued(url1, name);
                }
            } else if (msg.arg1 == DOWNLOAD_STATE_START) {
                Logger.d("DownloadManager", "任务开始...");
                notification = buildNotification(msg);
                notificationManager.notify(id, notification);
                // Reset per task so the next download's first progress refresh is measured from
                // zero.
                lastPercent = 0;
                while (it.hasNext()) {
                    DownloadListener l = it.next();
                    l.onStart(url1, name, size1, process, percent1);
                }
            } else if (msg.arg1 == DOWNLOAD_STATE_PROGRESS) {
                // 进度每增加7%或到达100%时才刷新通知
                if ((percent1 - lastPercent) >= 7 || percent1 == 100) {
                    // For example, with lastPercent 0, updates at 3 and 6 are skipped and 7
                    // refreshes and stores 7, so 14 is the next refresh; listeners below still get
                    // every update.
                    lastPercent = percent1;
                    notification = buildNotification(msg);
                    notificationManager.notify(id, notification);
                }
                while (it.hasNext()) {
                    DownloadListener l = it.next();
                    l.onProgress(url1, name, size1, process, percent1);
                }
            } else if (msg.arg1 == DOWNLOAD_STATE_COMPLETE) {
                Logger.d("DownloadManager", "任务完成");
                String path = bundle.getString("path");
                // Without a path or an existing file, the message is dropped: no notification, no
                // install and no onComplete.
                if (StringUtil.isEmpty(path)) {
                    return;
                }
                File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                notification = buildNotification(msg);
                notificationManager.notify(id, notification);
                // The install request comes before the listeners hear of completion.
                ApkInstaller.install(context, file);
                while (it.hasNext()) {
                    DownloadListener l = it.next();
                    l.onComplete(url1, name, file);
                }
            } else if (msg.arg1 == DOWNLOAD_STATE_ERROR) {
                Logger.d("DownloadManager", "任务错误");
                notification = buildNotification(msg); // 创建错误通知
                notificationManager.notify(id, notification);
                while (it.hasNext()) {
                    DownloadListener l = it.next();
                    l.onError(url1, name);
                }
            } else if (msg.arg1 == DOWNLOAD_STATE_PAUSE) {
                notification = buildNotification(msg);
                notificationManager.notify(id, notification);
                while (it.hasNext()) {
                    DownloadListener l = it.next();
                    l.onPause(url1, name);
                }
            } else if (msg.arg1 == DOWNLOAD_STATE_REMOVE) {
                notification = buildNotification(msg);
                notificationManager.notify(id, notification);
                // notify followed at once by cancel means the net effect is that the task's
                // status-bar entry is cleared.
                notificationManager.cancel(id);
                while (it.hasNext()) {
                    DownloadListener l = it.next();
                    l.onRemoved(url1, name, size1, process);
                }
            }
        }
    }

    /**
     * what value marking the manager's own messages; handleMessage ignores any other.
     */
    private static final int DOWNLOAD_MESSAGE = 123;
    /**
     * State codes travel in DownloadTask.state and Message.arg1 and are compared by value, so each
     * must stay distinct.
     */
    private static final int DOWNLOAD_STATE_QUEUED = 0;
    private static final int DOWNLOAD_STATE_START = 1;
    private static final int DOWNLOAD_STATE_PROGRESS = 2;
    private static final int DOWNLOAD_STATE_COMPLETE = 3;
    private static final int DOWNLOAD_STATE_ERROR = 6;
    private static final int DOWNLOAD_STATE_PAUSE = 4;
    private static final int DOWNLOAD_STATE_REMOVE = 5;

    /**
     * Error codes travel in Message.arg2; 0 means none and failures are negative.
     */
    private static final int DOWNLOAD_ERROR_NONE = 0;// 无错误
    private static final int DOWNLOAD_ERROR_DOWNLOAD_REQUEST_URL_EMPTY = -1;// 请求地址为空
    private static final int DOWNLOAD_ERROR_DOWNLOAD_NO_NETWORK = -2;// 网络不可用
    private static final int DOWNLOAD_ERROR_DOWNLOAD_SOCKET_CONNECT_FAILURE = -3;// Socket连接失败
    private static final int DOWNLOAD_ERROR_DOWNLOAD_CONNECT_TIME_OUT_ERROR = -4;// 连接超时
    private static final int DOWNLOAD_ERROR_DOWNLOAD_NO_SPACE = -5;// SDcard空间不足
    private static final int PACKAGE_ERROR = -6; // 包解析错误,也就是认为该文件不是apk文件

    /**
     * 开始下载
     */
    private void startWorker() {
        // Creates and starts the worker on first use; startDownload then posts a single poll
        // unless a task is already running.
        if (downloadThread == null) {
            downloadThread = new DownloadThread();
            downloadThread.start();
        }
        downloadThread.startDownload();
    }

    private void stopWorker() {
        // Also creates the worker when absent so scheduleNext can quit it right afterwards;
        // stopDownload only drops a pending poll and does not interrupt a running transfer.
        if (downloadThread == null) {
            downloadThread = new DownloadThread();
            downloadThread.start();
        }
        downloadThread.stopDownload();
    }

    /**
     * 安排，检查是否还有下载任务，如果有，就继续加载
     */
    private synchronized void scheduleNext() {
        // 当网络不可用.
        boolean available = NetworkUtil.isNetworkAvailable(context, false);
        // The method is synchronized because the main thread and the worker both call it and may
        // create or null downloadThread; release uses the same lock. The network is checked first,
        // so with no network the worker is kept idle and the connectivity receiver triggers the
        // next attempt.
        if (!available) {
            Logger.d("DownloadManager", "当前网络不可用,请求下载结束.");
            stopWorker();
            return;
        }

        // A running, uncancelled task will call scheduleNext itself when it finishes, so nothing
        // is done now.
        if (isDownloading()) {
            return;
        }

        // A non-empty queue posts a poll. When the queue is empty, any pending poll is dropped,
        // the worker's looper is quit and the thread forgotten, so the next addTask builds a new
        // one.
        if (!taskQueue.isEmpty()) {
            Logger.d("DownloadManager", "progressData : 下载队列不为空");
            startWorker();
        } else {
            Logger.d("DownloadManager", "progressData : 下载队列为空");
            stopWorker();
            downloadThread.quit();
            downloadThread = null;
        }
    }

    /**
     * 判断当前是否正在下载
     *
     * @return
     */
    private boolean isDownloading() {
        // A cancelled task counts as not downloading, so a cancel followed by addTask reaches
        // startWorker; startDownload still refuses while currentTask is set.
        return runningTask() != null;
    }

    /**
     * The running task, read once so that the download thread cannot clear it in between; null when
     * none runs or it is cancelled.
     */
    private DownloadTask runningTask() {
        DownloadThread t = downloadThread;
        DownloadTask current = t != null ? t.currentTask : null;
        return current != null && !current.cancelled ? current : null;
    }

    /**
     * 获取所有的任务<br/>
     * 如果当前有任务正在下载也放置在其中第一个位置, <br/>
     * 任务对应的值，是任务的Copy值.<br/>
     * 任务的Copy值，如果修改，不会影响原来的对象值<br/>
     *
     * @return
     */
    public List<DownloadTask> getTasks() {
        // Built from copies, so callers may read or change them without touching live tasks; a
        // cancelled running task is left out, and the queued part is a weakly consistent view of
        // the concurrent queue.
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        DownloadTask current = runningTask();
        if (current != null) {
            DownloadTask task = current.copy();
            if (task != null) {
                list.add(task);
            }
        }
        for (DownloadTask task : taskQueue) {
            DownloadTask ts = task.copy();
            if (ts != null) {
                list.add(ts);
            }
        }
        return list;
    }

    /**
     * 删除正在下载或者下载队列中的任务
     *
     * @param url
     */
    public void cancelTask(String url) {
        // A null or empty URL matches nothing and is ignored.
        if (StringUtil.isEmpty(url)) {
            return;
        }
        DownloadTask current = runningTask();
        // For the running task, PAUSE is set and sent before cancelled is raised, so that snapshot
        // carries PAUSE; the worker later reports REMOVE when its loop or request ends.
        if (current != null && current.url.equals(url)) {
            Logger.d("DownloadManager", "正在移除下载中的任务...");
            DownloadTask task = current;
            task.state = DOWNLOAD_STATE_PAUSE;
            handler.sendMessage(createStartMessage(task));
            task.cancelled = true;
            // Shutting the connection down makes a blocked execute or read fail at once instead of
            // waiting for the next chunk or the 10 second timeout; the partial temp file is kept
            // for a later Range resume.
            if (task.httpClient != null) {
                task.httpClient.getConnectionManager().shutdown();
            }
        } else {
            // Otherwise the first queued task with that URL is removed and reported as REMOVE;
            // when none matches, nothing happens.
            Iterator<DownloadTask> it = taskQueue.iterator();
            while (it.hasNext()) {
                DownloadTask task = it.next();
                if (url.equals(task.url)) {
                    it.remove();
                    task.state = DOWNLOAD_STATE_REMOVE;
                    task.cancelled = true;
                    handler.sendMessage(createStartMessage(task));
                    break;
                }
            }
        }
    }

    /**
     * 添加下载任务
     *
     * @param url
     * @param name
     * @param title
     * @param version
     */
    public void addTask(String url, String name, String title, String version) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        // Duplicates are checked only against the queue; the running task has already been polled
        // out of it.
        Iterator<DownloadTask> it = taskQueue.iterator();
        while (it.hasNext()) {
            DownloadTask task = it.next();
            if (url.equals(task.url)) {
                Logger.log("DownloadManager", "已存在相同任务");
                Toast.makeText(context, R.string.china_baoku_download_tip_task_exist, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        DownloadTask task = new DownloadTask(url, name, title, version);
        String tip = context.getString(R.string.china_baoku_download_tip_task_added, title);
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
        enqueue(task);
    }

    /**
     * 注册一个下载回调
     *
     * @param listener
     */
    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * 注销一个回调
     *
     * @param listener
     */
    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * 获取当前任务列表的数目
     *
     * @return
     */
    public int getTaskCount() {
        // Counts the running task as one unless it is cancelled; two queued plus one downloading
        // gives 3.
        int count = taskQueue.size(); // 任务队列中的数据
        int n = isDownloading() ? 1 : 0; //当前下载中的任务
        return count + n;
    }

    /**
     * 清空工作
     */
    public void release() {
        // Unregistering first stops connectivity broadcasts from rescheduling work during
        // teardown.
        context.unregisterReceiver(networkReceiver);
        listeners.clear();
        taskQueue.clear();
        notificationManager.cancelAll();
        // Only flags the running task and does not shut its connection, so its loop stops at the
        // next chunk boundary; listeners are already cleared by then.
        if (downloadThread != null && downloadThread.currentTask != null) {
            downloadThread.currentTask.cancelled = true;
        }
        // Quit under the lock scheduleNext uses, so it cannot overlap that method creating or
        // nulling the worker.
        synchronized (this) {
            if (downloadThread != null) {
                downloadThread.quit();
            }
        }
    }

    /**
     * Only DOWNLOAD_MESSAGE is dispatched; returning true for every message keeps the Handler from
     * passing it on to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DOWNLOAD_MESSAGE:
                dispatchMessage(msg);
                break;
        }
        return true;
    }

    /**
     * Worker with its own Looper from LooperThread that handles one task per what-0 message, so
     * tasks on one worker run strictly one after another.
     */
    private class DownloadThread extends LooperThread implements Handler.Callback {
        /**
         * Bound to this thread's Looper and created on the first startDownload or stopDownload,
         * both of which run under scheduleNext's lock.
         */
        private Handler handler;
        /**
         * Volatile because runningTask, startDownload and release read it from other threads.
         */
        private volatile DownloadTask currentTask = null;

        public DownloadThread() {
            super("DownloadThread");
        }

        @SuppressWarnings("unused")
        @Override
        public boolean handleMessage(Message msg) {
            // Each what-0 message takes one task; null means the queue emptied after the message
            // was posted.
            currentTask = taskQueue.poll();
            if (currentTask != null) {
                currentTask.cancelled = false;
                // Blocks this thread for the whole transfer, so later polls wait in the looper
                // queue.
                download(currentTask);
                // Cleared before scheduleNext; otherwise isDownloading would still see this task,
                // return early and leave the queue stalled.
                currentTask = null;
            }
            scheduleNext();
            return true;
        }

        public void startDownload() {
            if (handler == null) {
                handler = new Handler(getLooper(), this);
            }
            // Uses the raw field, so even a cancelled but still running task blocks a new poll;
            // that task's own scheduleNext call picks up the queue instead.
            if (currentTask != null) {
                Logger.d("DownloadManager", "有任务在下载中,请稍候");
                return; // 当前有任务在下载.
            }
            handler.sendEmptyMessage(0); // 发送请求,下载消息
        }

        public void stopDownload() {
            if (handler == null) {
                handler = new Handler(getLooper(), this);
            }
            // Removing what-0 messages drops polls that have not run yet; a transfer already
            // inside handleMessage goes on.
            handler.removeMessages(0); // 移除下载消息
        }

        private void download(DownloadTask task) {
            String fileName = buildFileName(task.name, task.version);
            File tempDir = new File(DownloadPaths.tempDir);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            File downloadDir = new File(DownloadPaths.downloadDir);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            // A finished file from an earlier run skips the network entirely: COMPLETE is sent
            // with its path, no request is made and the archive is not parsed again here.
            File localFile = new File(downloadDir, fileName);
            if (localFile.exists()) {
                Logger.d("DownloadManager", "文件已经存在");
                task.state = DOWNLOAD_STATE_COMPLETE;
                Message message = createStartMessage(task);
                {
                    Bundle bundle = message.getData();
                    bundle.putString("path", localFile.getAbsolutePath());
                }
                DownloadManager.this.handler.sendMessage(message);
            } else {
                File tempFile = new File(tempDir, (fileName + ".temp"));
                HttpResponse httpResp = null;
                DefaultHttpClient httpClient;
                HttpGet httpGet = null;
                try {
                    // The request address comes from UrlResolver.resolve; an empty result ends the
                    // task with URL_EMPTY and it is not requeued.
                    String requestUrl = UrlResolver.resolve(task.url);
                    if (StringUtil.isEmpty(requestUrl)) {
                        Logger.e("DownloadManager", "请求下载地址失败!");
                        task.state = DOWNLOAD_STATE_ERROR;
                        DownloadManager.this.handler.sendMessage(createMessage(DOWNLOAD_ERROR_DOWNLOAD_REQUEST_URL_EMPTY, task));
                    } else {
                        Logger.log("DownloadManager", "应用名%s,下载地址:%s", task.name, requestUrl);
                        requestUrl = requestUrl.replace("\n", "").trim();
                        task.state = DOWNLOAD_STATE_START;
                        // START is sent before the request, so onStart precedes any bytes.
                        DownloadManager.this.handler.sendMessage(createStartMessage(task));
                        httpClient = new DefaultHttpClient();
                        {
                            HttpParams httpParams = new BasicHttpParams();
                            // 10 second connect and read timeouts: a connect timeout lands in the
                            // ConnectTimeoutException branch, a read timeout in the generic one.
                            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                            HttpConnectionParams.setSoTimeout(httpParams, 10000);
                            httpClient.setParams(httpParams);
                        }

                        httpGet = new HttpGet(requestUrl);
                        // 缓冲文件存在,从已下载的位置续传
                        if (tempFile.exists() && tempFile.length() > 0) {
                            Logger.log("DownloadManager", "缓冲文件存在,%d", tempFile.length());
                            // A 4096-byte temp file gives "Range: bytes=4096-", and downloadedSize
                            // starts at 4096 so percentages count the bytes already saved.
                            task.downloadedSize = tempFile.length();
                            httpGet.addHeader("Range", "bytes=" + task.downloadedSize + "-");
                        }
                        // Published before execute so cancelTask can abort the request even while
                        // it is still connecting.
                        task.httpClient = httpClient;
                        httpResp = httpClient.execute(httpGet);
                        // A 200 instead of a partial response means the server sent the whole file
                        // despite the Range; the temp file is deleted and the count reset so the
                        // body is not appended after the old bytes.
                        if (task.downloadedSize > 0 && httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            tempFile.delete();
                            task.downloadedSize = 0;
                        }
                        writeResponse(httpResp, task, tempFile, localFile);
                    }
                } catch (ConnectTimeoutException e) {
                    // Connect timeouts report a timeout error directly and are never requeued.
                    Logger.e("DownloadManager", String.format("请求下载文件-->超时%s发现ConnectTimeoutException, 错误次数:%d", task.title, task.errorCount), e);
                    task.state = DOWNLOAD_STATE_ERROR;
                    DownloadManager.this.handler.sendMessage(createMessage(DOWNLOAD_ERROR_DOWNLOAD_CONNECT_TIME_OUT_ERROR, task));
                } catch (Exception e) {
                    // Everything else, including failures caused by cancelTask shutting the
                    // connection, goes to handleError, which tells cancellation apart from real
                    // errors.
                    handleError(e, task);
                } finally {
                    if (task.httpClient != null) {
                        // The connection is always released and the reference dropped, so
                        // cancelTask no longer sees a client for a finished task.
                        task.httpClient.getConnectionManager().shutdown();
                        task.httpClient = null;
                    }
                }
            }
        }

        private void writeResponse(HttpResponse httpResp, DownloadTask task, File tempFile, File localFile) {
            HttpEntity entity = httpResp.getEntity();
            FileOutputStream fos = null;
            InputStream bis = null;
            try {
                long contentLength = entity.getContentLength();
                // Content-Length counts only the bytes still to come, so with 4096 saved and 10000
                // sent the total is 14096; an unknown length (-1) keeps totalSize at -1.
                task.totalSize = contentLength < 0 ? -1 : contentLength + task.downloadedSize;
                // Append mode puts resumed bytes after the saved ones; after a 200 reset the file
                // was deleted, so writing starts from empty.
                fos = new FileOutputStream(tempFile, true);
                bis = entity.getContent();
                int length = 0;
                byte[] buffer = new byte[1024 * 100];
                // cancelled is checked before each read, so a cancel takes effect at the next
                // chunk boundary unless the connection shutdown aborts the read first.
                while (!task.cancelled && (length = bis.read(buffer)) != -1) {
                    try {
                        fos.write(buffer, 0, length);
                    } catch (IOException e) {
                        // A failed write is the only case reported as NO_SPACE; the loop stops
                        // and, with the sizes falling short, no further message is sent below.
                        task.state = DOWNLOAD_STATE_ERROR;
                        DownloadManager.this.handler.sendMessage(createMessage(DOWNLOAD_ERROR_DOWNLOAD_NO_SPACE, task)); // SD卡空间不足
                        break;
                    }
                    task.downloadedSize += length;
                    // Multiplies in long before dividing: 7048 of 14096 gives 704800 / 14096 = 50;
                    // with an unknown total the percent stays 0.
                    task.percent = task.totalSize > 0 ? (int) (task.downloadedSize * 100 / task.totalSize) : 0;
                    task.state = DOWNLOAD_STATE_PROGRESS;
                    // One PROGRESS message per chunk; dispatchMessage throttles the notification
                    // but not the listeners.
                    DownloadManager.this.handler.sendMessage(createStartMessage(task));
                }
                // With no Content-Length, a stream that reached its end (-1) defines the total so
                // the completion test passes; a cancelled or failed loop leaves totalSize at -1.
                if (task.totalSize < 0 && length == -1) {
                    task.totalSize = task.downloadedSize;
                }
                Logger.log("DownloadManager", "size=%d, progress=%d", task.totalSize, task.downloadedSize);
                // Complete once the known total is reached: the temp file is moved into the
                // download directory and then parsed as an APK.
                if (task.totalSize >= 0 && task.downloadedSize >= task.totalSize) { // 下载完成
                    tempFile.renameTo(localFile);
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = null;
                    try {
                        // An exception here leaves packageInfo null, so anything that is not a
                        // readable APK is deleted and reported as PACKAGE_ERROR.
                        packageInfo = pm.getPackageArchiveInfo(localFile.getAbsolutePath(), 0);
                    } catch (Exception e) {

                    }

                    if (packageInfo == null) {
                        Logger.d("DownloadManager", "解析包出错");
                        localFile.delete();
                        task.state = DOWNLOAD_STATE_ERROR;
                        Message msg = createMessage(PACKAGE_ERROR, task);
                        DownloadManager.this.handler.sendMessage(msg);
                        return;
                    }
                    task.state = DOWNLOAD_STATE_COMPLETE;
                    Message msg = createStartMessage(task);
                    {
                        Bundle bundle = msg.getData();
                        bundle.putString("path", localFile.getAbsolutePath());
                    }
                    DownloadManager.this.handler.sendMessage(msg);
                } else {
                    if (task.cancelled) { // 暂停任务
                        // A transfer cut short by cancellation ends as REMOVE, and the temp file
                        // is kept for a Range resume.
                        task.state = DOWNLOAD_STATE_REMOVE;
                        DownloadManager.this.handler.sendMessage(createStartMessage(task));
                    }
                }
            } catch (IOException ex) {
                // Both catches go to handleError, which separates cancellation from real failures
                // the same way as in download.
                handleError(ex, task);
            } catch (Exception e) {
                handleError(e, task);
            } finally {
                // Close errors are ignored; the finally block also runs after the early return on
                // a parse failure, so the streams are always closed.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        private void handleError(Exception e, DownloadTask task) {
            // An exception on a cancelled task is expected, for example from cancelTask shutting
            // the connection, so it ends as REMOVE rather than an error.
            if (task.cancelled) {
                Logger.d("DownloadManager", "已经停止下载!");
                task.state = DOWNLOAD_STATE_REMOVE;
                DownloadManager.this.handler.sendMessage(createStartMessage(task));
            } else {
                task.errorCount++;
                Logger.e("DownloadManager",
                        String.format("请求下载文件%s发现IOExcetion, 错误次数:%d", task.title, task.errorCount),
                        e);
                // When shouldRetry returns true it has already requeued the task, so listeners get
                // onQueued and then onError with NO_NETWORK. The task then waits in the queue with
                // state ERROR until polled again. With the network up, the task is dropped with
                // SOCKET_CONNECT_FAILURE.
                if (shouldRetry(task)) {
                    task.state = DOWNLOAD_STATE_ERROR;
                    DownloadManager.this.handler.sendMessage(createMessage(DOWNLOAD_ERROR_DOWNLOAD_NO_NETWORK, task));
                } else {
                    task.state = DOWNLOAD_STATE_ERROR;
                    DownloadManager.this.handler.sendMessage(createMessage(DOWNLOAD_ERROR_DOWNLOAD_SOCKET_CONNECT_FAILURE, task));
                }
            }
        }

        /**
         * 网络不可用时把任务重新放回队列
         */
        private boolean shouldRetry(DownloadTask task) {
            // Runs on the worker; enqueue's scheduleNext finds no network and only drops pending
            // polls, leaving the connectivity receiver to resume the queue later.
            boolean available = NetworkUtil.isNetworkAvailable(context, false);
            if (!available) {
                enqueue(task);
                return true;
            }
            return false;
        }
    }
}
