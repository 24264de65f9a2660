/*
 * Robolectric tests of the offering altar, its record page, the guide page and the merit box, run
 * against the test server. The altar is LifoActivity; the intents it starts are caught with
 * PracticeZuoChanTest.started and built into the next screens, and their results are handed back
 * by hand with receiveResult. Offerings are stored through LiFoDao with a save time and a limit in
 * hours, and the altar decides from these whether an offering still burns or can be made again.
 * Server replies are awaited with AppTestSupport.waitUntil. The static helpers sit and
 * alertMessage are also used by the health tests.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import callback.SelectionListener;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.MeritAction;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.database.LiFoDao;
import oms.mmc.xiuxingzhe.zuochan.PracticeZuoChanTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Offerings: invite a Buddha, offer incense and flowers, their expiry, the dedication, the merit box. */
@RunWith(RobolectricTestRunner.class)
public class PracticeLifoTest {

    @Before
    public void setUp() throws Exception {
        // Each test runs against the test server, which charges merit and keeps records.
        AppTestSupport.server();
        // The store keeps the first context it is given; each test has a new application.
        LiFoDao.instance = null;
    }

    /**
     * Returns null when no alert has been shown, else the latest alert's message as a string.
     */
    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Adds sitting merit for the logged-in user and blocks until the server answers through
     * onItemSelected; onItemChanged does not end the wait.
     */
    static void sit(int seconds) throws Exception {
        AppContext app = AppContext.getInstance();
        final boolean[] done = new boolean[1];
        app.addMerit(app, "sit", seconds, new SelectionListener<MeritAction>() {
            @Override
            public void onItemSelected(MeritAction action) {
                done[0] = true;
            }

            @Override
            public void onItemChanged(int code) {
            }
        });
        AppTestSupport.waitUntil(() -> done[0]);
    }

    static void pick(LifoActivity lifo, int position) {
        // The offering list must already be showing, so a click that opens no list fails here
        // rather than later.
        AdapterView<?> list = (AdapterView<?>) lifo.findViewById(R.id.xiuxing_gongping_select);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The click needs only a position; no item view or id is given.
        list.performItemClick(null, position, 0);
    }

