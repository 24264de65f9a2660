/*
 * Queues MP3 downloads and runs them one at a time on a background HandlerThread that is started
 * only when there is work. A partly downloaded file in the cache directory is resumed with an HTTP
 * Range request, then moved into the music directory when complete. Each state change of a task (0
 * waiting, 1 started, 2 progress, 3 finished, 4 stopping, 5 cancelled, 6 error) is posted as a
 * Message with what 123 to a Handler on the creating thread. dispatchMessage turns these into
 * status-bar notifications and listener callbacks. A connectivity receiver, registered in the
 * constructor and removed in release, re-runs refreshWorker so queued tasks resume when the
 * network returns.
 */
package oms.mmc.xiuxingzhe.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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

import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.core.AppStorage;
import oms.mmc.xiuxingzhe.core.MessageHelper;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.util.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 下载操作类
 * 该类比较简单的实现, 主要功能:
 * <ul>
 * <li>1都有任务的时候,显示状态栏提示</li>
 * <li>4,无任务的时候没有线程,有任务才开线程</li>
 * </ul>
 *
 */
public class DownloadManager implements Handler.Callback {

    /**
     * 下载监听
     */
    public interface DownloadListener {
        /**
         * Called for state 0. This happens both when addTask queues a task and when a failed task
         * is put back in the queue while offline.
         */
        void onAdd(String url, String name);

        /**
         * Called for state 1. The message is sent before the temp file length is read, so progress
         * is whatever the task held beforehand.
         */
        void onStart(String url, String name, long size, long progress, int percent);

        /**
         * Called once per chunk read (up to 100 KB), with percent computed as progress * 100 /
         * size.
         */
        void onProgress(String url, String name, long size, long progress, int percent);

        /**
         * Called only when the finish message carries a non-empty path to a file that exists.
         */
        void onFinish(String url, String name, File file);

        /**
         * Called for state 5: a queued task removed by cancelTask, or a running task whose
         * cancelled flag was set before its loop ended or its connection failed.
         */
        void onCancel(String url, String name, long size, long progress);

        /**
         * Called for state 4, which cancelTask sends for the running task before it sets the
         * cancel flag.
         */
        void onStop(String url, String name);

        /**
         * Called for state 6; the cause is the arg2 code that buildNotification shows through
         * getErrorMessage.
         */
        void onError(String url, String name);
    }

    /**
     * 下载任务类定义
     */
    public static class DownloadTask implements Cloneable {

        /**
         * Used both as the notification id and as the request code of the completion
         * PendingIntent.
         */
        public int id = new Random().nextInt() + 1000; //id，默认为生成随机数
        public String url;//下载地址
        public String name;//下载名字
        /**
         * Total bytes, set in writeResponse as the resume offset plus the response Content-Length.
         */
        public long size = 0; //下载任务大小,字节
        /**
         * Bytes already in the temp file; seeded from the temp file length when a download
         * resumes.
         */
        public long progress = 0;//下载进度
        /**
         * Holds one of the codes 0 to 6 that buildNotification and dispatchMessage switch on.
         */
        public int state;//状态
        public int percent;//百分比

        /**
         * 是否已经被取消
         */
        volatile boolean cancelled = false;
        /**
         * Only incremented and logged; whether a failed task is retried depends on network
         * availability, not on this count.
         */
        int retryCount = 0;//用于记录尝试次数
        /**
         * Set before execute so that cancelTask, on another thread, can shut down the connection
         * and unblock a pending read.
         */
        HttpClient httpClient; //当前下载任务的 client;

        /**
         * Only addTask creates tasks; the id is drawn at construction.
         */
        private DownloadTask(String url, String name) {
            this.url = url;
            this.name = name;
        }

