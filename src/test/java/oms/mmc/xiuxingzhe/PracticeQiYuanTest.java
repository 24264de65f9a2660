/*
 * Drives the wish section's screens under Robolectric, against the server that setUp prepares.
 * Each test builds an activity, clicks its views, and checks the resulting texts, started intents
 * and WebView URLs. Three helpers are shared: tab finds a main-screen fragment by type, text reads
 * a TextView, and loadedUrl launches the web screen from an intent to read what its WebView
 * loaded. Before clicking, tests drain the intents MainActivity starts on its own, so the next
 * intent read is the one the click started. Content from the server arrives later, so checks that
 * depend on it poll with waitUntil.
 */
package oms.mmc.xiuxingzhe;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.dialog.FudaiDialog;
import oms.mmc.xiuxingzhe.dialog.GiftHasReceiveActivityDialog;
import oms.mmc.xiuxingzhe.dialog.GiftReceiveSuccessActivityDialog;
import oms.mmc.xiuxingzhe.dialog.UnpaidOrderDialog;
import oms.mmc.xiuxingzhe.fragment.MainQiYuanFragment;
import oms.mmc.xiuxingzhe.fragment.QiuYuanMineFragment;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import oms.mmc.xiuxingzhe.util.OrderManager;

import static oms.mmc.xiuxingzhe.zuochan.PracticeZuoChanTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The wish section: the home and "Mine" tabs, scenes, sign-in, web pages, gift dialogs, unpaid orders. */
@RunWith(RobolectricTestRunner.class)
public class PracticeQiYuanTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because each screen below loads its content from the server this
        // prepares.
        AppTestSupport.server();
    }

    /**
     * Scans the fragments held by the main activity's support manager and returns the first one
     * that is an instance of type.
     */
    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Null when no such fragment is attached; a caller's getView() would then throw
        // NullPointerException.
        return null;
    }

    static String text(View root, int id) {
        // Assumes id names a TextView under root: a missing view throws NullPointerException, and
        // another view type throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The URL the web screen hands to its WebView. */
    static String loadedUrl(Intent qiyuan) {
        // Fails first on a wrong target screen, so a misrouted click is reported as such rather
        // than as a URL mismatch.
        assertEquals(QiYuanActivity.class.getName(), qiyuan.getComponent().getClassName());
        // The test relies on setup() running create, start and resume, so the content fragment has
        // handed its URL to the WebView by the time it is read.
        QiYuanActivity page = Robolectric.buildActivity(QiYuanActivity.class, qiyuan).setup().get();
        return shadowOf(page.contentFragment.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void homeTabShowsTheServersContentAndItsLinksOpen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = tab(main, MainQiYuanFragment.class).getView();
        RecyclerView scenes = (RecyclerView) home.findViewById(R.id.cesuan_content);
        // The list fills only after the server answers, so the test waits until all three scenes
        // are bound before reading the first one's label.
        AppTestSupport.waitUntil(() -> scenes.getChildCount() == 3);
        assertEquals("祈福", text(scenes.getChildAt(0), R.id.xiuxing_qiuyuan_wufu_item_tv));
        assertEquals("寺院共修法会开始报名", text(home, R.id.xiuxing_main_qiuyuan_toutiao_title1));
        assertEquals("新春祈福法会", text(home, R.id.xiuxing_qiuayun_tuijian_activity_name));
        // The purchase ticker comes from a separate answer, so it gets its own wait.
        AppTestSupport.waitUntil(() -> text(home, R.id.xiuxing_qiuyuan_purchase_information).contains("善友"));
        // Empties Robolectric's queue of started intents, so each started() call below sees only
        // what the following click opened.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened by itself
        }

        // A scene of type 1 opens its category with the server's items; an item opens its page.
        scenes.getChildAt(0).findViewById(R.id.xiuxing_qiuyuan_wufu_item).performClick();
        Intent category = started(main, ServiceCategoryActivity.class);
        // The category screen receives the scene's id as a string extra, "1" for the first scene.
        assertEquals("1", category.getStringExtra("SCENCE_ID"));
        ServiceCategoryActivity detail = Robolectric.buildActivity(ServiceCategoryActivity.class, category).setup().get();
        // The category title is set from the server's answer, so it is polled on the screen's
        // decor view.
        AppTestSupport.waitUntil(() -> "祈福".equals(text(detail.getWindow().getDecorView(), R.id.xiuxing_qiuyuan_changjing_title)));
        ViewGroup items = (ViewGroup) detail.findViewById(R.id.xiuxing_qiuyuan_scence_detail_layout);
        // The second item of the category list must start the web screen on that item's activity
        // page.
        items.getChildAt(1).performClick();
        assertTrue(loadedUrl(started(detail, QiYuanActivity.class)).startsWith("https://m.wishes.example/activity/2"));

        // Type 2 is a link, type 3 the daily sign-in page.
        scenes.getChildAt(1).findViewById(R.id.xiuxing_qiuyuan_wufu_item).performClick();
        assertTrue(loadedUrl(started(main, QiYuanActivity.class)).startsWith("https://m.wishes.example/scene/2"));
        scenes.getChildAt(2).findViewById(R.id.xiuxing_qiuyuan_wufu_item).performClick();
        // The sign-in screen exposes its web fragment as a field, read directly to reach the
        // WebView.
        QianDaoActivity signIn = Robolectric.buildActivity(QianDaoActivity.class, started(main, QianDaoActivity.class)).setup().get();
        WebView signPage = signIn.webFragment.getWebView();
        assertTrue(shadowOf(signPage).getLastLoadedUrl().startsWith("https://m.app-host.example/dailyhome"));
        // A WeChat share that succeeded tells the page to sign in.
        BroadcastSender.sendWxResponse(signIn, 0);
        // The broadcast is delivered through the main looper, which must be idled before the
        // evaluated script can be checked.
        ShadowLooper.idleMainLooper();
        assertEquals("window.androidXiuxingzheSign()", shadowOf(signPage).getLastEvaluatedJavascript());

        // The "more" link opens the activity list in the web screen.
        home.findViewById(R.id.xiuxing_qiuyuan_main_more_activity).performClick();
        assertTrue(loadedUrl(started(main, QiYuanActivity.class)).startsWith("https://m.wishes.example/activity"));
        home.findViewById(R.id.xiuxing_qiuyuan_main_toutiao_1).performClick();
        // This headline page is launched here rather than through loadedUrl, because its title bar
        // is checked as well.
        QiYuanActivity news = Robolectric.buildActivity(QiYuanActivity.class, started(main, QiYuanActivity.class)).setup().get();
        assertTrue(shadowOf(news.contentFragment.getWebView()).getLastLoadedUrl().startsWith("https://m.wishes.example/news/1"));
        // the news page centres its title, and the share word beside it shows
        assertTrue(news.findViewById(R.id.qiuyuan_web_title_layout).findViewById(R.id.right_view).isShown());
        home.findViewById(R.id.xiuxing_qiuyuan_miantab_icon_service_introduction).performClick();
        QiuyuanIllustrationActivity intro = Robolectric.buildActivity(QiuyuanIllustrationActivity.class,
                started(main, QiuyuanIllustrationActivity.class)).setup().get();
        ViewGroup steps = (ViewGroup) intro.findViewById(R.id.xiuxing_qiuyuanillustration_step);
        // Two rows of two steps, numbered in order.
        assertEquals(intro.getResources().getStringArray(R.array.xiuixng_qiuyuan_qiuyuanillustration_submit_order_titles)[2],
                text(steps.getChildAt(1), R.id.xiuixng_qiuyuan_qiuyuanillustration_submit_order_title));
        // Row index 1 holds the title at array index 2, and its serial number reads "3": numbering
        // is 1-based and runs on across the rows.
        assertEquals("3", text(steps.getChildAt(1), R.id.xiuixng_qiuyuan_qiuyuanillustration_submit_order_serial_number));
    }

    @Test
    public void mineTabOpensTheOrderFeedbackAndInvitePages() throws Exception {
        // Logs in first, so the Mine tab is built for this user and shows their nickname.
        UserInfo user = AppTestSupport.login("13900000707");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = tab(main, QiuYuanMineFragment.class).getView();
        assertEquals(user.getNickName(), text(mine, R.id.xiuxing_qiuyuan_name));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened by itself
        }
        mine.findViewById(R.id.xiuxing_qiuyuan_my_order).performClick();
        Intent orders = started(main, QiYuanActivity.class);
        // The order page gets its title as the TITLE extra of the started intent.
        assertEquals("我的福单", orders.getStringExtra("TITLE"));
        assertTrue(loadedUrl(orders).startsWith("https://m.prayer-portal.example/fudanlist"));
        // For a logged-in user the feedback entry is visible before it is clicked.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.xiuxing_qiuyuan_feedback).getVisibility());
        mine.findViewById(R.id.xiuxing_qiuyuan_feedback).performClick();
        assertTrue(loadedUrl(started(main, QiYuanActivity.class)).startsWith("https://m.prayer-portal.example/feedback"));
        mine.findViewById(R.id.xiuxing_qiuyuan_gongdeng).performClick();
        assertTrue(loadedUrl(started(main, QiYuanActivity.class)).startsWith("https://m.prayer-portal.example/invitehome"));
    }

    @Test
    public void newcomerGiftDialogsLeadToTheGiftPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = tab(main, MainQiYuanFragment.class).getView();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened by itself
        }
        // The dialog is built and shown directly instead of waiting for the app to offer it.
        FudaiDialog fudai = new FudaiDialog(main);
        fudai.show();
        fudai.findViewById(R.id.xiuxing_btn_fudai_comfirm).performClick();
        // The dialog's gift address is a hidden (emptied) string: no page opens from it.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Until the guest logs in, the home tab keeps a way back to the gift.
        assertEquals(View.VISIBLE, home.findViewById(R.id.xiuxing_shouye_libao_layout).getVisibility());
        home.findViewById(R.id.xiuxing_btn_goto_libao).performClick();
        // The home tab's gift button opens the gift page in the web screen.
        assertTrue(loadedUrl(started(main, QiYuanActivity.class)).startsWith("https://m.wishes.example/fubu"));
        // The assertion that follows right away requires the login event to reach the home
        // fragment during this post.
        EventBus.getDefault().post(new MessageEvent("USER_LOGIN"));
        assertEquals(View.GONE, home.findViewById(R.id.xiuxing_shouye_libao_layout).getVisibility());

        // Both gift dialogs are activities, launched with an explicit intent; tapping their button
        // finishes them.
        GiftReceiveSuccessActivityDialog success = Robolectric.buildActivity(GiftReceiveSuccessActivityDialog.class,
                new Intent(main, GiftReceiveSuccessActivityDialog.class)).setup().get();
        success.findViewById(R.id.xiuxing_diaog_gongdeng).performClick();
        assertTrue(success.isFinishing());
        // Its order-list address is hidden too.
        assertNull(shadowOf(success).getNextStartedActivity());
        GiftHasReceiveActivityDialog received = Robolectric.buildActivity(GiftHasReceiveActivityDialog.class,
                new Intent(main, GiftHasReceiveActivityDialog.class)).setup().get();
        received.findViewById(R.id.xiuxing_gift_has_recei_dialog_btn).performClick();
        assertTrue(received.isFinishing());
    }

    /** An order whose payment broke off is shown once; its price format and countdown pattern are hidden strings. */
    @Test
    public void unpaidOrderDialogShowsTheOrder() throws Exception {
        AppTestSupport.login("13900000708");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The order was placed one hour before now, so the dialog has a real elapsed time to count
        // from.
        long placed = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        OrderManager.saveOrderFromJson("{\"order_id\":\"o-708\",\"price\":\"99\",\"name\":\"供灯祈福\",\"temple\":\"灵隐寺\","
                + "\"timestamp\":" + placed + "}");
        // This event asks the main screen for its hint dialog, which for the saved order must be
        // the unpaid-order dialog.
        EventBus.getDefault().post(new MessageEvent("open_hints_dialog"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnpaidOrderDialog);
        assertEquals("", ((TextView) dialog.findViewById(R.id.xiuxing_tv_price)).getText().toString());
        assertEquals("供灯祈福", ((TextView) dialog.findViewById(R.id.xiuxing_tv_productname)).getText().toString());
        assertEquals("灵隐寺", ((TextView) dialog.findViewById(R.id.xiuxing_tv_temple)).getText().toString());
        TextView time = (TextView) dialog.findViewById(R.id.xiuxing_qiuyuan_time);
        // Advances the main looper by one second, so the countdown updates at least once before
        // its text is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("", time.getText().toString());
    }
}
