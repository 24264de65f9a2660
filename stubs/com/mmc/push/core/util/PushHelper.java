// Stand-in for the maker's push library (com.mmc.push.core.util): with no push service there is no
// device token or client id, so they are empty.
package com.mmc.push.core.util;

import android.app.Activity;
import android.content.Context;

public class PushHelper {
    public static String getToken(Context context) {
        return "";
    }

    public static String getClientId(Context context) {
        return "";
    }

    /** Text shown on the debug screen. */
    public static String getPushInfo(Context context) {
        return "token=" + getToken(context) + " clientId=" + getClientId(context);
    }

    public static void onActivityCreate(Activity activity) {
    }
}
