/*
 * Two helpers: one stretches a bitmap to an exact width and height and wraps it in a drawable, the
 * other reads a whole file into a string.
 */
package oms.mmc.xiuxingzhe.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * 将图片缩放到指定宽高
     */
    public static BitmapDrawable scaleBitmap(Bitmap bitmap, int destWidth, int destHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis gets its own factor, so the aspect ratio is not kept: scaling 200x100 to
        // 100x100 gives factors 0.5 and 1.0.
        matrix.postScale((float) destWidth / w, ((float) destHeight) / h);
        // The true flag turns on filtering for smoother scaling; the scaled copy replaces the
        // local reference.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return new BitmapDrawable(bitmap);
    }

    public static String readFileToString(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads in 1 KB chunks until read returns -1, then decodes the collected bytes with the
        // platform default charset.
        byte[] buf = new byte[1024];
        int len = 0;
        while ((len = is.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        byte[] content = baos.toByteArray();
        baos.close();
        is.close();
        return new String(content);
    }

}
