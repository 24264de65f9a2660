package mmc.image;

import android.graphics.Bitmap;

import com.bumptech.glide.request.a.f;

class GlideImageLoader$1 extends f<Bitmap>
{
    /**
     * Both fields are set once from the constructor arguments and never reassigned.
     */
    final GlideImageLoader loader;
    final ImageLoadCallback callback;
    
    GlideImageLoader$1(final GlideImageLoader loader, final ImageLoadCallback callback) {
        super();
        this.loader = loader;
        this.callback = callback;
    }
}
