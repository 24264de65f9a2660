package oms.mmc.xiuxingzhe.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;

import oms.mmc.xiuxingzhe.core.AppStorage;

/**
 * Bitmap and image-file helpers for sharing and uploads.
 */
public class ImageUtils {

    /**
     * Fits the bitmap, keeping its aspect, centred on a width x height canvas filled with color.
     * A null bitmap gives null.
     */
    public static Bitmap scaleWithBackground(Bitmap bitmap, int color, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.round(bitmap.getWidth() * scale);
        int h = Math.round(bitmap.getHeight() * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Decodes an image file; null for a missing or unreadable path.
     */
    public static Bitmap loadBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * A new file named prefix + time + "." + extension in the images folder.
     */
    public static File createFileInDir(String prefix, String extension) {
        File dir = AppStorage.getImagesDir();
        return new File(dir, prefix + System.currentTimeMillis() + "." + extension);
    }
}
