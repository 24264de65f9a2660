// Stand-in for the maker's utility library (oms.mmc.util): loads a picture from a URL into a Bitmap,
// handing the work to mmc.image.GlideImageLoader (Glide). Callbacks come on the main thread.
package oms.mmc.util;

import android.content.Context;
import android.graphics.Bitmap;

import mmc.image.GlideImageLoader;

public class ImageLoader {
    private static ImageLoader instance;

    public interface Callback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    public interface ImageLoadCallback {
        void onStart();

        void onSuccess(Bitmap bitmap);
    }

    public interface ImageLoadListener {
        void onStart();

        void onLoaded(Bitmap bitmap);
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(Context context, String url, final Callback callback) {
        GlideImageLoader.getInstance().loadImage(context, url, new mmc.image.ImageLoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                callback.onLoaded(bitmap);
            }

            @Override
            public void onFail() {
                callback.onFailed();
            }
        });
    }

    /** onSuccess is called only when the picture loads. */
    public void load(Context context, String url, final ImageLoadCallback callback) {
        callback.onStart();
        GlideImageLoader.getInstance().loadImage(context, url, new mmc.image.ImageLoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                callback.onSuccess(bitmap);
            }

            @Override
            public void onFail() {
            }
        });
    }

    /** onLoaded is called only when the picture loads. */
    public void loadImage(Context context, String url, final ImageLoadListener listener) {
        listener.onStart();
        GlideImageLoader.getInstance().loadImage(context, url, new mmc.image.ImageLoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                listener.onLoaded(bitmap);
            }

            @Override
            public void onFail() {
            }
        });
    }
}
