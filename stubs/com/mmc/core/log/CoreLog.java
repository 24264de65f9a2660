// Stand-in for the maker's core library log (com.mmc.core.log): writes to logcat while Logger is on.
package com.mmc.core.log;

import oms.mmc.util.Logger;

public class CoreLog {
    public static void log(String msg) {
        if (Logger.DEBUG) {
            android.util.Log.d("CoreLog", String.valueOf(msg));
        }
    }
}
