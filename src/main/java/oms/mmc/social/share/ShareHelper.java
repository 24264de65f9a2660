/*
 * Draws a view into a new ARGB_8888 bitmap of the view's current size.
 */
package oms.mmc.social.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 分享用的截图
 */
public class ShareHelper {
    /** 视图当前的画面；视图还没有大小时为 null */
    public static Bitmap screenshot(View view) {
        // A view that has not been laid out has zero size, and createBitmap throws for a zero
        // width or height.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
