package oms.mmc.xiuxingzhe.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Heights for images shown across the screen width less a margin, keeping their aspect ratio.
 */
public class BitmapScaleUtil {

    /** The height of a w x h image drawn across the screen width less margin, in pixels. */
    public static int getScaledHeight(Context context, int w, int h, int margin) {
        if (w <= 0) {
            return 0;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels - margin;
        return (int) ((long) width * h / w);
    }

    public static int getScaledHeight(Context context, Bitmap bitmap, int margin) {
        return getScaledHeight(context, bitmap.getWidth(), bitmap.getHeight(), margin);
    }
}