        /**
         * 拷贝任务
         */
        protected DownloadTask copy() {
            // A shallow field copy gives getTasks a snapshot that the download thread will not
            // change afterwards; the copy still points to the same httpClient.
            try {
                return (DownloadTask) super.clone();
            } catch (CloneNotSupportedException e) {
                Logger.logException("DownloadManager", "", e);
            }
            // Callers check for null and skip the task.
            return null;
        }

        @Override
        protected Object clone() {
            // Routes Object.clone through copy so both give the same shallow snapshot.
            return copy();
        }
    }

    /**
     * 下载线程类, 将全部的下载功能放到内部的线程中
     * Message 生成规则：Message有4个字段：
     * <p>
     * msg.arg1用于状态通知
     * msg.arg2如果不是0，则用于错误码
     * msg.data用于文件的下载信息传递,包括url,size,percent等
     */
    private class DownloadThread extends HandlerThread implements Handler.Callback {

        /**
         * Bound to this thread's Looper, so downloads run here and not on the caller's thread. It
         * is created lazily because getLooper needs the thread to be started.
         */
        private Handler handler;
        /**
         * Volatile because runningTask and release read it from the main thread while this thread
         * sets and clears it.
         */
        private volatile DownloadTask currentTask = null;

        public DownloadThread() {
            super("DownloadThread");
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Each message handles at most one task. refreshWorker, run afterwards, posts the next
            // message if the queue is still non-empty, which chains the tasks one after another.
            currentTask = pendingTasks.poll();
            if (currentTask != null) { //当前任务有效
                //当前任务还没有被取消
                currentTask.cancelled = false;
                // Blocks this thread until the task finishes, fails or is cancelled.
                downloadTask(currentTask);
                // Cleared before refreshWorker, so isDownloading reports false and the next queued
                // task can be started.
                currentTask = null; //完成后置null
            }

            //根据网络和队列状态刷新下载线程
            refreshWorker();
            return true;
        }

        /**
         * A cancelled task is reported as cancelled (5), whatever the exception. Otherwise the
         * task is requeued if the device is offline (error -2), or dropped with error -3.
         */
        private void handleError(Exception e, DownloadTask task) {
            if (task.cancelled) {
                Logger.d(TAG, "已经停止下载!");
                task.state = 5;
                DownloadManager.this.handler.sendMessage(createTaskMessage(task));
            } else {
                task.retryCount++;
                Logger.e(TAG, String.format("请求下载文件%s发现IOExcetion, 错误次数:%d", task.name, task.retryCount), e);

                /**
                 * 下载网络出现错误,将任务放回到队列中,重新下载.
                 * 开启等待下次连接成功后重新下载....
                 */
                if (queueWhenOffline(task)) {
                    // submitTask has already posted a waiting message, so listeners see onAdd
                    // followed by onError with code -2 for the same task.
                    task.state = 6;
                    DownloadManager.this.handler.sendMessage(createStatusMessage(-2, task));
                } else {
                    //打印异常,不再继续尝试
                    task.state = 6;
                    // The network is up but the request still failed, so the task is not queued
                    // again.
                    DownloadManager.this.handler.sendMessage(createStatusMessage(-3, task));
                }
            }
        }