    @Test
    public void invitedBuddhaTakesIncenseAndTheDedicationBecomesARecord() throws Exception {
        AppTestSupport.login("13900000704");
        // 300 minutes of sitting: 60 merit, and 30 more for reaching level 3.
        sit(18000);
        Intent open = PracticeZuoChanTest.tapMineTile(0, 4);
        assertEquals(LifoActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<LifoActivity> ctl = Robolectric.buildActivity(LifoActivity.class, open).setup();
        LifoActivity lifo = ctl.get();
        String[] foNames = lifo.getResources().getStringArray(R.array.xiuxing_fo_name);

        // Before a Buddha is invited the altar takes no offering.
        lifo.findViewById(R.id.xianglu).performClick();
        // Without a Buddha the burner answers with the tip alert and opens no list.
        assertEquals(lifo.getString(R.string.xiuxing_shanggongping_tip), alertMessage());

        lifo.findViewById(R.id.foxiang).performClick();
        // The image opens the invite page with the list of figures to choose from.
        Intent invite = PracticeZuoChanTest.started(lifo, FoXiangActivity.class);
        assertTrue(invite.getBooleanExtra("request", false));
        // The list holds fourteen entries, and the invite page opens on the first.
        assertEquals(14, invite.getIntArrayExtra("foxianglist").length);
        FoXiangActivity foxiang = Robolectric.buildActivity(FoXiangActivity.class, invite).setup().get();
        assertEquals(foNames[0], ((TextView) foxiang.findViewById(R.id.fo_name)).getText().toString());
        foxiang.findViewById(R.id.xiuxing_foxiang_request_btn).performClick();
        // Inviting finishes the page with RESULT_OK, which the altar needs to show the figure's
        // name in its top bar.
        assertEquals(Activity.RESULT_OK, shadowOf(foxiang).getResultCode());
        shadowOf(lifo).receiveResult(invite, Activity.RESULT_OK, null);
        assertEquals(foNames[0], lifo.getTopBar().getTopTextView().getText().toString());

        // Free incense: lit at once; the server takes no merit for it and gives practice.
        lifo.findViewById(R.id.xianglu).performClick();
        // Position 0 is the free incense, lit with no confirm dialog.
        pick(lifo, 0);
        AppTestSupport.waitUntil(() -> String.format(lifo.getString(R.string.xiuxing_lifo_merit), 5).equals(ShadowToast.getTextOfLatestToast()));
        // Smoke shows while incense burns.
        assertEquals(View.VISIBLE, lifo.findViewById(R.id.xiangsmog_1).getVisibility());
        String xiang = lifo.getResources().getStringArray(R.array.xiuxing_lifo_gongping_xiang)[0];
        // A second click on a lit burner shows how long the incense has left.
        lifo.findViewById(R.id.xianglu).performClick();
        assertEquals(String.format(lifo.getString(R.string.xiuxing_lifo_time), xiang, 0, 1, 1, 59), alertMessage());

        // Paid offerings cost the merit the altar names: 佛头果's 200 is more than the 90 held, 文殊兰's 80 is charged.
        lifo.findViewById(R.id.fruit_left).performClick();
        // Position 8 among the fruits is charged only after the confirm dialog.
        pick(lifo, 8);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server refuses 200 merit against 90, so the altar shows the too-little-merit alert.
        AppTestSupport.waitUntil(() -> lifo.getString(R.string.xiuxing_lifo_pay_merit_less).equals(alertMessage()));
        lifo.findViewById(R.id.flower_left).performClick();
        // Position 4 among the flowers costs 80, so 90 minus 80 leaves 10.
        pick(lifo, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> oms.mmc.xiuxingzhe.core.UserManager.getInstance().getUserInfo().getMerit() == 10);

        // Back after an offering asks for the dedication; it is kept as a practice record.
        lifo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dedication dialog appears once posted work runs.
        ShadowLooper.idleMainLooper();
        Dialog share = ShadowDialog.getLatestDialog();
        // The words prefilled in the input are kept to match the record later.
        String words = ((TextView) share.findViewById(R.id.xiuxing_huixiang_input)).getText().toString();
        share.findViewById(R.id.xiuxing_lifo_huixiang_2_confirm_2).performClick();
        assertEquals(lifo.getString(R.string.xiuxing_lifo_finish), ShadowToast.getTextOfLatestToast());

        JiLuActivity records = Robolectric.buildActivity(JiLuActivity.class).setup().get();
        // The tip layout hides once the records have loaded from the server.
        AppTestSupport.waitUntil(() -> records.findViewById(R.id.xiuxing_jilu_tip_layout).getVisibility() == View.GONE);
        assertEquals(words, ((TextView) records.findViewById(R.id.xiuxing_jilu_content)).getText().toString());
        // The dedication is stored as the first record type.
        assertEquals(records.getResources().getStringArray(R.array.xiuxing_jilu_type_list)[0],
                ((TextView) records.findViewById(R.id.xiuxing_jilu_type_text)).getText().toString());
        // Delete, confirmed, goes to the server and empties the pager.
        records.findViewById(R.id.xiuxing_jilu_delete).performClick();
        // Deleting asks for confirmation before the request goes out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) records.findViewById(R.id.xiuxing_jilu_viewpager);
        AppTestSupport.waitUntil(() -> pager.getAdapter().getCount() == 0);
        // A second records page loads afresh, so its empty pager shows the delete reached the
        // server.
        JiLuActivity again = Robolectric.buildActivity(JiLuActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppTestSupport.waitUntil(() -> true);
        assertEquals(0, ((android.support.v4.view.ViewPager) again.findViewById(R.id.xiuxing_jilu_viewpager)).getAdapter().getCount());
    }

    /** Incense lasts 2 hours, flowers and fruit 24; an expired offering can be made again. */
    @Test
    public void offeringsExpireAfterTheirTime() throws Exception {
        AppTestSupport.login("13900000705");
        String user = oms.mmc.xiuxingzhe.core.UserManager.getInstance().getUserId();
        // Offerings are written straight to the store for figure index 7, so the altar opens with
        // them already set.
        LiFoDao dao = LiFoDao.getInstance(AppContext.getInstance());
        // One hour is 3,600,000 ms; each save time below is a number of hours before now.
        long now = System.currentTimeMillis(), hour = 3600000L;
        dao.saveRecord(user, 7, "request", 1, null, null, null, null);
        // Incense saved 3 hours ago with a 2-hour limit has burnt out.
        dao.saveRecord(user, 7, "xiang", 2, "xiang_time", String.valueOf(now - 3 * hour), "xiang_limi", "2");
        // A flower saved 23 hours ago with a 24-hour limit has one hour left.
        dao.saveRecord(user, 7, "flower", 1, "flower_time", String.valueOf(now - 23 * hour), "flower_limi", "24");
        // Fruit saved 25 hours ago with a 24-hour limit has expired.
        dao.saveRecord(user, 7, "fruit", 1, "fruit_time", String.valueOf(now - 25 * hour), "fruit_limi", "24");
        LifoActivity lifo = Robolectric.buildActivity(LifoActivity.class).setup().get();
        // The request record alone sets the top bar to the name at index 7.
        assertEquals(lifo.getResources().getStringArray(R.array.xiuxing_fo_name)[7], lifo.getTopBar().getTopTextView().getText().toString());
        // Burnt-out incense: no smoke, and the incense picker opens again.
        assertEquals(View.INVISIBLE, lifo.findViewById(R.id.xiangsmog_1).getVisibility());
        lifo.findViewById(R.id.xianglu).performClick();
        assertEquals(View.VISIBLE, lifo.findViewById(R.id.xiuxing_gongping_select).getVisibility());
        pick(lifo, 1);
        // Picking an item hides the list.
        assertEquals(View.GONE, lifo.findViewById(R.id.xiuxing_gongping_select).getVisibility());
        // The flower has an hour left.
        lifo.findViewById(R.id.flower_right).performClick();
        String flower = lifo.getResources().getStringArray(R.array.xiuxing_lifo_gongping_flower)[0];
        // A live offering shows its time alert instead of the list.
        assertEquals(String.format(lifo.getString(R.string.xiuxing_lifo_time), flower, 23, 1, 0, 59), alertMessage());
        // The fruit is past its day.
        lifo.findViewById(R.id.fruit_left).performClick();
        // Expired fruit opens the list again rather than a time alert.
        assertEquals(View.VISIBLE, lifo.findViewById(R.id.xiuxing_gongping_select).getVisibility());
    }

    @Test
    public void introducePageShowsTheGuideAsset() throws Exception {
        LiFoIntroduceActivity page = Robolectric.buildActivity(LiFoIntroduceActivity.class).setup().get();
        WebView web = (WebView) page.findViewById(R.id.xiuxing_lifo_introuduce_content);
        // The page loads the guide from the app's assets, and the asset must exist.
        assertEquals("file:///android_asset/books/lifoguide_cn.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(page.getAssets().open("books/lifoguide_cn.html"));
        // A link that no installed app opens leaves the page as it is.
        shadowOf(page.getApplication()).checkActivities(true);
        // The page's client returns true for that link, so the WebView does not load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://guide"));
    }

    /** The merit box goes to the pay screen; billing answers unpaid, so no donation is made. */
    @Test
    public void meritBoxDonationStopsUnpaid() throws Exception {
        AppTestSupport.login("13900000706");
        // No sitting was made, so this user holds no merit.
        LifoActivity lifo = Robolectric.buildActivity(LifoActivity.class).setup().get();
        lifo.findViewById(R.id.gongdexiang).performClick();
        MeritActivity merit = Robolectric.buildActivity(MeritActivity.class, PracticeZuoChanTest.started(lifo, MeritActivity.class)).setup().get();
        assertEquals("0", ((TextView) merit.findViewById(R.id.xiuxing_merit_my_num)).getText().toString());
        // The 10 button starts the pay screen with a price of 10 and the support product id.
        merit.findViewById(R.id.xiuxing_merit_pay_10).performClick();
        Intent payIntent = PracticeZuoChanTest.started(merit, oms.mmc.pay.MMCPayActivity.class);
        oms.mmc.pay.PayIntentParams params = payIntent.getParcelableExtra("com_mmc_pay_intent_params");
        assertEquals(10f, params.price, 0f);
        assertEquals("xiuxingzhe_suport_01", params.productId);
        ActivityController<oms.mmc.pay.MMCPayActivity> pay = Robolectric.buildActivity(oms.mmc.pay.MMCPayActivity.class, payIntent).setup();
        // Backing out of the pay screen gives the merit page an unpaid result.
        pay.get().onBackPressed();
        shadowOf(merit).receiveResult(payIntent, shadowOf(pay.get()).getResultCode(), shadowOf(pay.get()).getResultIntent());
        AppTestSupport.waitUntil(() -> true);
        // No thanks dialog: that shows only after a paid donation reached the server.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // The thanks dialog, named by its title, must not be the latest alert.
        assertTrue(last == null || !merit.getString(R.string.xiuxing_pay_successed_dialog_title).equals(String.valueOf(shadowOf(last).getTitle())));
        // The merit count stays at 0 when nothing was paid.
        assertEquals("0", ((TextView) merit.findViewById(R.id.xiuxing_merit_my_num)).getText().toString());
    }
}
