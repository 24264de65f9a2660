// Stand-in for the maker's core library (com.mmc.core.action.messagehandle): what a pushed or tapped
// action opens.
package com.mmc.core.action.messagehandle;

import android.content.Context;

public interface MessageHandler {
    void openUrl(Context context, String data);

    void openTreasury(Context context, String data);

    void openModule(Context context, String data);

    void openCustomerEvent(Context context, String data);
}
