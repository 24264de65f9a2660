// Stand-in for the maker's image library (mmc.image): the result of one picture load.
package mmc.image;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void onSuccess(Bitmap bitmap);

    void onFail();
}
