/*
 * Exercises the master application form, the friend invitation and three portal screens under
 * Robolectric, against the server setUp prepares. Validation is tested by clicking submit after
 * each missing or bad field and comparing the latest toast with the expected string resource
 * through toastAfter. type fills an EditText. Outcomes decided by the server, such as submission
 * success and invitation answers, are polled with waitUntil because the answers arrive later. The
 * application test also checks that the submitted state survives clearing the form's local
 * preferences.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import callback.SelectionListener;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.FollowerAction;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;

import static oms.mmc.xiuxingzhe.zuochan.PracticeZuoChanTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The master application, inviting a friend and the three web portals. */
@RunWith(RobolectricTestRunner.class)
public class PracticeServicesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because the form submission, nickname lookups and follows below
        // all go through the server.
        AppTestSupport.server();
    }

    /**
     * Assumes id is an EditText in a; setText replaces earlier text, so typing again corrects a
     * field.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads the latest toast right after the click, so it only fits checks the screen makes
     * synchronously, before any request is sent.
     */
    static void toastAfter(Activity a, int id, int message) {
        a.findViewById(id).performClick();
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void masterApplicationIsCheckedSentAndShownAsSubmitted() throws Exception {
        AppTestSupport.login("13900000709");
        MagicIndentGuideActivity guide = Robolectric.buildActivity(MagicIndentGuideActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> true);
        // The result panel is hidden because this user has submitted nothing yet.
        assertEquals(View.GONE, guide.findViewById(R.id.xiuxing_magic_indent_guide_result).getVisibility());
        guide.findViewById(R.id.xiuxing_magic_indent_guide_btn).performClick();
        // The guide's button starts the form and closes the guide.
        assertTrue(guide.isFinishing());
        MagicIndentActivity form = Robolectric.buildActivity(MagicIndentActivity.class, started(guide, MagicIndentActivity.class)).setup().get();

        int submit = R.id.xiuxing_magic_indent_submit_btn;
        // Each toastAfter names the first failing check, so the steps follow the form's order of
        // checks: name, address, email, card number, then photo.
        toastAfter(form, submit, R.string.xiuxing_magic_indent_name_empty);
        type(form, R.id.xiuxing_magic_indent_name, "释明心");
        type(form, R.id.xiuxing_magic_indent_hour, "子时");
        toastAfter(form, submit, R.string.xiuxing_magic_indent_address_empty);
        form.findViewById(R.id.xiuxing_magic_indent_address).performClick();
        // The address comes from LocalSelectActivity. Its result is returned for the started
        // intent with country, province and city extras, as that screen would send them.
        shadowOf(form).receiveResult(started(form, LocalSelectActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("country_name", "中国").putExtra("provice_name", "浙江").putExtra("city_name", "杭州"));
        type(form, R.id.xiuxing_magic_indent_address_hint, "灵隐路1号");
        type(form, R.id.xiuxing_magic_indent_email, "not-an-email");
        toastAfter(form, submit, R.string.xiuxing_email_error);
        type(form, R.id.xiuxing_magic_indent_email, "mingxin@mail.example");
        type(form, R.id.xiuxing_magic_indent_phone, "13900000709");
        type(form, R.id.xiuxing_magic_indent_card, "33010219800101123");
        // The 17-digit number triggers the card error; the 18-digit one below passes on to the
        // photo check.
        toastAfter(form, submit, R.string.xiuxing_card_number_error);
        type(form, R.id.xiuxing_magic_indent_card, "330102198001011234");
        toastAfter(form, submit, R.string.xiuxing_magic_indent_photo_empty);

        // A photo from the gallery: the add cell, the gallery item of the chooser, and the album's
        // preview, whose one picture is added once.
        File photo = new File(form.getCacheDir(), "id.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 40x30 PNG to the cache directory, giving the gallery a real file to pick.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GridView grid = (GridView) form.findViewById(R.id.xiuxing_magic_indent_gridview);
        // Grid position 0 is the add cell, and chooser item 1 is the gallery.
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AccountGalleryTest.confirmInPreview(form, photo);
        // Two cells remain: the chosen photo plus the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        form.findViewById(submit).performClick();
        // Success is announced only after the server answers, so the toast is awaited.
        AppTestSupport.waitUntil(() -> form.getString(R.string.xiuxing_magic_indent_submit_succes).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, form.findViewById(R.id.xiuxing_magic_indent_guide_result).getVisibility());
        // After success the result panel replaces the first form section.
        assertEquals(View.GONE, form.findViewById(R.id.xiuxing_magic_indent_layout_1).getVisibility());

        // The server keeps the application: a fresh guide shows it as submitted.
        form.getSharedPreferences("magic_indent_sp", 0).edit().clear().commit();
        MagicIndentGuideActivity again = Robolectric.buildActivity(MagicIndentGuideActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> again.findViewById(R.id.xiuxing_magic_indent_guide_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void friendInvitationFollowsTheServersRules() throws Exception {
        // The first login creates the friend's account; the page then acts as the second user.
        UserInfo friend = AppTestSupport.login("13900000710");
        AppTestSupport.login("13900000711");
        GuangJieShanYuanActivity page = Robolectric.buildActivity(GuangJieShanYuanActivity.class).setup().get();
        int send = R.id.xiuxing_request_friend_btn;
        // An empty field is rejected before any request, so the toast is read at once.
        toastAfter(page, send, R.string.xiuxing_request_input);
        type(page, R.id.xiuxing_request_friend_edit, "无此善友");
        page.findViewById(send).performClick();
        // An unknown nickname is refused only after the server answers.
        AppTestSupport.waitUntil(() -> page.getString(R.string.xiuxing_request_nickname_error).equals(ShadowToast.getTextOfLatestToast()));
        type(page, R.id.xiuxing_request_friend_edit, friend.getNickName());
        page.findViewById(send).performClick();
        // An existing user who is not yet followed is refused as not a friend.
        AppTestSupport.waitUntil(() -> page.getString(R.string.xiuxing_request_not_friend).equals(ShadowToast.getTextOfLatestToast()));

        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read.
        final boolean[] followed = new boolean[1];
        // Follows the friend through the app's API. Only onItemSelected sets the flag, so a failed
        // follow never satisfies the wait.
        AppContext.getInstance().followUserAction(friend.getUserName(), 1, new SelectionListener<FollowerAction>() {
            @Override
            public void onItemSelected(FollowerAction action) {
                followed[0] = true;
            }

            @Override
            public void onItemChanged(int code) {
            }
        });
        AppTestSupport.waitUntil(() -> followed[0]);
        page.findViewById(send).performClick();
        // Checks for the dialog's close button, so that an unrelated dialog shown earlier is not
        // taken for the thank-you dialog.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.xiuxing_circle_love_dialog_close) != null);
        Dialog thanks = ShadowDialog.getLatestDialog();
        thanks.findViewById(R.id.xiuxing_circle_love_dialog_close).performClick();
        // The close button must dismiss the dialog.
        assertFalse(thanks.isShowing());
        // A friend can be named only once.
        page.findViewById(send).performClick();
        AppTestSupport.waitUntil(() -> page.getString(R.string.xiuxing_request_friend_use).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The books screen's tabs (MoreBookActivity hosts them) open the good-books, stories and beginners' portals. */
    @Test
    public void portalsHandTheirPagesToTheWebView() throws Exception {
        Class<?>[] portals = {ShanShuActivity.class, GuShiActivity.class, RuMenActivity.class};
        String[] urls = {"http://m.portal.example/app/xiuxing.php?s=/Index/index/cate/2/",
                "http://m.portal.example/app/xiuxing.php?s=/Index/index/cate/3/",
                "http://m.xiuxing.example/app/xiuxing.php?s=/Index/index/cate/4/"};
        // Pairs each portal activity with the URL at the same index in urls.
        for (int i = 0; i < portals.length; i++) {
            Intent tab = new Intent().setClass(AppContext.getInstance(), portals[i]);
            Activity page = Robolectric.buildActivity(portals[i].asSubclass(Activity.class), tab).setup().get();
            // Each portal is expected to load its fixed URL into the WebView with id
            // layout_webview.
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.layout_webview)).getLastLoadedUrl());
        }
    }
}
