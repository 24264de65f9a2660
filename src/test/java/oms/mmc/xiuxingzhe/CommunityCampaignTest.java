/*
 * Robolectric tests that drive the campaign screens against the local server, using the statically
 * imported view helpers to open screens, read list rows and tap them. pick and times fill a
 * campaign's start and end through the screen's date and time dialogs. One test logs in as the
 * server's certified master to publish, edit and confirm an action on a campaign. The other logs
 * in as a new user, who is refused publishing and then joins, praises, comments, replies and
 * reports on an existing campaign. Before each test, setUp sets the campaign-guide preference.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.util.PreferenceStore;

import static oms.mmc.xiuxingzhe.AppTestSupport.waitUntil;
import static oms.mmc.xiuxingzhe.CommunityViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Campaigns: the list, publishing and editing one, and the detail screen's actions. */
@RunWith(RobolectricTestRunner.class)
public class CommunityCampaignTest {

    /**
     * The Robolectric application cast to AppContext, used for intents and preferences.
     */
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        app = (AppContext) RuntimeEnvironment.getApplication();
        // Set before any campaign screen opens in each test.
        PreferenceStore.setGuideCampaign(app, true);
    }

    /** The campaign list (from the circles tab), with the row showing title tapped. */
    private CampaignDetailActivity openFromList(String title) throws Exception {
        // Opens a fresh list and waits until a row contains title. It taps that row, takes the
        // detail screen it starts, and waits until the content text is longer than one character.
        CampaignListActivity campaigns = open(CampaignListActivity.class, new Intent(app, CampaignListActivity.class));
        waitUntil(() -> rows(list(campaigns)).contains(title));
        // rows gives the list's row texts joined by newlines, so splitting yields one string per
        // row.
        String[] rows = rows(list(campaigns)).split("\n");
        for (int i = 0; i < rows.length; i++) {
            // There is no break, so every row containing title is tapped, not just the first.
            if (rows[i].contains(title)) {
                tapRow(list(campaigns), i);
            }
        }
        CampaignDetailActivity detail = settled(openNext(campaigns, CampaignDetailActivity.class));
        waitUntil(() -> texts(detail.findViewById(R.id.xiuxing_campaign_content)).length() > 1);
        return detail;
    }

    /** Sets start (tomorrow 8:00) and end (in endDays, 18:00) through the screen's pickers. */
    private static void times(Activity screen, int endDays) {
        // With endDays 0 the end is today 18:00, which is before tomorrow 8:00. The publish test
        // uses this to trigger the refusal.
        pick((Button) screen.findViewById(R.id.xiuxing_campaign_pub_start_data), 1, 0);
        pick((Button) screen.findViewById(R.id.xiuxing_campaign_pub_hour), 0, 8);
        pick((Button) screen.findViewById(R.id.xiuxing_campaign_pub_end_data), endDays, 0);
        pick((Button) screen.findViewById(R.id.xiuxing_campaign_pub_end_hour), 0, 18);
    }

    /**
     * Whichever dialog opens decides what is used: a date dialog uses daysAhead and ignores hour,
     * and a time dialog uses hour with minute 0 and ignores daysAhead.
     */
    private static void pick(Button button, int daysAhead, int hour) {
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add carries the day across month and year ends.
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        DatePicker date = (DatePicker) dialog.findViewById(R.id.date_picker);
        if (date != null) {
            date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        } else {
            TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
            time.setCurrentHour(hour);
            time.setCurrentMinute(0);
        }
        // Confirming, then idling the looper, lets the chosen value reach the screen before the
        // next pick.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void masterPublishesEditsAndClosesACampaign() throws Exception {
        AppTestSupport.login("13800000001"); // the certified master of the local server
        CampaignListActivity campaigns = open(CampaignListActivity.class, new Intent(app, CampaignListActivity.class));
        campaigns.getTopBar().getRightButton().performClick();
        CampaignPubActivity pub = openNext(campaigns, CampaignPubActivity.class);
        // A nanoTime suffix from 0 to 99999 lets openFromList find this run's campaign among ones
        // made earlier on the same server.
        String title = "禅修营" + System.nanoTime() % 100000;
        ((EditText) pub.findViewById(R.id.xiuxing_campaign_pub_title)).setText(title);
        ((EditText) pub.findViewById(R.id.xiuxing_campaign_pub_content)).setText("三日止语禅修");
        times(pub, 0);
        // ending before it starts is refused on the screen
        pub.getTopBar().getRightButton().performClick();
        assertEquals(pub.getString(R.string.xiuxing_campaign_date_tip), ShadowToast.getTextOfLatestToast());
        // Moving the end to three days ahead, after tomorrow's start, makes the times valid, and
        // publishing then finishes the screen.
        pick((Button) pub.findViewById(R.id.xiuxing_campaign_pub_end_data), 3, 0);
        pub.getTopBar().getRightButton().performClick();
        waitUntil(pub::isFinishing);
        assertEquals(pub.getString(R.string.xiuxing_submit_successed), ShadowToast.getTextOfLatestToast());

        CampaignDetailActivity detail = openFromList(title);
        detail.findViewById(R.id.xiuxing_campaign_modify).performClick();
        // The for-result intent is peeked before openNext takes it, because the modify screen's
        // result must be handed back to the detail screen by hand.
        Intent toModify = shadowOf(detail).peekNextStartedActivityForResult().intent;
        CampaignModifyActivity modify = openNext(detail, CampaignModifyActivity.class);
        ((EditText) modify.findViewById(R.id.xiuxing_campaign_pub_content)).setText("改为五日止语禅修");
        times(modify, 5);
        modify.getTopBar().getRightButton().performClick();
        waitUntil(modify::isFinishing);
        // receiveResult delivers the result recorded by the finished modify screen, so the detail
        // reloads with the edited content.
        shadowOf(detail).receiveResult(toModify, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        waitUntil(() -> texts(detail.findViewById(R.id.xiuxing_campaign_content)).contains("改为五日止语禅修"));

        // For the master, "more" shows a confirmation dialog, and confirming it ends in the
        // operation-success toast.
        detail.findViewById(R.id.xiuxing_campaign_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> detail.getString(R.string.xiuxing_operation_successed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void joinPraiseCommentReplyAndReport() throws Exception {
        AppTestSupport.login(phone());
        // a new user may not start a campaign: level 5 or a master only
        CampaignListActivity campaigns = open(CampaignListActivity.class, new Intent(app, CampaignListActivity.class));
        campaigns.getTopBar().getRightButton().performClick();
        // A non-qualifying user gets a dialog instead of the publish screen.
        assertNull(shadowOf(campaigns).getNextStartedActivity());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        CampaignDetailActivity detail = openFromList("七日共修");
        Button praise = (Button) detail.findViewById(R.id.post_detail_prasite);
        String before = praise.getText().toString();
        // A numeric label is taken as the count, and anything else counts as 0. For example, "12"
        // must become "13", and a text label must become "1".
        int count = before.matches("\\d+") ? Integer.parseInt(before) : 0;
        praise.performClick();
        assertEquals(String.valueOf(count + 1), praise.getText().toString());

        detail.findViewById(R.id.xiuxing_campaign_join).performClick();
        // The join must show up in a separately opened my-campaigns list.
        Activity mine = open(MyCampaignListActivity.class, new Intent(app, MyCampaignListActivity.class));
        waitUntil(() -> rows(list(mine)).contains("七日共修"));
        // the join reloads the detail's comments; a reload asked for while one runs is dropped
        AppTestSupport.settle();
        settled(detail);

        // A random suffix keeps this comment distinct from comments left by earlier runs.
        String text = "随喜" + System.nanoTime() % 100000;
        detail.findViewById(R.id.post_detail_comment).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.community_comment_input)).setText(text);
        box.findViewById(R.id.community_comment_send).performClick();
        ListView comments = list(detail);
        waitUntil(() -> rows(comments).contains(text));

        // the comment's thread: reply there
        tapRow(comments, 1);
        // settled waits for the thread screen's loading before the reply button is used.
        CampaignReplyListActivity thread = settled(openNext(detail, CampaignReplyListActivity.class));
        thread.findViewById(R.id.xiuxing_comment_listitem_reply).performClick();
        box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.community_comment_input)).setText("同喜");
        box.findViewById(R.id.community_comment_send).performClick();
        waitUntil(() -> rows(list(thread)).contains("同喜"));

        // For this user, "more" opens a report dialog, and submitting it must end in the
        // report-success toast.
        detail.findViewById(R.id.xiuxing_campaign_more).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.community_report_submit).performClick();
        waitUntil(() -> detail.getString(R.string.xiuxing_report_successed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
