/*
 * Drives the meditation screens under Robolectric against the test server started before each
 * test. A screen is reached by building the activity from the intent the previous screen queued as
 * started, found with tapMineTile or started, and timers are run forward by idling the main
 * looper. Screens share state through ZuoChanPreferences and RecordDao, so what one screen writes
 * (a chosen time, a mode, a finished sitting) is what a later screen in the same test reads. The
 * tests check the first sitting end to end, pause and exit, the setting dialog's input, the
 * silent-mode notice and the statistics built from seeded records.
 */
package oms.mmc.xiuxingzhe.zuochan;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.bean.Record;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.dao.RecordDao;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.CommonUtils;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.AppTestSupport;
import oms.mmc.xiuxingzhe.MainActivity;
import oms.mmc.xiuxingzhe.bean.HealthInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.fragment.QiuYuanMineFragment;
import callback.SelectionListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Meditation: the calendar, the setting dialog, a timed sitting, its record and its merit. */
@RunWith(RobolectricTestRunner.class)
public class PracticeZuoChanTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the first test depends on it when it waits for the server's
        // answer to the merit call.
        AppTestSupport.server();
    }

    /** Taps the tile of the "Mine" tab at row and column, as the tile's touch listener fires on ACTION_UP. */
    public static Intent tapMineTile(int row, int column) {
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached and their views exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QiuYuanMineFragment mine = null;
        // The loop keeps the last QiuYuanMineFragment it finds; if there is none, mine stays null
        // and the next line throws.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            mine = f instanceof QiuYuanMineFragment ? (QiuYuanMineFragment) f : mine;
        }
        TableLayout table = (TableLayout) mine.getView().findViewById(R.id.xiuxing_service_items);
        // Row and column index the TableLayout's rows and each row's children; an index out of
        // range gives null and the dispatch below throws.
        View tile = ((TableRow) table.getChildAt(row)).getChildAt(column);
        // Empties the queue of started activities, so the intent returned below is the one the tap
        // started and not one queued while the main screen was set up.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened by itself
        }
        // Only ACTION_UP is sent, with zero times and coordinates; if the tap starts nothing, null
        // is returned.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return shadowOf(main).getNextStartedActivity();
    }

    /** The next activity started of the given class (MainActivity starts its own dialogs meanwhile). */
    public static Intent started(Activity a, Class<?> cls) {
        // Each intent checked is taken off the queue, so intents of other classes are lost;
        // intents with no component are skipped, and null means the queue ran out.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Throws if the id is not in the activity's layout or its view is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void sittingOfSetTimeFinishesRecordsTodayAndEarnsMerit() throws Exception {
        AppTestSupport.login("13900000701");
        // Row 0, column 1 of the Mine tab is the tile that opens the meditation calendar.
        Intent open = tapMineTile(0, 1);
        assertEquals(ZuoChanMainActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ZuoChanMainActivity> mainCtl = Robolectric.buildActivity(ZuoChanMainActivity.class, open).setup();
        ZuoChanMainActivity calendar = mainCtl.get();
        // With no sitting recorded yet, the count line shows the no-times string.
        assertEquals(calendar.getString(R.string.zuochan_times_no), text(calendar, R.id.tv_times));

        calendar.findViewById(R.id.rl_start).performClick();
        Intent start = shadowOf(calendar).getNextStartedActivity();
        ActivityController<ZuoChanProcessActivity> processCtl = Robolectric.buildActivity(ZuoChanProcessActivity.class, start).setup();
        ZuoChanProcessActivity process = processCtl.get();
        // No time chosen yet: the setting dialog comes first, marked with request code 65.
        Intent settings = shadowOf(process).getNextStartedActivity();
        assertEquals(ZuoChanSettingDialog.class.getName(), settings.getComponent().getClassName());
        assertEquals(65, settings.getIntExtra("requestCode", 0));
        ZuoChanSettingDialog dialog = Robolectric.buildActivity(ZuoChanSettingDialog.class, settings).setup().get();
        // The first preset is five minutes: the finish dialog below reports a duration of 300
        // seconds.
        dialog.findViewById(R.id.btn_time_1).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(dialog.isFinishing());
        // The dialog's confirm intent reaches the already running sitting through pause, newIntent
        // and resume, as it would reach an activity that is already open on a device.
        processCtl.pause().newIntent(shadowOf(dialog).getNextStartedActivity()).resume();

        // Four seconds of looper time are enough for the pause button to show.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, process.findViewById(R.id.iv_pause).getVisibility());
        // Another 300 seconds run the five-minute sitting to its end; the duration extra is 300,
        // so the first four seconds are not counted in it.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        Intent finish = started(process, ZuoChanFinishDialog.class);
        assertEquals(300, finish.getIntExtra("duration", 0));

        // The merit call reaches the server: its answer is toasted, and today's lessons count the minutes.
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("坐禅完成"));
        // A one-element array lets the anonymous listener hand its result out to the test.
        final HealthInfo[] lessons = new HealthInfo[1];
        ((AppContext) calendar.getApplication()).fetchTodayLesson(true, new SelectionListener<HealthInfo>() {
            @Override
            public void onItemSelected(HealthInfo info) {
                lessons[0] = info;
            }

            @Override
            public void onItemChanged(int code) {
            }
        });
        // The listener is called back later, so the test waits for it before reading the result.
        AppTestSupport.waitUntil(() -> lessons[0] != null);
        // Today's lessons count minutes: 300 seconds gives "5".
        assertEquals("5", lessons[0].getZuoChanLesson());

        ZuoChanFinishDialog done = Robolectric.buildActivity(ZuoChanFinishDialog.class, finish).setup().get();
        // The notice is filled with the sitting count, 1, and the formatted 300 seconds.
        assertEquals(String.format(done.getString(R.string.zuochan_finish_notice), 1, CommonUtils.formatSecondsInterval(300, done)),
                text(done, R.id.tv_notice));

        // Back on the calendar, today shows the sitting.
        mainCtl.pause().resume();
        // After resume the calendar shows the new sitting; appending the int gives the times label
        // followed by "1".
        assertEquals(calendar.getString(R.string.zuochan_times) + 1, text(calendar, R.id.tv_times));
        assertEquals(calendar.getString(R.string.today_have_zuochan), text(calendar, R.id.tv_tips));
        // The record screen is built from the intent the calendar queued on this click.
        calendar.findViewById(R.id.tv_record).performClick();
        ZuoChanRecordActivity record = Robolectric.buildActivity(ZuoChanRecordActivity.class,
                started(calendar, ZuoChanRecordActivity.class)).setup().get();
        // One day with a sitting so far.
        assertEquals("1天", text(record, R.id.tv_day));
    }

    @Test
    public void pauseHoldsTheCountdownAndExitFromTheSettingDialogClosesTheSitting() throws Exception {
        // Built with no intent and no stored time, so the setting dialog is started first.
        ActivityController<ZuoChanProcessActivity> ctl = Robolectric.buildActivity(ZuoChanProcessActivity.class).setup();
        ZuoChanProcessActivity process = ctl.get();
        // Cancelling the first setting dialog (request 65) broadcasts the exit that closes the sitting.
        ZuoChanSettingDialog dialog = Robolectric.buildActivity(ZuoChanSettingDialog.class,
                shadowOf(process).getNextStartedActivity()).setup().get();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Idling delivers the exit broadcast that finishes the sitting.
        ShadowLooper.idleMainLooper();
        assertTrue(process.isFinishing());

        // With a time already stored, the next sitting starts no setting dialog, which the null
        // check after the pause confirms.
        new ZuoChanPreferences(process).putInt("zuochan_time", 600);
        process = Robolectric.buildActivity(ZuoChanProcessActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // After the four lead-in seconds, 60 seconds of the 600 pass, leaving 540.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        process.findViewById(R.id.iv_pause).performClick();
        String held = text(process, R.id.tv_time);
        // 120 seconds pass while paused; neither the shown time nor the queue of started
        // activities changes.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertEquals(held, text(process, R.id.tv_time));
        assertNull(shadowOf(process).getNextStartedActivity());
        process.findViewById(R.id.iv_play).performClick();
        // 541 seconds are the 540 left plus one more, enough for the countdown to end and start
        // the finish dialog.
        ShadowLooper.idleMainLooper(541, TimeUnit.SECONDS);
        assertEquals(ZuoChanFinishDialog.class.getName(), shadowOf(process).getNextStartedActivity().getComponent().getClassName());
        // The stored duration is 600, the set time; the 120 paused seconds and the lead-in are not
        // added.
        assertEquals(600, new RecordDao(process).getTotalDuration());
        // Calendar.MONTH counts from zero, hence the + 1 for this month.
        assertEquals(600, new RecordDao(process).getTotalDurationByMonth(Calendar.getInstance().get(Calendar.MONTH) + 1));
    }

    @Test
    public void settingDialogTakesCustomMinutesAndExplainsThePosture() throws Exception {
        ZuoChanSettingDialog dialog = Robolectric.buildActivity(ZuoChanSettingDialog.class).setup().get();
        // One step from the default mode gives danpan, which is mode 1 in the explain intent and
        // in the stored preferences.
        dialog.findViewById(R.id.iv_next).performClick();
        assertEquals(dialog.getString(R.string.mode_danpan), text(dialog, R.id.tv_mode));
        dialog.findViewById(R.id.rl_mode).performClick();
        Intent explain = shadowOf(dialog).getNextStartedActivity();
        assertEquals(1, explain.getIntExtra("curMode", -1));
        ActionExplainActivity action = Robolectric.buildActivity(ActionExplainActivity.class, explain).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The pager holds its pages last-first; the first page shows the mode's notice.
        ViewGroup pager = (ViewGroup) ((ViewGroup) action.findViewById(R.id.my_view_pager)).getChildAt(0);
        String shown = "";
        // Every page's notice is joined, so the check also shows that the other pages' notices are
        // empty.
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown += ((TextView) pager.getChildAt(i).findViewById(R.id.tv_notice)).getText();
        }
        assertEquals(action.getResources().getStringArray(R.array.action_explain_notice1)[1], shown);

        // Custom minutes: more than 6000 is refused; 45 minutes is kept as 2700 seconds.
        dialog.findViewById(R.id.btn_time_6).performClick();
        android.widget.PopupWindow popup = shadowOf(dialog.getApplication()).getLatestPopupWindow();
        EditText input = (EditText) popup.getContentView().findViewById(R.id.et_time);
        // Typing 6001 is refused at once: the 6000-minute limit is toasted and the field is
        // cleared.
        input.setText("6001");
        assertEquals(String.format(dialog.getString(R.string.atmost_input_minute), 6000), ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        input.setText("45");
        popup.dismiss();
        // is_open_teach is read below with a default of true, so false proves this click stored
        // false.
        dialog.findViewById(R.id.btn_open_teach).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        ZuoChanPreferences prefs = new ZuoChanPreferences(dialog);
        // 45 minutes times 60 is 2700 seconds.
        assertEquals(2700, prefs.getInt("zuochan_time", 0));
        assertEquals(1, prefs.getInt("zuochan_mode", 0));
        assertFalse(prefs.getBoolean("is_open_teach", true));
        assertEquals(ZuoChanProcessActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeSilentDialogCanBeTurnedOff() throws Exception {
        DialogCloseSlient dialog = Robolectric.buildActivity(DialogCloseSlient.class).setup().get();
        // is_show_dialog_slient is read with a default of true, so false proves that these two
        // clicks stored it.
        dialog.findViewById(R.id.iv_notice).performClick();
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(dialog.isFinishing());
        assertFalse(new ZuoChanPreferences(dialog).getBoolean("is_show_dialog_slient", true));
    }

    /** Day totals, the streak tip of today and the record screen's statistics. */
    @Test
    public void calendarTotalsStreakAndRecordStatistics() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        // c now holds the date two days ago, used both as the start date and for the older record.
        c.add(Calendar.DAY_OF_MONTH, -2);
        // The host is never set up; it only serves as a Context for the preferences and the dao.
        Activity host = Robolectric.buildActivity(Activity.class).get();
        new ZuoChanPreferences(host).putString("zuochan_start_date", day.format(c.getTime()));

        // No sitting since the start date two days ago.
        ZuoChanMainActivity calendar = Robolectric.buildActivity(ZuoChanMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // On the first of the month there is no earlier day in the month to count, so the tip is
        // not checked; on the 2nd, min(2, 1) expects 1.
        if (dayOfMonth > 1) {
            // The walk back stays inside the month the calendar shows.
            assertEquals(String.format(calendar.getString(R.string.no_zuochan_day), Math.min(2, dayOfMonth - 1)), text(calendar, R.id.tv_tips));
        }
        // With no records at all the total line shows the no-total string.
        assertEquals(calendar.getString(R.string.totaltime_no), text(calendar, R.id.tv_total_time));

        RecordDao dao = new RecordDao(host);
        // Three sittings: 600 seconds two days ago, and 300 and 900 seconds today.
        dao.addRecord(record(600, day.format(c.getTime())));
        dao.addRecord(record(300, day.format(new Date())));
        dao.addRecord(record(900, day.format(new Date())));
        calendar = Robolectric.buildActivity(ZuoChanMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The calendar shows today's two sittings and their 300 + 900 = 1200 seconds, not the
        // older record.
        assertEquals(calendar.getString(R.string.zuochan_times) + 2, text(calendar, R.id.tv_times));
        assertEquals(calendar.getString(R.string.totaltime) + CommonUtils.formatSecondsInterval(1200, calendar), text(calendar, R.id.tv_total_time));

        ZuoChanRecordActivity stats = Robolectric.buildActivity(ZuoChanRecordActivity.class).setup().get();
        // Over all three records: average 1800 / 3 = 600, longest 900, shortest 300, total 1800,
        // on two distinct days.
        assertEquals(CommonUtils.formatSecondsInterval(600, stats), text(stats, R.id.tv_avg));
        assertEquals(CommonUtils.formatSecondsInterval(900, stats), text(stats, R.id.tv_longest));
        assertEquals(CommonUtils.formatSecondsInterval(300, stats), text(stats, R.id.tv_shortest));
        assertEquals(CommonUtils.formatSecondsInterval(1800, stats), text(stats, R.id.tv_total));
        assertEquals("2天", text(stats, R.id.tv_day));
    }

    /**
     * Builds a record of mode 0 with the given seconds and a yyyy-MM-dd date string, ready for
     * RecordDao.addRecord.
     */
    static Record record(int seconds, String date) {
        Record r = new Record();
        r.setMode(0);
        r.setDuration(seconds);
        r.setDate(date);
        return r;
    }
}
