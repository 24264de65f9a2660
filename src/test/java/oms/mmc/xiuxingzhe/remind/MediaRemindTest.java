/*
 * Drives reminders through the calendar page FoliActivity, the setting screen and the custom
 * schedule add, info and alarm screens. Daily reminders come from XiuXingNotifyReceiver on a
 * repeating 30 s alarm. tick fires it by sending that alarm's PendingIntent and idling the main
 * looper, and notification reads whatever is posted under id 53. Times come from now(), which
 * waits out seconds 50–59 so a setting and the tick after it fall in the same minute. Custom
 * schedules are followed through their CallAlarm alarm and the AlarmAlert screen it starts.
 */
package oms.mmc.xiuxingzhe.remind;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.WheelView;
import oms.mmc.xiuxingzhe.AppTestSupport;
import oms.mmc.xiuxingzhe.FoliActivity;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.calendar.LunarCalendar;
import oms.mmc.xiuxingzhe.service.XiuXingNotifyReceiver;
import oms.mmc.xiuxingzhe.util.PreferenceStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reminders: the calendar page, fixed daily reminders on the 30 s tick, custom schedules. */
@RunWith(RobolectricTestRunner.class)
public class MediaRemindTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void morningLessonReminderComesWhenTheTickReachesItsTime() throws Exception {
        AppTestSupport.freshDatabases();
        FoliActivity foli = Robolectric.buildActivity(FoliActivity.class, new Intent(app, FoliActivity.class)).setup().get();
        foli.findViewById(R.id.xiuxing_remind_zaoke_layout).performClick();
        Intent settingIntent = shadowOf(foli).getNextStartedActivity();
        // The morning-lesson row opens the setting screen with remind_flags 2.
        assertEquals(2, settingIntent.getIntExtra("remind_flags", -1));
        RemindSettingActivity setting = Robolectric.buildActivity(RemindSettingActivity.class, settingIntent).setup().get();
        Calendar now = now();
        ((CheckBox) setting.findViewById(R.id.xiuxing_remind_setting)).setChecked(true);
        setting.findViewById(R.id.xiuxing_remind_setting_view).performClick();
        pickTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        setting.getTopBar().getRightButton().performClick();
        assertTrue(setting.isFinishing());

