/*
 * Schedules and reacts to a repeating wake-up alarm that starts the push service. onReceive hands
 * every broadcast to startService, which first requires the manifest to request the needed
 * permissions. Time-change and update broadcasts reschedule through remind, and a connectivity
 * broadcast schedules only while isFirstRemind is still true. Any other broadcast, including the
 * alarm itself whose intent has no action, resolves the push adapter from this receiver's manifest
 * meta-data and starts the service. The static isFirstRemind is shared by every call in the
 * process and is cleared by the first remind.
 */
package oms.mmc.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import oms.mmc.util.Logger;
import oms.mmc.util.RandomUtil;
import oms.mmc.push.adapter.RemindAdapter;

/**
 * 提醒广播接收器
 *
 * 设置网络监听和时间设置改变的监听。
 */
public class RemindReceiver extends BroadcastReceiver {

    public static final String TAG = "[push] RemindReceiver";

    /**
     * Values of the "isOpen" extra read by remind; a missing extra counts as open, so a plain new
     * Intent() schedules the alarm.
     */
    public static final int FLAG_PUSH_CLOSE = 0;
    public static final int FLAG_PUSH_OPEN = 1;

    private static String UIT_BROADCAST_ACTION = "com.mmc.action.ACTION_UPDATE_IN_TIMES";

    /**
     * Process-wide flag that stays true until remind first runs, so connectivity broadcasts
     * schedule the alarm at most once per process.
     */
    private static boolean isFirstRemind = true;

    /**
     * Checks the permissions the manifest requests, not runtime grants. Entries flagged true in
     * necessaryKey (internet and external storage) make the result true when absent, while the
     * other two are only logged. Any exception, such as the package lookup failing, is also
     * treated as lacking.
     */
    private static boolean isLackNecessaryPermission(Context context) {
        boolean necessaryKey[] = { true, false, false, true };
        String necessaryPermission[] = { "android.permission.INTERNET",
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE" };

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;

            for (int i = 0; i < necessaryKey.length; i++) {
                boolean hasPermission = false;
                for (String permission : permissions) {
                    if (necessaryPermission[i].equals(permission)) {
                        hasPermission = true;
                        break;
                    }
                }
                if (!hasPermission) {
                    if (necessaryKey[i]) {
                        Logger.print(TAG, "缺少权限" + necessaryPermission[i]);
                        return true;
                    } else {
                        Logger.print(TAG, "缺少权限" + necessaryPermission[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Schedules or cancels the repeating alarm. The same request code 50 and target class are used
     * each time, so a later call replaces or cancels the earlier alarm.
     */
    public static void remind(Context context, Intent intent) {
        int isOpen = intent.getIntExtra("isOpen", 1);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Retargets the caller's intent at this receiver; the callers here pass an intent with no
        // action, so each firing lands in the final branch of startService.
        intent.setClass(context, RemindReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 50, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (isOpen == FLAG_PUSH_OPEN) {
            long firstDelay = 30 * 60 * 1000l;
            // The interval is one hour plus a random offset drawn between minus and plus three
            // minutes, fixed for this schedule; e.g. an offset of -60,000 ms gives 3,540,000 ms,
            // about 59 minutes.
            long delayMillis = 60 * 60 * 1000l + RandomUtil.nextLong(-3 * 60 * 1000l, 3 * 60 * 1000l);
            // First firing is 30 minutes (1,800,000 ms) from now; setRepeating replaces any alarm
            // already set with the same pending intent.
            long startTime = System.currentTimeMillis() + firstDelay;
            am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, delayMillis, pi);
        } else {
            am.cancel(pi);
        }
        isFirstRemind = false;
    }

    /**
     * 启动服务
     * @param context
     * @param intent
     */
    public static void startService(Context context, Intent intent) {
        // With a required permission missing, nothing is scheduled or started.
        if (isLackNecessaryPermission(context)) {
            return;
        }
        // 收到时间设置或定时更新的广播
        if (intent.getAction() != null
                && (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                || intent.getAction().equals(UIT_BROADCAST_ACTION))) {

            remind(context, new Intent());
        } else if ((intent.getAction() != null && intent.getAction().equals(
                ConnectivityManager.CONNECTIVITY_ACTION))) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();

            // Schedules only when a network is up and no earlier remind has run in this process.
            if (info != null && info.isAvailable()) {

                if (isFirstRemind)
                    remind(context, new Intent());
            }
        } else {
            // Reached by the alarm and by any broadcast whose action matches neither branch above.
            Intent pushIntent = new Intent();

            int pushIconRes = 0;
            String pushAdapter = "oms.mmc.push.adapter.MyPushAdapter";
            try {
                String PUSH_META_DATA_KEY = "pushAdapter";
                ComponentName cn = new ComponentName(context, RemindReceiver.class);
                PackageManager pm = context.getPackageManager();
                // Reads this receiver's own manifest meta-data; Bundle.getInt yields 0 when
                // push_icon_res is absent, and the built-in adapter name is kept when pushAdapter
                // is absent.
                ActivityInfo receiverInfo = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA);
                if (receiverInfo != null && receiverInfo.metaData != null) {
                    pushIconRes = receiverInfo.metaData.getInt("push_icon_res");
                    String metaAdapter = receiverInfo.metaData.getString(PUSH_META_DATA_KEY);
                    Logger.log(TAG, PUSH_META_DATA_KEY + ":" + metaAdapter);
                    if (metaAdapter != null) {
                        pushAdapter = metaAdapter;
                    }
                }
                pushIntent.putExtra("push_icon_res", pushIconRes);
                pushIntent.putExtra("pushAdapter", pushAdapter);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            RemindAdapter.setPostIntent(context, pushIntent);
            context.startService(pushIntent);

            if (Logger.debug)
                Logger.log(TAG, "call onReceive isFirstRemind="
                        + isFirstRemind);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, "收到广播...");
        if (Logger.debug) {
            if (intent.getAction() != null)
                Logger.log(TAG, " action:" + intent.getAction());
        }
        startService(context, intent);
    }
}
