/*
 * Callback that receives a Bitmap once it has finished loading.
 */
package callback;

import android.graphics.Bitmap;

/**
 * Bitmap加载完毕后的回调
 */
public interface BitmapListener {

    void onBitmapLoaded(Bitmap bitmap);

}
