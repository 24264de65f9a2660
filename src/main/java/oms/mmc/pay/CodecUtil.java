/*
 * Converts bytes, or text taken as UTF-8, to Base64 and back. It uses NO_WRAP, so the encoded
 * string never contains line breaks.
 */
package oms.mmc.pay;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 支付内容的编码（Base64）
 */
public class CodecUtil {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(String text) {
        return encode(text.getBytes(Charset.forName("UTF-8")));
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
