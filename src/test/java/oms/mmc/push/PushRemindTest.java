/*
 * Drives one reminder through its whole path under Robolectric. A time-change broadcast makes
 * RemindReceiver schedule a repeating wake-up alarm. The test feeds that alarm's saved intent back
 * into the receiver and runs the SystemUpdateService it starts. It then reads the notification
 * that service posts and passes the notification's tap intent to a second service instance.
 * Finally it checks the launched activity and waits for the local server to count the click,
 * restoring the default time zone in finally whatever the outcome.
 */
package oms.mmc.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import oms.mmc.R;
import oms.mmc.xiuxingzhe.AppTestSupport;
import server.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** RemindReceiver → alarm → SystemUpdateService → RemindAdapter → notification → PushRedirectAdapter. */
@RunWith(RobolectricTestRunner.class)
public class PushRemindTest {

    @Test
    public void dueReminderFromServerShowsAsNotificationAndItsTapOpensTheApp() throws Exception {
        AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // Saved so the finally block can put it back; otherwise later tests in the same JVM would
        // run in the shifted zone.
        TimeZone zone = TimeZone.getDefault();
        // Reminders are fetched between 10 and 22 h and shown from 18 h on: make it 19 h here, and
        // give the framework's clock (android.text.format.Time) the real time.
        int offset = Math.floorMod(19 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // The offset is kept in -12..11 so the zone name exists; with UTC hour 8 it is
        // floorMod(23, 24) - 12 = 11, giving Etc/GMT-11 (the Etc names invert the sign, so that is
        // UTC+11) and a local hour of 19.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (offset == 0 ? "" : offset > 0 ? "-" + offset : "+" + -offset)));
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        try {
            new RemindReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = null;
            // Keeps the last scheduled alarm whose PendingIntent targets RemindReceiver; alarms
            // without an operation or aimed elsewhere are skipped, and if none match, alarm stays
            // null and the next assertion throws.
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
                Intent fires = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
                alarm = fires != null && RemindReceiver.class.getName().equals(fires.getComponent().getClassName()) ? a : alarm;
            }
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // The repeat interval must be about an hour, with three minutes of slack either way.
            assertTrue(alarm.getIntervalMs() >= 57 * 60000L && alarm.getIntervalMs() <= 63 * 60000L);
            // The first firing must be about 30 minutes from now, within one minute.
            assertEquals(30 * 60000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000L);

            // The alarm goes off: the receiver starts the push service with RemindAdapter.
            new RemindReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
            // getNextStartedService removes the intent from the queue, so it returns the service
            // this alarm started and not an earlier one.
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(SystemUpdateService.class.getName(), start.getComponent().getClassName());
            // Flags 0 and start id 1; the tap below reuses the service class with start id 2.
            Robolectric.buildService(SystemUpdateService.class, start).create().startCommand(0, 1);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Polls because the notification under id 181 does not appear within the startCommand
            // call.
            AppTestSupport.waitUntil(() -> shadowOf(nm).getNotification(181) != null);
            Notification n = shadowOf(nm).getNotification(181);
            // contentView is a RemoteViews, so it is inflated into a throwaway parent to read the
            // two text fields.
            View shown = n.contentView.apply(app, new FrameLayout(app));
            assertEquals("早课提醒", ((TextView) shown.findViewById(R.id.push_remindText1)).getText().toString());
            assertEquals("晨钟已响，开始今日早课吧。", ((TextView) shown.findViewById(R.id.push_remindText2)).getText().toString());

            // A tap: PushRedirectAdapter opens the app (action 1) and reports the click.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            Robolectric.buildService(SystemUpdateService.class, tap).create().startCommand(0, 2);
            Intent opened = shadowOf(app).getNextStartedActivity();
            // The opened activity must be the package's launcher activity, and it carries the
            // notification title as push_title.
            assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                    opened.getComponent());
            assertEquals("早课提醒", opened.getStringExtra("push_title"));
            // The click report reaches the local server on its own schedule, so this polls until
            // Server.pushClicks(1) reads 1.
            AppTestSupport.waitUntil(() -> Server.pushClicks(1) == 1);
        } finally {
            // Runs even when an assertion fails, so the zone change never leaks out of this test.
            TimeZone.setDefault(zone);
        }
    }
}