        /**
         * Sends state 1, connects, picks between resuming and restarting from the status code,
         * then hands the stream to writeResponse. Failures become state 5 or 6 messages.
         */
        private void downloadTask(DownloadTask task) {
            DefaultHttpClient client = null;
            HttpResponse response;
            // The final file goes in the music directory, and the partial file goes in the cache
            // directory under the same name plus ".temp". For example, "abc" gives "abc.mp3" and
            // "abc.mp3.temp".
            String fileName = getFileName(task.name);
            File cacheDir = AppStorage.getMusicCacheDir();
            File saveDir = AppStorage.getMusicDir();
            File saveFile = new File(saveDir, fileName);

            /**
             * 文件存在,直接返回下载完毕
             */
            if (saveFile.exists()) {
                // An existing file counts as finished at once, with no network request and no
                // start message.
                Logger.d(TAG, "文件已经存在");
                task.state = 3;
                Message msg = createTaskMessage(task);
                msg.getData().putString("path", saveFile.getAbsolutePath());
                DownloadManager.this.handler.sendMessage(msg);
                return;
            }

            File tempFile = new File(cacheDir, fileName + ".temp");

            try {
                String uri = task.url;
                // An empty URL is reported with code -1, which getErrorMessage maps to the timeout
                // text.
                if (NetworkUtil.isEmpty(uri)) {
                    Logger.e(TAG, "请求下载地址失败!");
                    task.state = 6;
                    DownloadManager.this.handler.sendMessage(createStatusMessage(-1, task));
                    return;
                }
                // Removes embedded newlines and surrounding whitespace before the URL is parsed.
                uri = uri.replace("\n", "").trim();

                //下载开始
                task.state = 1;
                // The start notification appears before the connection is attempted.
                DownloadManager.this.handler.sendMessage(createTaskMessage(task));

                client = new DefaultHttpClient();

                // 设置超时时间
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Connection timeout is 10 seconds; hitting it raises ConnectTimeoutException,
                // which is handled separately below.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Socket read timeout is 10 seconds between packets during the transfer.
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                client.setParams(httpParameters);

                HttpGet get = new HttpGet(uri);
                // Resume example: a temp file of 40000 bytes sets progress to 40000 and sends
                // "Range: bytes=40000-".
                if (tempFile.exists() && tempFile.length() > 0) {
                    Logger.logFormat(TAG, "缓冲文件存在,%d", tempFile.length());
                    task.progress = tempFile.length();
                    get.addHeader("Range", "bytes=" + task.progress + "-");
                }

                //为当前任务注册 HttpClient
                task.httpClient = client;
                // The client is stored on the task first, so a cancel during connect or read can
                // shut it down from the main thread.
                response = task.httpClient.execute(get);
                int status = response.getStatusLine().getStatusCode();
                // A 200 reply to a Range request means the server sent the whole file, so the temp
                // file is discarded and counting restarts at 0. A 206 reply keeps appending. Any
                // other status goes through handleError.
                if (status == 200 && task.progress > 0) {
                    tempFile.delete();
                    task.progress = 0;
                } else if (status != 200 && status != 206) {
                    throw new IOException("HTTP status " + status);
                }
                writeResponse(response, task, tempFile, saveFile);

                //下载完毕,本次下载的 client 已经完成任务,清空
                task.httpClient = null;
            } catch (ConnectTimeoutException e) {
                // Caught ahead of the general handler. It reports -4 without requeueing, without
                // counting a retry, and without checking the cancel flag.
                Logger.e(TAG, String.format("请求下载文件-->超时%s发现ConnectTimeoutException, 错误次数:%d", task.name, task.retryCount), e);
                task.state = 6;
                DownloadManager.this.handler.sendMessage(createStatusMessage(-4, task));
            } catch (Exception e) {
                handleError(e, task);
            } finally {
                // Runs on every path, including the early returns. In those paths the client is
                // still null.
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        }

        /**
         * Appends the body to the temp file, posting a progress message per chunk. When all bytes
         * are present it renames the file into place and sends state 3 with the path; if it was
         * cancelled it sends state 5.
         */
        private void writeResponse(HttpResponse response, DownloadTask task, File tempFile, File saveFile) {
            HttpEntity httpEntity = response.getEntity();
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // Example: resuming at 40000 with a Content-Length of 60000 gives a size of
                // 100000.
                task.size = task.progress + httpEntity.getContentLength();
                // Append mode, so resumed bytes land after the ones already on disk.
                fos = new FileOutputStream(tempFile, true);
                is = httpEntity.getContent();
                byte[] data = new byte[100 * 1024];
                // The cancel flag is checked once per chunk, so a cancel without a connection
                // shutdown takes effect after the current read.
                while (!task.cancelled) {
                    int len = is.read(data);
                    if (len == -1) {
                        break;
                    } else {
                        try {
                            fos.write(data, 0, len);
                        } catch (IOException e) {
                            //写入文件失败
                            task.state = 6;
                            // Code -5 maps to the storage message. After the break, progress is
                            // below size, so no further message is sent from here.
                            DownloadManager.this.handler.sendMessage(createStatusMessage(-5, task));
                            break;
                        }
                        task.progress += len;
                        // Example: 50000 of 100000 bytes gives 50.
                        task.percent = (int) (task.progress * 100 / task.size);
                        task.state = 2;
                        // One message per chunk; dispatchMessage throttles how often the
                        // notification is actually redrawn.
                        DownloadManager.this.handler.sendMessage(createTaskMessage(task));
                    }
                }
                Logger.logFormat(TAG, "size=%d, progress=%d", task.size, task.progress);
                // Completion is judged only by byte count, so a transfer that reaches the full
                // size is kept even if cancel was requested.
                if (task.progress >= task.size) {
                	
                	MusicDao baokuDao = MusicDao.getInstance(context);
                	// The record is looked up by the file name without ".mp3", which is the task
                	// name. If one is found, it is moved from the "download_temp" store to
                	// "download".
                	Mp3Vo mp3Vo = baokuDao.getMusic("download_temp", saveFile.getName().replace(".mp3", ""));
 					if(!StringUtils.isEmpty(mp3Vo.getMusicId()) || !StringUtils.isEmpty(mp3Vo.getName())) {
 						// 保存下载数据
 						baokuDao.saveMusic("download", mp3Vo, -1);
 						// 删除缓存数据
 						baokuDao.deleteMusic("download_temp", mp3Vo.getMusicId());
 					}
 					
                    // The result of renameTo is not checked; the finish message is sent either
                    // way.
                    tempFile.renameTo(saveFile);
                    task.state = 3;
                    Message msg = createTaskMessage(task);
                    msg.getData().putString("path", saveFile.getAbsolutePath());
                    DownloadManager.this.handler.sendMessage(msg);
                } else if (task.cancelled) {
                    task.state = 5;
                    DownloadManager.this.handler.sendMessage(createTaskMessage(task));
                }
                
            } catch (IOException e) {
                // A read aborted by cancelTask shutting down the connection lands here. Because
                // cancelled is set, handleError reports state 5.
                handleError(e, task);
            } catch (Exception e) {
                handleError(e, task);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        /**
         * 网络断开后,将任务放回到队列里面去
         */
        private boolean queueWhenOffline(DownloadTask task) {
            // Puts the task back only when there is no network. The receiver's refreshWorker
            // starts the queue again once connectivity returns.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                submitTask(task);
                return true;
            }
            return false;
        }

        /**
         * 开始处理下载队列
         */
        public void startProcessing() {
            // getLooper waits until the thread has prepared its Looper, so the handler can be
            // created right after start().
            if (handler == null) { //首次使用时创建本线程的handler
                handler = new Handler(getLooper(), this);
            }
            // Guards against a second message while a task is running. The next task is picked up
            // through refreshWorker when the current one ends.
            if (currentTask != null) {
                Logger.d(TAG, "有任务在下载中,请稍候");
            } else {
                // handleMessage ignores what, so any message means "take the next queued task".
                handler.sendEmptyMessage(0); //发送消息,处理下载队列中的下一个任务
            }
        }

        /**
         * 下载停止
         */
        public void stopProcessing() {
            // Only removes queued start messages; a download already in progress keeps running.
            if (handler == null) {
                handler = new Handler(getLooper(), this);
            }
            handler.removeMessages(0);
        }
    }

