/*
 * Encodes text synchronously as a square 400-pixel QR code bitmap using the QRCodeEncoder library.
 */
package oms.mmc.xiuxingzhe.util;

import android.graphics.Bitmap;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

public class QrCodeHelper {

    public static Bitmap createQrBitmap(String content) {
        int width = 400;
        return QRCodeEncoder.syncEncodeQRCode(content, width);
    }

}
