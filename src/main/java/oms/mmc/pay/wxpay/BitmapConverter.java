/*
 * Encodes a Bitmap as PNG bytes for WeChat messages. PNG is lossless, so the quality value 100 has
 * no effect. The bitmap can be recycled once it is encoded.
 */
package oms.mmc.pay.wxpay;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片转为微信消息用的字节
 */
public class BitmapConverter {
    public static byte[] toByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