    private static final String TAG = "DownloadManager";
    /**
     * Used for the network receiver, resources, the music database, toasts and notifications.
     */
    final Context context;

    final NotificationManager notificationManager;

    /**
     * Concurrent because the main thread adds and removes tasks while the download thread polls
     * and requeues them.
     */
    private ConcurrentLinkedQueue<DownloadTask> pendingTasks;
    /**
     * Iterated in dispatchMessage, which runs on the thread that owns handler.
     */
    private HashSet<DownloadListener> listeners;

    /**
     * Receives every status message; its thread is where notifications are built and listeners are
     * called.
     */
    private Handler handler;
    private DownloadThread worker;
    /**
     * A single instance is reused and overwritten for every task and state.
     */
    private Notification notification;

    /**
     * Last percent shown in the notification; used to redraw only every 7 points.
     */
    private int lastNotifiedPercent = 0;

    /**
     * 构造函数
     */
    public DownloadManager(Context context) {
        // Registers a connectivity receiver, so release must be called to unregister it.
        this.context = context;
        pendingTasks = new ConcurrentLinkedQueue<DownloadTask>();//下载任务
        listeners = new HashSet<DownloadListener>();
        // Handler(this) binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one.
        handler = new Handler(this);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // 注册一个监听
    }

    /**
     * 生成下载通知
     */
    private Notification buildNotification(Message msg) {
        // Uses the bundle snapshot from the message, not live task fields, because the download
        // thread keeps changing them.
        Bundle data = msg.getData();
        String name = data.getString("name");
        int percent = data.getInt("percent");

        // Created once with the custom layout; later calls only update its views and flags.
        if (notification == null) {
            //创建新的notification
            notification = new Notification();
            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.xiuxing_download_notify_layout);
        }

