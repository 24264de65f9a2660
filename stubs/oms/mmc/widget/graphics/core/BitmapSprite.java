// Stand-in for the maker's graphics library (oms.mmc.widget.graphics.core): the older name of the
// bitmap sprite.
package oms.mmc.widget.graphics.core;

import android.graphics.Bitmap;

public class BitmapSprite extends oms.mmc.widget.graphics.sprite.BitmapSprite {
    public BitmapSprite(Bitmap bitmap) {
        super(bitmap);
    }

    public void move(float dx, float dy) {
        moveBy(dx, dy);
    }
}
