// Stand-in for the maker's update library (com.mmc.update.core): there is no update server, so every
// check finds no newer version.
package com.mmc.update.core;

import android.app.Activity;

import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UpdateHelper {
    /** Silent check at start: no newer version, nothing shown. */
    public static void check(Activity activity, boolean showToast) {
    }

    public static void checkUpdate(Activity activity, UmengUpdateListener listener) {
        if (listener != null) {
            listener.onUpdateReturned(1, new UpdateResponse(false));
        }
    }

    public static void showUpdate(Activity activity, boolean force) {
    }
}