        // 通知栏icon
        notification.contentView.setImageViewResource(R.id.notify_icon_img, android.R.drawable.stat_sys_download);
        notification.when = System.currentTimeMillis();
        notification.contentView.setTextViewText(R.id.notify_title_text, name);
        // Both optional areas are hidden first, and each state below shows only the one it needs.
        notification.contentView.setViewVisibility(R.id.notify_top_layout, View.GONE);
        notification.contentView.setViewVisibility(R.id.notify_message_text, View.GONE);

        //根据不同的state显示不同的Notification
        int state = msg.arg1;

        switch (state) {
            // States 1 and 2 look the same: a non-clearable ongoing entry with a progress bar,
            // whose tap opens SongKeActivity.
            case 1: //开始
                notification.icon = android.R.drawable.stat_sys_download;
                notification.contentView.setViewVisibility(R.id.notify_top_layout, View.VISIBLE);
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                notification.contentView.setProgressBar(R.id.notify_progressbar, 100, percent, false);
                // "%3d%%" pads to three digits, so 7 shows as "  7%".
                notification.contentView.setTextViewText(R.id.notify_percent_text, String.format("%3d%%", percent));
                notification.contentIntent = PendingIntent.getActivity(
                        context, 100,
                        new Intent(DownloadManager.this.context, SongKeActivity.class), 0);
                break;
            case 2: //下载中
                notification.icon = android.R.drawable.stat_sys_download;
                notification.contentView.setViewVisibility(R.id.notify_top_layout, View.VISIBLE);
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                notification.contentView.setProgressBar(R.id.notify_progressbar, 100, percent, false);
                notification.contentView.setTextViewText(R.id.notify_percent_text, String.format("%3d%%", percent));
                notification.contentIntent = PendingIntent.getActivity(
                        context, 100,
                        new Intent(DownloadManager.this.context, SongKeActivity.class), 0);
                break;
            // The tap starts BaoKuService with the file path. The request code is the task id, so
            // each completed task keeps its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes
            // its extras.
            case 3: //完成
                String path = data.getString("path");
                notification.icon = android.R.drawable.stat_sys_download_done;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setViewVisibility(R.id.notify_message_text, View.VISIBLE);
                Intent intent = new Intent(context, BaoKuService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("path", path);
                notification.contentIntent = PendingIntent.getService(
                        context, data.getInt("id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                String complete = context.getString(R.string.message_info_downloaded);
                notification.contentView.setTextViewText(R.id.notify_message_text, complete);
                break;
            // Ongoing without FLAG_NO_CLEAR, so the user can still swipe it away while the task
            // stops.
            case 4: //停止中
                notification.icon = android.R.drawable.stat_sys_download_done;
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                notification.contentView.setViewVisibility(R.id.notify_message_text, View.VISIBLE);
                String paued = context.getString(R.string.message_info_stopping);
                notification.contentView.setTextViewText(R.id.notify_message_text, paued);
                break;
            case 5: //已取消
                notification.icon = android.R.drawable.stat_sys_download_done;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setViewVisibility(R.id.notify_message_text, View.VISIBLE);
                String canceled = context.getString(R.string.message_info_stoped);
                notification.contentView.setTextViewText(R.id.notify_message_text, canceled);
                break;
            // Besides the notification text, the task name is shown through MessageHelper.
            case 6: //错误
                notification.icon = android.R.drawable.stat_sys_download_done;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setViewVisibility(R.id.notify_message_text, View.VISIBLE);
                int arg2 = msg.arg2;
                String msgText = getErrorMessage(arg2);
                Logger.d(TAG, "错误信息:" + msgText);
                notification.contentView.setTextViewText(R.id.notify_message_text, msgText);

                /**
                 * 同时提示下载错误
                 */

                String tips = String.format(context.getString(R.string.xiuxing_songke_download_error), name);
                MessageHelper.showMessage(context, tips);
                break;
        }
        // Returns the shared instance; the caller posts it under the task id.
        return notification;
    }

    /**
     * The bundle copies the task fields at send time, so later changes on the download thread do
     * not affect a queued message. what 123 is the tag that handleMessage accepts.
     */
    private Message createStatusMessage(int arg2, DownloadTask task) {
        Message msg = new Message();
        msg.what = 123;
        msg.arg1 = task.state;
        msg.arg2 = arg2;

        Bundle data = new Bundle();
        data.putInt("percent", task.percent);
        data.putLong("size", task.size);
        data.putLong("progress", task.progress);
        data.putString("url", task.url);
        data.putString("name", task.name);
        data.putInt("id", task.id);

        msg.setData(data);
        return msg;
    }

    /**
     * 返回错误信息
     */
    private String getErrorMessage(int arg2) {
        String msg = null;
        switch (arg2) {
            case -3:
            case -2:
                msg = context.getString(R.string.message_error_networkabort);
                break;
            case -6:
                msg = context.getString(R.string.message_error_package);
                break;
            case -4:
            case -1:
                msg = context.getString(R.string.message_error_timeout);
                break;
            case -5:
                msg = context.getString(R.string.xiuxing_sd_not);
                break;
        }
        return msg;
    }

    /**
     * 提交下载任务
     */
    private void submitTask(DownloadTask task) {
        // Resetting to 0 also applies to a task requeued after an error.
        task.state = 0; //下载状态为等待
        pendingTasks.offer(task);
        // Called from both threads; the message is still delivered on handler's thread.
        handler.sendMessage(createTaskMessage(task));
        refreshWorker();
    }

    private Message createTaskMessage(DownloadTask task) {
        // arg2 0 marks a plain state update with no error code.
        return createStatusMessage(0, task);
    }

    /**
     * 获取下载文件名
     */
    public static String getFileName(String name) {
        // Public and static, so other code can derive the same file name from a task name.
        return name + ".mp3";
    }

    //=======================================================================
    private void dispatchMessage(Message msg) {
        if (msg == null || msg.getData() == null) {
            return; //不好意思处理不了...
        }
        Bundle data = msg.getData();
        String url = data.getString("url");
        String name = data.getString("name");
        long size = data.getLong("size");
        long progress = data.getLong("progress");
        int percent = data.getInt("percent");
        int id = data.getInt("id");
        //状态通知栏显示
        Iterator<DownloadListener> it = listeners.iterator();
        // Waiting tasks only reach listeners; no notification is shown until they start.
        if (msg.arg1 == 0) { //等待
            while (it.hasNext()) {
                it.next().onAdd(url, name);
            }
        } else if (msg.arg1 == 1) { //开始
            Logger.d(TAG, "任务开始...");
            Notification notification = buildNotification(msg);
            notificationManager.notify(id, notification);
            // Reset so each new download's throttle starts counting from zero.
            lastNotifiedPercent = 0;
            //广播通知栏
            while (it.hasNext()) {
                it.next().onStart(url, name, size, progress, percent);
            }
        } else if (msg.arg1 == 2) { //下载中
            // Example: last 0 and percent 5 skips the redraw; 7 redraws and sets last to 7; 100
            // always redraws. Listeners still get every update.
            if (percent - lastNotifiedPercent >= 7 || percent == 100) {
                lastNotifiedPercent = percent;
                Notification notification = buildNotification(msg);
                notificationManager.notify(id, notification);
            }
            while (it.hasNext()) {
                it.next().onProgress(url, name, size, progress, percent);
            }
        } else if (msg.arg1 == 3) { //完成
            Logger.d(TAG, "任务完成");
            String path = data.getString("path");
            // A finish without an existing file returns early, so no listener and no toast hears
            // about it.
            if (NetworkUtil.isEmpty(path)) {
                return; //这种情况应该不发生....完成了没得路径?
            }
            File f = new File(path);
            if (!f.exists()) {
                return;
            }
            Notification notification = buildNotification(msg);
            notificationManager.notify(id, notification);
            //广播通知栏
            while (it.hasNext()) {
                it.next().onFinish(url, name, f);
            }
            // Shown after listeners have been told.
            String tips = String.format(context.getString(R.string.xiuxing_download_finish_tip), name);
            MessageHelper.showMessage(context, tips);
        } else if (msg.arg1 == 6) { //错误
            Logger.d(TAG, "任务错误");
            Notification notification = buildNotification(msg);
            notificationManager.notify(id, notification);
            while (it.hasNext()) {
                it.next().onError(url, name);
            }
        } else if (msg.arg1 == 4) { //停止中
            //广播通知栏
            Notification notification = buildNotification(msg);
            notificationManager.notify(id, notification);
            while (it.hasNext()) {
                it.next().onStop(url, name);
            }
        } else if (msg.arg1 == 5) { //已取消
            //广播通知栏
            notificationManager.cancel(id);
            while (it.hasNext()) {
                it.next().onCancel(url, name, size, progress);
            }
        }
    }

    //===================== 工作线程相关操作 ==================================
    private void startWorker() {
        if (worker == null) {
            worker = new DownloadThread();
            worker.start();
        }
        worker.startProcessing();
    }

    /**
     * Also creates a thread if none exists, so stopProcessing always has a Looper to work on.
     */
    private void stopWorker() {
        if (worker == null) {
            worker = new DownloadThread();
            worker.start();
        }
        worker.stopProcessing();
    }

    /**
     * 刷新下载线程的状态
     */
    private synchronized void refreshWorker() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Logger.d(TAG, "当前网络不可用,请求下载结束.");
            stopWorker(); //停止下载
        } else if (isDownloading()) {
            //有线程已经在工作,等待完成,不重复做了.
        } else if (!pendingTasks.isEmpty()) {
            Logger.d(TAG, "progressData : 下载队列不为空");
            startWorker();
        } else {
            //没有正在运行的任务,也没有等待的任务
            Logger.d(TAG, "progressData : 下载队列为空");
            stopWorker(); //停止下载
            // quit ends the Looper after the current message. Clearing the field makes the next
            // task create a fresh thread.
            worker.quit();
            worker = null;
        }
    }

