// Stand-in for the maker's core library log (com.mmc.core.log): logcat with a tag.
package com.mmc.core.log;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
