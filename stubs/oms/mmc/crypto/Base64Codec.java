// Stand-in for the maker's crypto library (oms.mmc.crypto): Base64 (no line breaks).
package oms.mmc.crypto;

import android.util.Base64;

public class Base64Codec {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
