// Stand-in for the maker's push library (com.mmc.push.core): push is not served here.
package com.mmc.push.core;

import android.content.Context;

public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void init(Context context, boolean debug) {
    }
}
