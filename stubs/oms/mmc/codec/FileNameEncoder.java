// Stand-in for the maker's codec library (oms.mmc.codec): a file-system-safe name for any text
// (its MD5 in hex), e.g. for an image URL's cache file.
package oms.mmc.codec;

import oms.mmc.crypto.HashUtils;

public class FileNameEncoder {
    public static String encode(String name) {
        return HashUtils.hash(name);
    }
}
