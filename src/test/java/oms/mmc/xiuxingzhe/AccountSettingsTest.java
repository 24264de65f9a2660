/*
 * Robolectric tests that drive the settings, message-setting, about, agreement, feedback and
 * change-password screens against the local server that setUp starts. Each test opens a screen
 * with AccountProfileTest.open, clicks its views, and then checks the intents started, the toasts,
 * the dialogs or the view states. Three tests log in first through AppTestSupport.login, which
 * stores the user in the UserManager singleton that these screens read. Results that arrive after
 * a request are awaited with AppTestSupport.waitUntil, which keeps running the main looper until
 * the condition holds or ten seconds pass.
 */
package oms.mmc.xiuxingzhe;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.ui.LoginActivity;
import oms.mmc.web.WebIntentParams;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.UserManager;

import static oms.mmc.xiuxingzhe.AccountProfileTest.open;
import static oms.mmc.xiuxingzhe.AccountProfileTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, about, agreement, feedback and password screens as the program opens them. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * The Robolectric application cast to AppContext, used for intents, strings, assets, version
     * name and network mode.
     */
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        // server() starts the local server only once but sets RequestManager.baseUrl on every
        // call, so each test's requests reach it.
        AppTestSupport.server();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    /**
     * The toast comes from a request answered on another thread, so this polls instead of reading
     * the toast once.
     */
    private static void waitForToast(String text) throws Exception {
        AppTestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingRowsAndLogout() throws Exception {
        AppTestSupport.login("13900000401");
        SettingActivity setting = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        // screens and ids are parallel arrays: clicking ids[i] must start screens[i], so index 3
        // (the join row) expects the web browser.
        Class<?>[] screens = {MessageSettingActivity.class, ChangePasswordActivity.class, AboutActivity.class,
                WebBrowserActivity.class, MineInformationActivity.class};
        int[] ids = {R.id.xiuxing_setting_message_setting, R.id.xiuxing_setting_password_edit, R.id.xiuxing_setting_we,
                R.id.xiuxing_setting_join, R.id.xiuxing_setting_mine_info};
        for (int i = 0; i < ids.length; i++) {
            setting.findViewById(ids[i]).performClick();
            // started skips any other queued intents, so earlier starts cannot break the match.
            Intent next = AppTestSupport.started(screens[i]);
            if (screens[i] == WebBrowserActivity.class) {
                // Only the web-browser row is checked for WebIntentParams, and its URL must equal
                // a fixed address.
                WebIntentParams params = next.getParcelableExtra(WebBrowserActivity.KEY_PARAMS);
                assertEquals("http://x.eqxiu.com/s/h76eGj6I", params.getUrl());
            }
        }
        setting.findViewById(R.id.xiuxing_setting_clear_cache).performClick();
        waitForToast(app.getString(R.string.clean_cache_success));
        setting.findViewById(R.id.xiuxing_setting_share).performClick();
        // Share opens a popup window, not an activity, so it is checked through the application
        // shadow.
        assertNotNull(shadowOf(app).getLatestPopupWindow());

        Button logout = (Button) setting.findViewById(R.id.xiuxing_setting_logout);
        // While logged in, the button asks for confirmation, and the positive button logs out.
        logout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the logout's posted UI updates before the state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(app.getString(R.string.xiuxing_setting_text_login), logout.getText().toString());
        assertEquals(View.GONE, setting.findViewById(R.id.xiuxing_setting_mine_info).getVisibility());
        // After logout the same button is relabelled and starts the login screen with no dialog.
        logout.performClick();
        AppTestSupport.started(LoginActivity.class);
    }

    @Test
    public void messageSettingsAreKept() throws Exception {
        // The same intent opens a second instance below, so its checkbox states can only come from
        // stored settings.
        Intent intent = new Intent(app, MessageSettingActivity.class);
        MessageSettingActivity settings = open(MessageSettingActivity.class, intent);
        int[] boxes = {R.id.xiuxing_message_setting_checkbox_1, R.id.xiuxing_message_setting_checkbox_2,
                R.id.xiuxing_message_setting_checkbox_3, R.id.xiuxing_message_setting_checkbox_4};
        boolean[] before = new boolean[4];
        for (int i = 0; i < 4; i++) {
            CheckBox box = (CheckBox) settings.findViewById(boxes[i]);
            before[i] = box.isChecked();
            // Only boxes 0 and 2 are toggled, and boxes 1 and 3 act as controls.
            if (i % 2 == 0) {
                box.performClick();
            }
        }
        MessageSettingActivity again = open(MessageSettingActivity.class, intent);
        for (int i = 0; i < 4; i++) {
            // Expected is the initial state flipped for even indices: box 0 starting false must
            // read true, and box 1 starting false must stay false.
            assertEquals("box " + i, before[i] != (i % 2 == 0), ((CheckBox) again.findViewById(boxes[i])).isChecked());
        }
    }

    @Test
    public void aboutShowsVersionGuideUpdateAndAgreement() throws Exception {
        AboutActivity about = open(AboutActivity.class, new Intent(app, AboutActivity.class));
        // The version label is the app name followed directly by the version name, with no
        // separator.
        assertEquals(app.getString(R.string.app_name) + app.getVersionName(), text(about, R.id.xiuxing_about_version));
        about.findViewById(R.id.xiuxing_about_guide).performClick();
        // The default is true, so a missing guide_activity_flag extra would also fail this check.
        assertFalse(AppTestSupport.started(GuideActivity.class).getBooleanExtra("guide_activity_flag", true));
        about.findViewById(R.id.xiuxing_about_grade).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        View check = about.findViewById(R.id.xiuxing_about_check_up);
        // Against the local server the update check ends in a fixed literal toast, and the button
        // is enabled again afterwards.
        check.performClick();
        assertEquals("现在已是最新版本", ShadowToast.getTextOfLatestToast());
        assertTrue(check.isEnabled());

        about.findViewById(R.id.xiuxing_about_agrement).performClick();
        AgreementActivity agreement = open(AgreementActivity.class);
        WebView page = (WebView) agreement.findViewById(R.id.xiuxing_agrement_webView);
        // Network mode 0 picks the cn page, and any other value picks the hk page.
        String file = app.getNetworkMode() == 0 ? "qiuyuan_agreement_cn.html" : "qiuyuan_agreement_hk.html";
        assertEquals("file:///android_asset/books/" + file, shadowOf(page).getLastLoadedUrl());
        // Both bundled pages must exist and be non-empty, whatever the current mode.
        for (String asset : new String[]{"qiuyuan_agreement_cn.html", "qiuyuan_agreement_hk.html"}) {
            assertTrue(asset, app.getAssets().open("books/" + asset).available() > 0);
        }
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        AppTestSupport.login("13900000402");
        FeedbackActivity feedback = open(FeedbackActivity.class, new Intent(app, FeedbackActivity.class));
        EditText content = (EditText) feedback.findViewById(R.id.xiuxing_feedback_content);
        EditText phone = (EditText) feedback.findViewById(R.id.xiuxing_feedback_phone);
        View submit = feedback.findViewById(R.id.xiuxing_feedback_btn_submit);
        // An empty form is refused with the empty tip before the phone number is checked.
        submit.performClick();
        assertEquals(app.getString(R.string.xiuxing_feedback_empty_tip), ShadowToast.getTextOfLatestToast());
        content.setText("希望增加早课提醒");
        // A five-digit phone number is refused with the telephone error toast.
        phone.setText("12345");
        submit.performClick();
        assertEquals(app.getString(R.string.xiuxing_telephone_error), ShadowToast.getTextOfLatestToast());
        phone.setText("13900000402");
        submit.performClick();
        // Success swaps the form for the success layout, and the scroll view becomes GONE.
        AppTestSupport.waitUntil(() -> feedback.findViewById(R.id.xiuxing_feedbacksuccess_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, feedback.findViewById(R.id.xiuxing_feedback_scrollview).getVisibility());

        // A new screen resends the same content with the phone field left empty, and the server
        // answers with its duplicate-content toast.
        FeedbackActivity again = open(FeedbackActivity.class, new Intent(app, FeedbackActivity.class));
        ((EditText) again.findViewById(R.id.xiuxing_feedback_content)).setText("希望增加早课提醒");
        again.findViewById(R.id.xiuxing_feedback_btn_submit).performClick();
        waitForToast("你上传了重复的内容，请重新输入");
        // The most recent dialog shown for the submit must be closed after the rejection.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The password goes RSA-encoded like login's, and that key is a hidden string left empty. */
    @Test
    public void changePasswordChecksInputThenEndsAtTheHiddenKey() throws Exception {
        AppTestSupport.login("13900000403");
        // The old password extra has surrounding spaces, and the field must show it trimmed.
        ChangePasswordActivity change = open(ChangePasswordActivity.class,
                new Intent(app, ChangePasswordActivity.class).putExtra("old_password", " abc123 "));
        assertEquals("abc123", text(change, R.id.edit_change_pw_old));
        EditText fresh = (EditText) change.findViewById(R.id.edit_change_pw_new);
        View submit = change.findViewById(R.id.btn_change_submit);
        // A five-character new password is refused on the screen with the format toast.
        fresh.setText("abc12");
        submit.performClick();
        assertEquals(app.getString(R.string.xiuxing_change_pw_format), ShadowToast.getTextOfLatestToast());
        // A seven-character password passes the format check. The submit then ends in the failure
        // toast, the dialog closes and the screen stays open.
        fresh.setText("abc1234");
        submit.performClick();
        assertEquals(app.getString(R.string.xiuxing_change_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(change.isFinishing());
    }
}
