// Stand-in for the Umeng analytics SDK's event class as the code names it: hands on to MobclickAgent.
package com.umeng.analytics;

import android.content.Context;

public class a_2 {
    public static void a(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void b(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
