// Stand-in for the maker's codec library (oms.mmc.codec): Base64 (no line breaks), with UTF-8 for text.
package oms.mmc.codec;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Codec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(String text) {
        return encode(text.getBytes(UTF8));
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
