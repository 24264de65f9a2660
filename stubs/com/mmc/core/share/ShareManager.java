// Stand-in for the maker's core library (com.mmc.core.share): loads the launch ads/dialog content of
// a slot. Ads are not served here: nothing is ever loaded, so no handler or listener is called.
package com.mmc.core.share;

import android.content.Context;

import com.mmc.core.action.messagehandle.BaseMessageHandler;

public class ShareManager {
    private static ShareManager instance;

    public interface OnLoadListener {
        void onLoaded();
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void prepare(Context context, int type) {
    }

    public void load(Context context, int type, BaseMessageHandler handler) {
    }

    public void load(Context context, int type, OnLoadListener listener) {
    }

    public void cancel(Context context) {
    }
}