    /**
     * A running task that is cancelled counts as not downloading.
     */
    private boolean isDownloading() {
        return runningTask() != null;
    }

    /**
     * The running task, read once so that the download thread cannot clear it in between; null when
     * none runs or it is cancelled.
     */
    private DownloadTask runningTask() {
        DownloadThread w = worker;
        DownloadTask current = w != null ? w.currentTask : null;
        return current != null && !current.cancelled ? current : null;
    }

    //====================== 下载的其他通知接口 ========================
    //获得任务列表
    public List<DownloadTask> getTasks() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        //1,正在下载的任务
        DownloadTask current = runningTask();
        if (current != null) {
            DownloadTask task = current.copy();
            if (task != null) {
                tasks.add(task);
            }
        }
        //2,等待的任务
        for (DownloadTask pending : pendingTasks) {
            DownloadTask copy = pending.copy();
            if (copy != null) {
                tasks.add(copy);
            }
        }
        return tasks;
    }

    //取消任务
    public void cancelTask(String url) {
        // A running task that is already cancelled is not returned by runningTask, so the search
        // falls through to the queue.
        if (NetworkUtil.isEmpty(url)) return;
        DownloadTask current = runningTask();
        if (current != null && current.url.equals(url)) {
            Logger.d(TAG, "正在移除下载中的任务...");
            DownloadTask task = current;
            // The stopping message is posted first, then the flag is set and the connection shut
            // down to unblock a read. The download thread later reports state 5.
            task.state = 4;
            handler.sendMessage(createTaskMessage(task));
            task.cancelled = true;
            if (task.httpClient != null)
                task.httpClient.getConnectionManager().shutdown();
        } else {
            // A queued task is removed and reported as cancelled at once. Only the first task with
            // that URL is removed.
            Iterator<DownloadTask> it = pendingTasks.iterator();
            while (it.hasNext()) {
                DownloadTask task = it.next();
                if (url.equals(task.url)) {
                    it.remove();
                    task.state = 5;
                    task.cancelled = true;
                    handler.sendMessage(createTaskMessage(task));
                    break;
                }
            }
        }
    }