        tick();
        Notification note = notification();
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.xiuxing_zaoke_notify)).contains(text(note, R.id.title_text)));
        // Hours are not padded and minutes are padded to two digits, so 9 h 5 min reads 9:05.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", now.get(Calendar.MINUTE)), text(note, R.id.date_text));
        assertEquals(SongKeActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        // the tick comes every 30 s, but a minute's reminders go out once
        notifications().cancelAll();
        // With the notification cleared, a second post in the same minute would show up; none
        // does.
        tick();
        assertNull(notification());
        // after a restart the system's broadcast arms the tick again
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the tick's PendingIntent removes the only scheduled alarm, and the boot
        // broadcast must schedule it again at 30000 ms.
        am.cancel(alarm(XiuXingNotifyReceiver.class).operation);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, alarm(XiuXingNotifyReceiver.class).interval);
    }

    @Test
    public void fastDayReminderFollowsTheLunarCalendar() throws Exception {
        AppTestSupport.freshDatabases();
        FoliActivity foli = Robolectric.buildActivity(FoliActivity.class, new Intent(app, FoliActivity.class)).setup().get();
        CheckBox fastDays = (CheckBox) foli.findViewById(R.id.xiuxing_remind_liuzairi_setting);
        fastDays.setChecked(true);
        assertTrue(PreferenceStore.isPushLiuzairiEnabled(app));
        // turning it off asks first; cancel keeps it on
        fastDays.setChecked(false);
        // The negative button cancels the turn-off, so the box and the stored flag stay on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fastDays.isChecked());
        assertTrue(PreferenceStore.isPushLiuzairiEnabled(app));
        // the page has no time for it; the test sets it to the current minute
        Calendar now = now();
        // Written as hour:minute without padding, as the code here stores it.
        PreferenceStore.setPushLiuzairiTime(app, now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE));
        tick();

        // The month is passed 1-based, hence +1; lunar[1] and lunar[2] are read as lunar month and
        // day.
        int[] lunar = LunarCalendar.solarToLunar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        boolean fast = false;
        for (int day : XiuXingNotifyReceiver.liuZaiDays) {
            fast |= day == lunar[2];
        }
        // Also a fast day when the lunar date, as two-digit month then two-digit day, is in the
        // xiuxing_guanyinzai_date list.
        fast |= Arrays.asList(app.getResources().getStringArray(R.array.xiuxing_guanyinzai_date)).contains(String.format("%02d%02d", lunar[1], lunar[2]));
        Notification note = notification();
        // A notification must be posted exactly when today is such a day.
        assertEquals(fast, note != null);
        if (fast) {
            List<String> texts = new ArrayList<String>(Arrays.asList(app.getResources().getStringArray(R.array.xiuxing_liuzairi_notify)));
            texts.addAll(Arrays.asList(app.getResources().getStringArray(R.array.xiuxing_guanyinzai_notify)));
            assertTrue(texts.contains(text(note, R.id.title_text)));
        }
    }

    @Test
    public void scheduleAddedForATimeRingsThenShowsOnItsDayAndIsDeleted() throws Exception {
        AppTestSupport.freshDatabases();
        FoliActivity foli = Robolectric.buildActivity(FoliActivity.class, new Intent(app, FoliActivity.class)).setup().get();
        foli.findViewById(R.id.xiuxing_remind_head_right_btn).performClick();
        ScheduleAddActivity add = Robolectric.buildActivity(ScheduleAddActivity.class, shadowOf(foli).getNextStartedActivity()).setup().get();
        String title = "放生 " + System.nanoTime();
        ((EditText) add.findViewById(R.id.xiuxing_remind_cusstom_title)).setText(title);
        ((EditText) add.findViewById(R.id.xiuxing_remind_cusstom_content)).setText("到湖边放生");
        // Waits out the minute 23:59 itself, so the 23:59 alarm that the test expects for today is
        // still ahead.
        while (now().get(Calendar.HOUR_OF_DAY) == 23 && now().get(Calendar.MINUTE) == 59) {
            Thread.sleep(1000);
        }
        add.findViewById(R.id.xiuxing_remind_setting_view).performClick();
        pickTime(23, 59);
        assertEquals("23:59", ((TextView) add.findViewById(R.id.xiuxing_remind_setting_time)).getText().toString());
        add.getTopBar().getRightButton().performClick();
        assertEquals(add.getString(R.string.xiuxing_save_successed), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        // the alarm is set for today 23:59; when it fires, the alarm screen shows the content
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 23);
        at.set(Calendar.MINUTE, 59);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(CallAlarm.class);
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        // Sending the PendingIntent stands in for the alarm firing; the receiver starts
        // AlarmAlert.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmAlert.class.getName(), ring.getComponent().getClassName());
        AlarmAlert alert = Robolectric.buildActivity(AlarmAlert.class, ring).setup().get();
        assertEquals("到湖边放生", ((TextView) alert.findViewById(R.id.xiuxing_alarm_dialog_content)).getText().toString());
        alert.findViewById(R.id.xiuxing_alarm_dialog_close).performClick();
        assertTrue(alert.isFinishing());

        // today's cell lists it; its page shows it and deletes it
        View item = scheduleOfToday(foli, title);
        assertNotNull(item);
        item.performClick();
        ScheduleInfoActivity info = Robolectric.buildActivity(ScheduleInfoActivity.class, shadowOf(foli).getNextStartedActivity()).setup().get();
        assertEquals(title, ((TextView) info.findViewById(R.id.xiuxing_remind_info_title)).getText().toString());
        assertEquals("到湖边放生", ((TextView) info.findViewById(R.id.xiuxing_remind_info_content)).getText().toString());
        assertEquals("23:59", ((TextView) info.findViewById(R.id.xiuxing_remind_info_time)).getText().toString());

        // editing keeps the time and re-arms the alarm with the new content
        info.findViewById(R.id.xiuxing_remind_info_edit).performClick();
        ScheduleAddActivity edit = Robolectric.buildActivity(ScheduleAddActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals(title, ((EditText) edit.findViewById(R.id.xiuxing_remind_cusstom_title)).getText().toString());
        assertEquals("23:59", ((TextView) edit.findViewById(R.id.xiuxing_remind_setting_time)).getText().toString());
        ((EditText) edit.findViewById(R.id.xiuxing_remind_cusstom_content)).setText("到河边放生");
        edit.getTopBar().getRightButton().performClick();
        assertEquals(edit.getString(R.string.xiuxing_modify_successed), ShadowToast.getTextOfLatestToast());
        alarm = alarm(CallAlarm.class);
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        // The re-armed alarm keeps the trigger time, and its intent carries the edited content.
        assertEquals("到河边放生", shadowOf(alarm.operation).getSavedIntent().getStringExtra("content"));

        info.findViewById(R.id.xiuxing_remind_info_delete).performClick();
        // Confirms the delete; afterwards today's cell no longer lists the schedule.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(info.getString(R.string.xiuxing_richeng_delete_successed), ShadowToast.getTextOfLatestToast());
        assertNull(scheduleOfToday(foli, title));
    }

    /** Taps today's cell on the calendar page and returns the row of the schedule with this title. */
    static View scheduleOfToday(FoliActivity foli, String title) {
        // The flipper's current view is the month grid shown.
        GridView grid = (GridView) ((ViewFlipper) foli.findViewById(R.id.xiuxing_remind_flipper)).getCurrentView();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Leading cells show days of the month before, whose labels may repeat today's number,
            // so only cells at or past getLeadingDays count.
            if (String.valueOf(day).equals(CalendarAdapter.getDayLabel(i)) && i >= ((CalendarAdapter) grid.getAdapter()).getLeadingDays()) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                break;
            }
        }
        LinearLayout rows = (LinearLayout) foli.findViewById(R.id.xiuxing_remind_custtom_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.xiuxing_remind_custtom_item_title);
            // endsWith, since the row text may carry something before the title.
            if (text.getText().toString().endsWith(title)) {
                return rows.getChildAt(i).findViewById(R.id.xiuxing_remind_cusstom_item_layout);
            }
        }
        return null;
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The reminder notification (every reminder posts under id 53), null when none is showing. */
    Notification notification() {
        return shadowOf(notifications()).getNotification(53);
    }

    String text(Notification note, int id) {
        // Inflates the notification's RemoteViews into a real view so its text can be read.
        View view = note.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Finds the scheduled alarm whose PendingIntent targets the given receiver class, and throws
     * if there is none.
     */
    ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver);
    }

    /** Now, after waiting out a minute's last seconds so a test's steps share the minute. */
    static Calendar now() throws InterruptedException {
        // Sleeps at most about ten seconds, until the second is below 50.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 50) {
            Thread.sleep(1000);
        }
        return Calendar.getInstance();
    }

    /** Turns the wheels of the time popup that is showing and confirms. */
    static void pickTime(int hour, int minute) {
        // The time picker is the latest popup window shown by the app.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.time_hour)).setCurrentItem(hour);
        ((WheelView) picker.findViewById(R.id.time_minute)).setCurrentItem(minute);
        picker.findViewById(R.id.time_confirm_btn).performClick();
    }

    /** Fires the 30 s time-step alarm that the application armed. */
    void tick() throws Exception {
        ShadowAlarmManager.ScheduledAlarm step = alarm(XiuXingNotifyReceiver.class);
        // Checking the 30000 ms interval makes sure the repeating tick was picked and not another
        // alarm.
        assertEquals(30000, step.interval);
        step.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
