// Stand-in for the maker's image library (mmc.image): loads a picture into a Bitmap with Glide;
// the target is BitmapCallbackTarget, which hands the result to the ImageLoadCallback.
package mmc.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

public class GlideImageLoader {
    private static GlideImageLoader instance;

    public static synchronized GlideImageLoader getInstance() {
        if (instance == null) {
            instance = new GlideImageLoader();
        }
        return instance;
    }

    public void loadImage(Context context, String url, ImageLoadCallback callback) {
        Glide.with(context.getApplicationContext()).asBitmap().load(url).into(new BitmapCallbackTarget(this, callback));
    }
}
