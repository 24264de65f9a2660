// Stand-in for the maker's core library (com.mmc.core.action.messagehandle): dispatches an action
// type ("1" url, "2" treasury, "3" module, "4" customer event) to the MessageHandler.
package com.mmc.core.action.messagehandle;

import android.app.Activity;

public class ActionHandler {
    private MessageHandler handler;

    public void setMessageHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public void handleAction(Activity activity, String type, String data) {
        if (handler == null || type == null) {
            return;
        }
        if ("1".equals(type)) {
            handler.openUrl(activity, data);
        } else if ("2".equals(type)) {
            handler.openTreasury(activity, data);
        } else if ("3".equals(type)) {
            handler.openModule(activity, data);
        } else if ("4".equals(type)) {
            handler.openCustomerEvent(activity, data);
        }
    }
}
