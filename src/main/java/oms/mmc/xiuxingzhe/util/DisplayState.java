/*
 * Holds process-wide static state: a flag, a lazily created parameter map, a bitmap list and a
 * counter, read and written by any caller without synchronization.
 */
package oms.mmc.xiuxingzhe.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DisplayState {
    public static boolean enabled = true;
    public static Map<String, String> params;
    public static List<Bitmap> bitmapCache = new ArrayList<Bitmap>();
    public static int counter;

    /**
     * Creates a LinkedHashMap on first use, so keys keep insertion order; if params is set back to
     * null, the next call starts a new empty map.
     */
    public static Map<String, String> getParams() {
        if (params == null) {
            params = new LinkedHashMap<String, String>();
        }
        return params;
    }
}
