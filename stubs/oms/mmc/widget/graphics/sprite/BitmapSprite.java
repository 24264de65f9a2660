// Stand-in for the maker's graphics library (oms.mmc.widget.graphics.sprite): a bitmap sprite.
package oms.mmc.widget.graphics.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapSprite extends Sprite {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BitmapSprite(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
