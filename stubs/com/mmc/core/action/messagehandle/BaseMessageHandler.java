// Stand-in for the maker's core library (com.mmc.core.action.messagehandle): a MessageHandler whose
// actions do nothing until overridden.
package com.mmc.core.action.messagehandle;

import android.content.Context;

public class BaseMessageHandler implements MessageHandler {
    @Override
    public void openUrl(Context context, String data) {
    }

    @Override
    public void openTreasury(Context context, String data) {
    }

    @Override
    public void openModule(Context context, String data) {
    }

    @Override
    public void openCustomerEvent(Context context, String data) {
    }
}
