package oms.mmc.xiuxingzhe.util;

import android.content.Context;

import oms.mmc.xiuxingzhe.remind.AlarmHelper;

/**
 * Starts the reminder checks: the time-step alarm that XiuXingNotifyReceiver handles.
 */
public class ReminderHelper {
    private static Context context;

    public static void start(Context ctx) {
        context = ctx.getApplicationContext();
        AlarmHelper.startTimeStepAlarm(context);
    }

    /** Re-arms the alarm, so the next check comes within seconds. */
    public static void refresh() {
        if (context != null) {
            AlarmHelper.startTimeStepAlarm(context);
        }
    }
}
