/*
 * Loads URL images into ImageViews from a memory cache, a disk cache or an HTTP download. display
 * applies a cached bitmap at once; on a miss it shows the optional placeholder and runs a LoadTask
 * on a shared five-thread pool, or holds the task in a bounded stack while paused. Each task reads
 * the disk file or downloads it, caches the bitmap, and posts it to a Handler made on the calling
 * thread. That Handler updates the requesting view, then other views bound to the same URL, then
 * the listener. The cache, waiting views, in-flight URLs and pool are static and shared by every
 * instance.
 */
package oms.mmc.xiuxingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapManager {
    /**
     * Keyed by URL alone and sized in bytes; every read and write goes through a block
     * synchronized on the cache itself.
     */
    private static LruCache<String, Bitmap> bitmapCache;
    /**
     * URLs with a download in progress; a second task for the same URL returns early and relies on
     * notifyViews to reach its view.
     */
    private static Vector<String> loadingUrls;
    /**
     * Views waiting for a result, matched to a finished load by their url tag; entries leave
     * through notifyViews or removeView.
     */
    private static Vector<ImageView> imageViews;
    /**
     * One pool for all instances; initialize builds a new one whenever it is missing or was shut
     * down by close().
     */
    private static ExecutorService executor;

    static {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = 15 * 1024 * 1024;
        // With a 64 MB heap, 64/8 = 8 MB is at most 15 MB, so the cache gets 64/5, about 12.8 MB;
        // with 256 MB, 32 MB is larger and the cache stays at 15 MB.
        if (maxMemory / 8 <= 15 * 1024 * 1024) { //如果8分之一不大于15M，则以5分之一的来算，否则取15M
            cacheSize = maxMemory / 5;
        }

        if (Logger.DEBUG) {
            Logger.d("缓存大小:" + cacheSize / 1024 + " 最大缓存:" + maxMemory / 1024);
        }

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            /**
             * Measure item size in bytes rather than units which is more practical for a bitmap
             * cache
             */
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                if (bitmap == null) {
                    return 0;
                }
                // Counts the pixel buffer: a 100x100 ARGB_8888 bitmap has 400-byte rows, so it
                // takes 40,000 bytes of the limit.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                                        Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
        imageViews = new Vector<ImageView>();
        loadingUrls = new Vector<String>();
    }

    private boolean taskStackEnabled = false;
    /**
     * paused holds tasks back only while taskStackEnabled is true; otherwise loadAsync sends every
     * task straight to the pool.
     */
    private boolean paused = false;
    private ConnectivityManager connectivityManager;
    private TaskSizeStack taskStack;
    /**
     * Pixel count of the display (width times height), handed to NetworkUtil.decodeBitmap on every
     * decode.
     */
    private int screenSize;
    private OnBitmapLoadListener listener;

    public BitmapManager(Context context) {
        initialize(context);

    }

    /**
     * A recycled bitmap can't be drawn, so it is removed from the cache and reported as a miss,
     * which lets display load it again.
     */
    static Bitmap getCachedBitmap(String url) {
        synchronized (bitmapCache) {
            Bitmap bitmap = bitmapCache.get(url);
            if (bitmap != null && bitmap.isRecycled()) {
                Logger.d("bitmap is recycled!");
                bitmapCache.remove(url);
                return null;
            }
            return bitmap;
        }
    }

    /**
     * Runs on a pool thread. Returns null when there is no network, when the rename fails, or when
     * any exception occurs, such as a timeout, a write error or scaling a bitmap that failed to
     * decode; the broad catch turns all of these into null.
     */
    private LoadedBitmap downloadBitmap(Context context, String url, int widthLimit, int heightLimit) {
        if (!isNetworkAvailable()) {
            return null;
        }
        // A new client is made for each download, with 5-second connect and read timeouts set
        // through the raw parameter names.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter("http.connection.timeout", 5000);
        httpClient.getParams().setParameter("http.socket.timeout", 5000);
        try {
            HttpRequestBase request = new HttpGet(url);
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();

            String path = getLocalPath(context, url);
            //如果存在这个临时文件,则先删除。
            final File tempFile = new File(path + ".temp");
            // A leftover temp file from an earlier attempt is removed so the new copy starts from
            // an empty file.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            InputStream inputStream = entity.getContent();
            FileOutputStream fileOutput = null;
            boolean copied = false;
            try {
                fileOutput = new FileOutputStream(tempFile);
                NetworkUtil.copyStream(inputStream, fileOutput);
                copied = true;
            } finally {
                try {
                    inputStream.close();
                } finally {
                    if (fileOutput != null) {
                        fileOutput.close();
                    }
                    // A failed copy deletes the partial temp file, and the exception still reaches
                    // the outer catch, so the result is null.
                    if (!copied) {
                        tempFile.delete();
                    }
                }
            }
            try {
                // Finishes reading the response so the connection is released; a failure here is
                // only printed and doesn't stop the rename.
                entity.consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //将临时文件改名
            final File cacheFile = new File(path);
            // Renaming only after a complete copy means the cache path never holds a half-written
            // file, so loadFromDisk sees either nothing or a whole image.
            boolean result = tempFile.renameTo(cacheFile);
            if (!result) {
                if (Logger.DEBUG) {
                    Logger.d("将文件重命名失败!" + cacheFile.exists());
                }
                return null;
            } else {
                final Bitmap loadedBitmap = NetworkUtil.decodeBitmap(path, screenSize);
                final Bitmap bitmap;
                // Scaling needs both limits positive and ignores aspect ratio: a 200x100 image
                // with limits 50x50 becomes 50x50.
                if (widthLimit > 0 && heightLimit > 0) {
                    bitmap = Bitmap.createScaledBitmap(loadedBitmap, widthLimit, heightLimit, true);
                } else {
                    bitmap = loadedBitmap;
                }
                return new LoadedBitmap(path, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The pool check is locked on the class, so constructors running at the same time create at
     * most one pool; the screen size and connectivity service belong to each instance.
     */
    private void initialize(Context context) {
        synchronized (BitmapManager.class) {
            if (executor == null || executor.isShutdown()) {
                if (Logger.DEBUG) {
                    Logger.d("初始化线程池:" + executor);
                }
                executor = Executors.newFixedThreadPool(5);
            }
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize = dm.widthPixels * dm.heightPixels;
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static void removeView(ImageView imageView) {
        synchronized (imageViews) {
            imageViews.remove(imageView);
        }
    }

    /**
     * With isAdjustHeight set, a null bitmap changes nothing; otherwise a non-null bitmap is set
     * and, if asked, the layout height follows its aspect ratio against the current layout width.
     */
    private void applyBitmap(ImageView image, Bitmap bitmap, boolean isAdjustHeight) {
        if (bitmap == null && isAdjustHeight) {
            return;
        }

        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }

        if (bitmap != null && isAdjustHeight) {
            ViewGroup.LayoutParams param = image.getLayoutParams();
            // Example: layout width 300 and a 200x100 bitmap give 300*100/200 = 150; integer
            // division truncates.
            param.height = param.width * bitmap.getHeight() / bitmap.getWidth();
        }
    }

    /**
     * The first bitmap stored for a key is kept and later puts are ignored, so the second call in
     * LoadTask.run for a disk hit changes nothing.
     */
    static void cacheBitmap(String key, Bitmap bitmap) {
        if (key == null) {
            Logger.d("--->key is null!");
            return;
        }
        if (bitmap == null) {
            Logger.d("bitmap is null! key= " + key);
            return;
        }

        synchronized (bitmapCache) {
            if (bitmapCache.get(key) == null) {
                bitmapCache.put(key, bitmap);
            }
        }
    }

    /**
     * Overwrites the view's expected URL and registers the view once, so a view reused for another
     * URL keeps one entry and only its latest URL reaches it.
     */
    static void bindView(String url, ImageView image) {
        synchronized (imageViews) {
            image.setTag(R.id.xiuxing_image_url_tag, url);
            if (!imageViews.contains(image)) {
                imageViews.add(image);
            }
        }
    }

    /**
     * Runs on the Handler's thread after a load ends, with a bitmap or null. Clearing the URL from
     * loadingUrls lets a later task retry after a failure. A view whose activity is finishing is
     * dropped untouched; a view tagged with this URL gets the bitmap, where null clears its image,
     * and is dropped.
     */
    static void notifyViews(String url, Bitmap bitmap) {
        if (url == null) {
            return;
        }

        loadingUrls.remove(url);

        synchronized (imageViews) {
            Iterator<ImageView> iter = imageViews.iterator();
            while (iter.hasNext()) {
                ImageView img = iter.next();
                Object urlTag = img.getTag(R.id.xiuxing_image_url_tag);

                boolean canLoad = true;

                Context context = img.getContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing()) {
                        canLoad = false;
                    }
                }
                if (canLoad) {
                    // 其他url的ImageView留在列表中
                    if (!url.equals(urlTag)) {
                        continue;
                    }
                    img.setImageBitmap(bitmap);
                }
                iter.remove();
            }
        }
    }

    static void evictAll() {
        synchronized (bitmapCache) {
            bitmapCache.evictAll();
        }
    }

    /**
     * Clears state for every instance. shutdownNow interrupts running tasks and discards queued
     * ones; after this loadAsync ignores requests until a new BitmapManager is constructed and
     * initialize replaces the pool.
     */
    public static void close() {
        synchronized (imageViews) {
            imageViews.clear();
        }

        synchronized (bitmapCache) {
            bitmapCache.evictAll();
        }
        synchronized (BitmapManager.class) {
            if (executor != null) {
                executor.shutdownNow();
            }
        }
    }

    /**
     * An empty file at the cache path is deleted and treated as a miss, so the image gets
     * downloaded again.
     */
    public Bitmap loadFromDisk(Context context, String url) {
        final String path = getLocalPath(context, url);
        File f = new File(path);
        if (f.exists()) {
            if (f.length() > 0) {
                return NetworkUtil.decodeBitmap(path, screenSize);
            } else {
                f.delete();
            }
        }
        return null;
    }

    /**
     * Affects only tasks created afterwards, and only while the task stack is enabled; tasks
     * already in the pool keep running.
     */
    public synchronized void pause() {
        paused = true;
    }

    protected void notifyListener(String url, Bitmap bitmap, String path) {
        if (listener != null) {
            listener.onLoaded(url, bitmap, path);
        }
    }

    public void display(final String url, final ImageView imageView, final Bitmap loadingDrawable) {
        display(url, imageView, loadingDrawable, false, true, 0, 0);
    }

    /**
     * @param url            图片的url
     * @param imageView      需要显示的ImageView
     * @param loadingDrawable 等待图片
     * @param isAdjustHeight 是否需要根据图片再次调整ImageView的大小
     */
    public void display(final String url, final ImageView imageView, final Bitmap loadingDrawable,
                        final boolean isAdjustHeight) {
        display(url, imageView, loadingDrawable, isAdjustHeight, true, 0, 0);
    }

    /**
     * @param url            图片的url
     * @param imageView      需要显示的ImageView
     * @param loadingDrawable 等待图片
     * @param isAdjustHeight 是否需要根据图片再次调整ImageView的大小
     * @param isCache        是否需要缓存这个图片
     */
    public void display(final String url, final ImageView imageView, final Bitmap loadingDrawable,
                        final boolean isAdjustHeight, final boolean isCache) {
        display(url, imageView, loadingDrawable, isAdjustHeight, isCache, 0, 0);
    }

    /**
     * @param url            图片的url
     * @param imageView      需要显示的ImageView
     * @param loadingDrawable 等待图片
     * @param isAdjustHeight 是否需要根据图片再次调整ImageView的大小
     * @param isCache        是否需要缓存这个图片
     * @param widthLimit     宽度
     * @param heightLimit    高度
     */
    public void display(final String url, final ImageView imageView, final Bitmap loadingDrawable,
                        final boolean isAdjustHeight, final boolean isCache, int widthLimit, int heightLimit) {
        // A hit is applied at once on the caller's thread and starts no task; because the cache
        // key is only the URL, widthLimit and heightLimit don't change what a hit returns.
        final Bitmap bitmap = getBitmap(url);
        if (bitmap != null) {
            applyBitmap(imageView, bitmap, isAdjustHeight);
        } else {
            // The placeholder is shown only on a miss and is also passed to the task as the image
            // to show if loading fails.
            if (loadingDrawable != null) {
                applyBitmap(imageView, loadingDrawable, isAdjustHeight);
            }

            loadAsync(url, imageView, loadingDrawable, isAdjustHeight, isCache, widthLimit, heightLimit);
        }
    }

    public void display(final String url, final ImageView imageView, final boolean adjust,
                        boolean isCache) {
        display(url, imageView, null, adjust, isCache);
    }

    public void setListener(OnBitmapLoadListener listener) {
        this.listener = listener;
    }

    /**
     * The stack holds at most 10 tasks and is created only once; disabling keeps the stack and its
     * held tasks, which resume() still runs.
     */
    public void setTaskStackEnabled(boolean enabled) {
        if (enabled && taskStack == null) {
            taskStack = new TaskSizeStack(10);
        }
        taskStackEnabled = enabled;
    }

    /**
     * 通过URL获取缓存中的图片数据
     */
    public Bitmap getBitmap(String url) {
        return getCachedBitmap(url);
    }

    /**
     * 获取图片的本地缓存路径
     */
    public String getLocalPath(Context context, String url) {
        return Constants.getCachePath(context, url);
    }

    /**
     * Sends every held task to the pool, newest first, because popAll reverses insertion order.
     * Tasks dropped when the stack overflowed never run.
     */
    public synchronized void resume() {
        paused = false;
        if (taskStack == null || taskStack.size() <= 0) {
            return;
        }

        Collection<Task> tasks = taskStack.popAll();

        Iterator<Task> iter = tasks.iterator();
        while (iter.hasNext()) {
            Runnable task = iter.next();
            executor.execute(task);
        }
    }

    public void display(final String url, final ImageView imageView) {
        Bitmap loadingDrawable = null;
        display(url, imageView, loadingDrawable, false, true);
    }

    /**
     * After close() the request is dropped, leaving only the placeholder already shown. Otherwise
     * the view is tagged and bound before the task is queued, so the result, or another task's
     * result for the same URL, can find it.
     */
    public void loadAsync(String url, ImageView imageView, Bitmap loadingDrawable,
                          boolean isAdjustHeight, boolean isCache, int widthLimit, int heightLimit) {

        if (executor.isShutdown()) {
            return;
        }

        imageView.setTag(R.id.xiuxing_image_url_tag, url);
        bindView(url, imageView);
        LoadTask task = new LoadTask(url, imageView, loadingDrawable, isAdjustHeight, isCache, widthLimit, heightLimit);
        if (taskStackEnabled) {
            if (paused) {
                taskStack.push(task);
            } else {
                executor.execute(task);
            }
        } else {
            executor.execute(task);
        }
    }

    /**
     * Only the active network is checked; no active network counts as unavailable.
     */
    boolean isNetworkAvailable() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = false;

        if (activeNetwork != null) {
            // connected to the internet
            isConnected = activeNetwork.isAvailable();
        }
        return isConnected;
    }

    interface Task extends Runnable {

    }

    /**
     * Runs on the Handler's thread after each task that sends a result; bitmap is null on failure
     * and loadedPath is null when no LoadedBitmap was produced. A duplicate task that returns
     * early calls it for no one.
     */
    public interface OnBitmapLoadListener {
        void onLoaded(String url, Bitmap bitmap, String loadedPath);
    }

    class LoadedBitmap {
        Bitmap bitmap;
        String path;

        public LoadedBitmap(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }
    }

    /**
     * Bounded Vector of held tasks: push appends and then drops entries from the front, so the
     * oldest go first. With maxSize 10, pushing 12 tasks while paused discards the first 2. push
     * and popAll lock on the class object, which all instances share.
     */
    static class TaskSizeStack extends Vector<Task> {
        private static final long serialVersionUID = 1L;
        private int mMaxSize;

        public TaskSizeStack(int maxSize) {
            if (maxSize < 0) {
                throw new IllegalArgumentException("maxSize < 0");
            }
            mMaxSize = maxSize;
        }

        private void checkStack() {
            while (size() > 0 && size() > mMaxSize) {
                removeElementAt(0);
            }
        }

        /**
         * Empties the stack and returns its tasks newest first, since each one is inserted at the
         * head of the list.
         */
        public Collection<Task> popAll() {
            synchronized (TaskSizeStack.class) {
                List<Task> tasks = new ArrayList<Task>();
                Iterator<Task> iter = iterator();

                while (iter.hasNext()) {
                    Task task = iter.next();
                    tasks.add(0, task);
                    iter.remove();
                }

                return tasks;
            }
        }

        public Task push(Task object) {
            synchronized (TaskSizeStack.class) {
                addElement(object);
                checkStack();
                return object;
            }
        }

        /**
         * Sets the maximum size.
         */
        public void setMaxSize(int maxSize) {
            // Shrinking the size trims the oldest entries at once.
            mMaxSize = maxSize;
            checkStack();
        }
    }

    /**
     * cacheResult receives loadAsync's isAdjustHeight flag and reaches applyBitmap as that flag;
     * saveToCache receives isCache; bitmap is the placeholder shown if loading fails.
     */
    private class LoadTask implements Task {

        // 在创建任务的线程上创建,用于把结果交回界面
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LoadedBitmap loadedBmp = (LoadedBitmap) msg.obj;
                // If the view was rebound to another URL after this task started, its tag no
                // longer matches, and only the broadcast to waiting views below applies.
                String objUrl = (String) view.getTag(R.id.xiuxing_image_url_tag);
                String loadedPath = null;
                Bitmap objBitmap = null;
                if (loadedBmp != null) {
                    objBitmap = loadedBmp.bitmap;
                    loadedPath = loadedBmp.path;
                }
                if (objUrl != null && objUrl.equals(url)) {
                    boolean canLoad = true;
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (activity.isFinishing()) {
                            canLoad = false;
                        }
                    }
                    if (canLoad) {
                        if (objBitmap != null) {
                            applyBitmap(view, objBitmap, cacheResult);
                        } else {
                            // failed to load
                            applyBitmap(view, bitmap, cacheResult);
                        }
                    } else {
                        Logger.d("-->界面已经关闭了，不再处理图片");
                    }
                    // Removed here so that notifyViews below doesn't set the same view a second
                    // time.
                    removeView(view);
                }

                // Reaches other views bound to this URL, including those whose tasks returned
                // early as duplicates, and takes the URL out of loadingUrls.
                notifyViews(url, objBitmap);
                notifyListener(url, objBitmap, loadedPath);
            }
        };

        private Context context;
        private ImageView view;
        private Bitmap bitmap;
        private String url;
        private boolean cacheResult;
        private boolean saveToCache;
        private int widthLimit;
        private int heightLimit;

        public LoadTask(String url, ImageView view, Bitmap bitmap, boolean cacheResult, boolean saveToCache, int widthLimit, int heightLimit) {
            this.context = view.getContext();
            this.view = view;
            this.bitmap = bitmap;
            this.url = url;
            this.cacheResult = cacheResult;
            this.saveToCache = saveToCache;
            this.widthLimit = widthLimit;
            this.heightLimit = heightLimit;
        }

        @Override
        public void run() {
            // Disk hits skip loadingUrls entirely; only downloads are deduplicated.
            Bitmap diskBmp = loadFromDisk(context, url);
            // Disk images are rescaled to the limits on every load, because the stored file is
            // always the original download.
            if (diskBmp != null && widthLimit > 0 && heightLimit > 0) {
                diskBmp = Bitmap.createScaledBitmap(diskBmp, widthLimit, heightLimit, true);
            }
            final Bitmap loadedBmp = diskBmp;
            LoadedBitmap loadedBitmap = null;
            if (loadedBmp != null) {
                if (loadedBmp != null && saveToCache) {
                    cacheBitmap(url, loadedBmp);
                }
                String cachePath = getLocalPath(context, url);
                loadedBitmap = new LoadedBitmap(cachePath, loadedBmp);

            } else {
                //判断是否已经在加载里,如果有,就不再继续进行了
                synchronized (loadingUrls) {
                // The check and the add share one lock, so two tasks for the same URL can't both
                // download; the task that returns sends no message and its view waits in
                // imageViews for notifyViews.
                if (loadingUrls.contains(url)) {
                    if (Logger.DEBUG) {
                        Logger.d("已经有线程在加载:" + url);
                    }
                    return;
                } else {
                    loadingUrls.add(url);
                    if (Logger.DEBUG) {
                        Logger.d("加载网络图片:" + url);
                    }
                }
                }

                loadedBitmap = downloadBitmap(context, url, widthLimit, heightLimit);
            }

            // A null obj reaches the handler when the download failed, so the view falls back to
            // the placeholder and the URL leaves loadingUrls.
            Message msg = Message.obtain();
            // Downloaded bitmaps are cached here only when isCache was true; cacheBitmap rejects a
            // LoadedBitmap whose bitmap failed to decode.
            if (loadedBitmap != null && saveToCache)
                cacheBitmap(url, loadedBitmap.bitmap);
            msg.obj = loadedBitmap;
            handler.sendMessage(msg);
        }

    }
}
