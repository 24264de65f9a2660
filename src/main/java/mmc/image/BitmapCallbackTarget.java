/*
 * Adapts a Glide bitmap load to an ImageLoadCallback. A decoded bitmap goes to onSuccess and a
 * failed load goes to onFail, with nothing done in between.
 */
package mmc.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class BitmapCallbackTarget extends SimpleTarget<Bitmap>
{
    /**
     * Both fields are set once from the constructor arguments and never reassigned.
     */
    final GlideImageLoader loader;
    final ImageLoadCallback callback;
    
    BitmapCallbackTarget(final GlideImageLoader loader, final ImageLoadCallback callback) {
        super();
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // The transition is ignored, and the bitmap is handed over exactly as Glide delivers it.
        callback.onSuccess(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        callback.onFail();
    }
}
