/*
 * loadImage first looks in a memory cache. On a miss it decodes on a two-thread pool, trying the
 * thumbnail first and then the full file, stores the result and posts the callback to the main
 * thread. The cache and pool are static and shared by every instance, while each instance has its
 * own handler. A cache hit calls the callback at once on the caller's thread.
 */
package oms.mmc.xiuxingzhe.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local images (a thumbnail when there is one, else the file scaled down) off the main
 * thread, keeps them in a memory cache and hands them back on the main thread.
 */
public class ImageLoader {

    private static final int MAX_SIZE = 256;
    /**
     * The capacity is one eighth of the maximum heap, measured in bytes because sizeOf returns
     * bytes.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        /** params[0] is the image path that was asked for. */
        void onImageLoaded(ImageView iv, Bitmap bmp, Object... params);
    }

    public void loadImage(final ImageView iv, final String thumbPath, final String path,
                          final ImageCallback callback) {
        // The full path is preferred as the key, so a bitmap decoded from the thumbnail is cached
        // under the full path.
        final String key = path != null ? path : thumbPath;
        if (key == null) {
            return;
        }
        Bitmap cached = cache.get(key);
        if (cached != null) {
            if (callback != null) {
                callback.onImageLoaded(iv, cached, path);
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                if (thumbPath != null && new File(thumbPath).exists()) {
                    bmp = decode(thumbPath);
                }
                if (bmp == null && path != null) {
                    bmp = decode(path);
                }
                // A null result is not cached, so a failed image is decoded again on every
                // request, and the callback receives null.
                if (bmp != null) {
                    cache.put(key, bmp);
                }
                final Bitmap result = bmp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // The argument passed on is the full path, which is null when only a
                            // thumbnail path was given.
                            callback.onImageLoaded(iv, result, path);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        int sample = 1;
        // The sample doubles while both sides would stay at least 256 after halving. For a
        // 2000x1500 image, 1 becomes 2 and then 4, and it stops because 2000/8 = 250, giving
        // 500x375. For an unreadable file the sizes are -1, so the sample stays 1 and the decode
        // returns null.
        while (options.outWidth / (sample * 2) >= MAX_SIZE && options.outHeight / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file, options);
    }
}
