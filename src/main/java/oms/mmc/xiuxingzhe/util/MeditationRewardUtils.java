/*
 * Grants merit for meditation activities and keeps per-user progress in the "userinfo" shared
 * preferences. Each update method reads the stored time for its activity, decides whether a new
 * day has started, then resets or raises a daily counter and calls submitRecord. submitRecord
 * posts to the server only for a logged-in user and, on status 1, calls fetchGongde to cache the
 * merit total locally. Every key is the user id followed by one of the suffix fields. The
 * seated-meditation update also counts meditation days and ends by showing a dialog with that
 * count and a share button.
 */
package oms.mmc.xiuxingzhe.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.ApiService;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.ResultCallback;

public class MeditationRewardUtils {

    /**
     * 提交修行记录，领取功德
     */
    public static void submitRecord(final int type, final Context context) {
        // Nothing is sent when no user is logged in, and the merit refresh runs only inside the
        // callback, so the cached merit changes later, after the server answers.
        final UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            final String userId = userManager.getUserId();
            final String deviceId = NetworkUtil.getDeviceId(context);

            ApiService.setMemberMerit(userId, deviceId, type, new ResultCallback<BaseData>() {
                @Override
                public void onResult(BaseData result) {
                    if (result.getStatus() == 1) { // 请求成功之后获取功德数
                        fetchGongde(context, userId);
                    } else {
                        int status = result.getStatus();
                    }
                }
            });
        }
    }

    /**
     * 拉取功德
     */
    public static void fetchGongde(final Context context, final String userId) {
        // Uses the same preference file and mode as the update methods, so the cached merit sits
        // beside the activity counters.
        final SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_MULTI_PROCESS);

        ApiService.getMemberMerit(userId, new ResultCallback<BaseData>() {
            @Override
            public void onResult(BaseData result) {
                if (result.getStatus() == 1) { // 请求成功之后获取功德数
                    // The merit is parsed only on status 1 and written under userId + "_gongde",
                    // replacing any older value.
                    int gongde = JsonUtils.parseMerit(result.getContent());
                    prefs.edit().putInt(userId + gongdeKey, gongde).commit();
                } else {
                    int status = result.getStatus();
                }
            }
        });
    }

    /**
     * Key suffixes, each appended to the user id, so several users on one device keep separate
     * times, counters and merit.
     */
    private static String lifoTimeKey = "_lifo_time";
    private static String songkeTimeKey = "_songke_time";
    private static String chanzuoTimeKey = "_chanzuo_time";
    private static String lifoCountKey = "_lifo_count";
    private static String songkeCountKey = "_songke_count";
    private static String chanzuoCountKey = "_chanzuo_count";
    private static String chanzuoDateCountKey = "_chanzuo_date_count";
    private static String gongdeKey = "_gongde";

    /**
     * 更新颂经成就
     */
    public static void updateSongkeRecord(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_MULTI_PROCESS);
        UserManager userManager = UserManager.getInstance();
        final String userId = userManager.getUserId();
        // -1 means no chanting recorded yet; otherwise this is the time stored on the first call
        // or on the latest day change.
        long songkeTime = prefs.getLong(userId + songkeTimeKey, -1);

        if (songkeTime != -1) {
            // 判断是否是同一天

            Calendar songkeCal = Calendar.getInstance(); // 颂经日期
            songkeCal.setTimeInMillis(songkeTime);
            int songkeDay = songkeCal.get(Calendar.DAY_OF_YEAR);
            int songkeMonth = songkeCal.get(Calendar.MONTH);
            int songkeYear = songkeCal.get(Calendar.YEAR);

            long nowTime = System.currentTimeMillis();
            Calendar nowCal = Calendar.getInstance(); // 现在日期
            nowCal.setTimeInMillis(nowTime);
            int nowDay = nowCal.get(Calendar.DAY_OF_YEAR);
            int nowMonth = nowCal.get(Calendar.MONTH);
            int nowYear = nowCal.get(Calendar.YEAR);

            // Counts as a new day when today's day of year, month or year is larger than the
            // stored one. For example, stored day 100 and now day 101 give a difference of 1, so
            // it is not the same day.
            boolean isSameDay = (nowDay - songkeDay >= 1 || nowMonth - songkeMonth >= 1 || nowYear - songkeYear >= 1) ? false : true;

            if (!isSameDay) { // 如果跨天，则复位次数计数
                // The counter is reset to 0 and the time stamped with now. The submission made
                // here is not counted, so the same-day branch still allows two more.
                prefs.edit().putInt(userId + songkeCountKey, 0).commit();
                prefs.edit().putLong(userId + songkeTimeKey, nowTime).commit();

                submitRecord(5, context);

            } else { // 同一天 增加计数个数

                // 获得用户的颂经次数
                int songkeCount = prefs.getInt(userId + songkeCountKey, 0);

                // Trace: a counter of 0 and then 1 each allow a submission and rise to 2. After
                // that the day submits nothing, so a day gets three submissions including the
                // first.
                if (songkeCount < 2) { // 小于两次才需要更新
                    submitRecord(5, context);
                    prefs.edit().putInt(userId + songkeCountKey, songkeCount + 1).commit();
                }
            }

        } else { // 第一次更新颂经成就
            // On the first call only the time is stored; the counter stays absent and reads as 0
            // on the next same-day call.
            submitRecord(5, context);
            prefs.edit().putLong(userId + songkeTimeKey, System.currentTimeMillis()).commit();
        }
    }

    /**
     * 更新礼佛成就
     */
    public static void updateLifoRecord(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_MULTI_PROCESS);
        UserManager userManager = UserManager.getInstance();
        final String userId = userManager.getUserId();
        // Follows the same flow and limits as updateSongkeRecord, using the _lifo_ keys and also
        // submitting type 5.
        long lifoTime = prefs.getLong(userId + lifoTimeKey, -1);

        if (lifoTime != -1) {
            // 判断是否是同一天

            Calendar lifoCal = Calendar.getInstance(); // 礼佛日期
            lifoCal.setTimeInMillis(lifoTime);
            int lifoDay = lifoCal.get(Calendar.DAY_OF_YEAR);
            int lifoMonth = lifoCal.get(Calendar.MONTH);
            int lifoYear = lifoCal.get(Calendar.YEAR);

            long nowTime = System.currentTimeMillis();
            Calendar nowCal = Calendar.getInstance(); // 现在日期
            nowCal.setTimeInMillis(nowTime);
            int nowDay = nowCal.get(Calendar.DAY_OF_YEAR);
            int nowMonth = nowCal.get(Calendar.MONTH);
            int nowYear = nowCal.get(Calendar.YEAR);

            boolean isSameDay = (nowDay - lifoDay >= 1 || nowMonth - lifoMonth >= 1 || nowYear - lifoYear >= 1) ? false : true;

            if (!isSameDay) { // 如果跨天，则复位次数计数
                prefs.edit().putInt(userId + lifoCountKey, 0).commit();
                prefs.edit().putLong(userId + lifoTimeKey, nowTime).commit();

                submitRecord(5, context);

            } else { // 同一天 增加计数个数

                // 获得用户的礼佛次数
                int lifoCount = prefs.getInt(userId + lifoCountKey, 0);

                if (lifoCount < 2) { // 小于两次才需要更新
                    submitRecord(5, context);
                    prefs.edit().putInt(userId + lifoCountKey, lifoCount + 1).commit();
                }
            }

        } else { // 第一次更新礼佛成就
            submitRecord(5, context);
            prefs.edit().putLong(userId + lifoTimeKey, System.currentTimeMillis()).commit();
        }
    }

    /**
     * 增加禅坐日期计数
     */
    public static void incrementChanzuoDateCount(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_MULTI_PROCESS);
        UserManager userManager = UserManager.getInstance();
        final String userId = userManager.getUserId();

        // -1 means no count yet, so the first call stores 1 and later calls add one. In this class
        // it is called only on a new day or a first session, so it counts meditation days.
        int userChanzuoDateCount = prefs.getInt(userId + chanzuoDateCountKey, -1);

        if (userChanzuoDateCount == -1) {
            prefs.edit().putInt(userId + chanzuoDateCountKey, 1).commit();
        } else {
            prefs.edit().putInt(userId + chanzuoDateCountKey, userChanzuoDateCount + 1).commit();
        }
    }

    /**
     * 更新禅坐成就
     */
    public static void updateChanzuoRecord(final Context context, final Activity activity) {
        final SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_MULTI_PROCESS);
        UserManager userManager = UserManager.getInstance();
        final String userId = userManager.getUserId();
        // Same-day logic as the chanting update, except that a new day or a first session also
        // raises the day count.
        long chanzuoTime = prefs.getLong(userId + chanzuoTimeKey, -1);

        if (chanzuoTime != -1) { // 有禅坐记录

            // 判断是否是同一天

            Calendar chanzuoCal = Calendar.getInstance(); // 禅坐日期
            chanzuoCal.setTimeInMillis(chanzuoTime);
            int chanzuoDay = chanzuoCal.get(Calendar.DAY_OF_YEAR);
            int chanzuoMonth = chanzuoCal.get(Calendar.MONTH);
            int chanzuoYear = chanzuoCal.get(Calendar.YEAR);

            long nowTime = System.currentTimeMillis();
            Calendar nowCal = Calendar.getInstance(); // 现在日期
            nowCal.setTimeInMillis(nowTime);
            int nowDay = nowCal.get(Calendar.DAY_OF_YEAR);
            int nowMonth = nowCal.get(Calendar.MONTH);
            int nowYear = nowCal.get(Calendar.YEAR);

            boolean isSameDay = (nowDay - chanzuoDay >= 1 || nowMonth - chanzuoMonth >= 1 || nowYear - chanzuoYear >= 1) ? false : true;

            if (!isSameDay) { // 如果跨天，则复位次数计数
                prefs.edit().putInt(userId + chanzuoCountKey, 0).commit();
                prefs.edit().putLong(userId + chanzuoTimeKey, nowTime).commit();
                submitRecord(5, context);

                incrementChanzuoDateCount(context);

            } else { // 同一天 增加计数个数

                int chanzuoCount = prefs.getInt(userId + chanzuoCountKey, 0);

                if (chanzuoCount < 2) { // 小于两次才需要更新
                    submitRecord(5, context);
                    prefs.edit().putInt(userId + chanzuoCountKey, chanzuoCount + 1).commit();
                }
            }
        } else { // 无禅坐记录
            submitRecord(5, context);

            prefs.edit().putLong(userId + chanzuoTimeKey, System.currentTimeMillis()).commit();

            incrementChanzuoDateCount(context);
        }

        // Read after the branches, so a day counted above is already included; for example, the
        // very first session shows 1.
        int userChanzuoDateCount = prefs.getInt(userId + chanzuoDateCountKey, 1);

        showChanzuoDialog(activity, context, userChanzuoDateCount);
    }

    public static void showChanzuoDialog(final Activity activity, final Context context, final int days) {
        // The dialog is built from context while sharing needs the activity, so both are passed;
        // days fills both the title format string and the share text.
        final Dialog dialog = new Dialog(context, R.style.custtom_dialog);
        dialog.setContentView(R.layout.xiuxing_chanzuo_dialog);

        Button share = (Button) dialog.findViewById(R.id.xiuxing_chanzuo_dialog_share);
        Button close = (Button) dialog.findViewById(R.id.xiuxing_chanzuo_dialog_close);
        String dateText = String.format(context.getString(R.string.xiuxing_chanzuo_dialog_date), days);
        TextView dateTitle = (TextView) dialog.findViewById(R.id.xiuxing_chanzuo_dialog_title);
        dateTitle.setText(dateText);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a share event, then shares a screenshot of the activity with the day-count
                // text and a link string; both buttons close the dialog.
                MobclickAgent.onEvent(context, "chanzuo", "禅坐分享");
                String text = String.format(context.getString(R.string.xiuxing_share_chanzuo_end), days);
                Bitmap bitmap = ShareUtil.captureScreen(activity);
                ShareUtil.share(activity, bitmap, text,context.getString(R.string.xiuxing_share_url_2));
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