    /**
     * Duplicates are detected by URL among queued tasks only; the running task is not in the
     * queue.
     */
    public void addTask(String url, String name) {
        if (NetworkUtil.isEmpty(url))
            return;

        for (DownloadTask pending : pendingTasks) {
            if (url.equals(pending.url)) {
                Logger.log(TAG, "已存在相同任务");
                Toast.makeText(context, R.string.download_tip_task_exist, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        final DownloadTask task = new DownloadTask(url, name);
        // Confirms the add with the task name before queueing.
        String msg = context.getString(R.string.download_tip_task_added, name);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        submitTask(task);
    }

    /**
     * Listener methods are called on handler's thread.
     */
    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public int getTaskCount() {
        // Example: one download running and two queued gives 3.
        return (isDownloading() ? 1 : 0) + pendingTasks.size();
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * This sets the cancel flag on the running task and quits the worker thread. Its connection is not shut down here, so
     * the loop stops at its next chunk check.
     */
    public void release() {
        // Must run once per construction, because unregistering a receiver that is not registered
        // throws.
        context.unregisterReceiver(networkReceiver);
        listeners.clear();
        // Queued tasks are dropped without cancel messages; listeners were cleared just before, so
        // no one would receive them.
        pendingTasks.clear();
        notificationManager.cancelAll();
        //取消线程
        if (worker != null) {
            if (worker.currentTask != null) {
                worker.currentTask.cancelled = true;
            }
            worker.quit();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Ignores any message not built by createStatusMessage.
        if (msg.what == 123) {
            dispatchMessage(msg); //下载分发处理类
        }
        return true;
    }

    //网络广播
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 网络变化后下载重连
             */
            Logger.d(TAG, "网络变化了..");
            // Any connectivity change re-evaluates the worker: it stops when offline and resumes
            // the queue when online.
            refreshWorker();
        }
    };

}
