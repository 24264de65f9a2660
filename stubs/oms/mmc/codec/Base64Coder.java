// Stand-in for the maker's codec library (oms.mmc.codec): Base64 decoding.
package oms.mmc.codec;

public class Base64Coder {
    public static byte[] decode(String text) {
        return Base64Codec.decode(text);
    }
}
