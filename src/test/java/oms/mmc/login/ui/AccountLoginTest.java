/*
 * Drives the sign-in screens end to end under Robolectric against the local server. Each test
 * opens the login screen through UserManager.startLogin from a bare host activity, builds the
 * started screen from its recorded intent, and then types into and clicks its views. requestCode
 * and confirmCode wrap the phone-and-code steps. signInWithWeibo plays the sign-in app by
 * answering the started SSO intent with a token bundle. Child screens' results are handed back by
 * hand with receiveResult, and login state is read from the UserManager singleton, which a test
 * clears with logout when it needs a fresh sign-in.
 */
package oms.mmc.login.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.AppTestSupport;
import oms.mmc.xiuxingzhe.ForgetPasswordActivity;
import oms.mmc.xiuxingzhe.LoginAccountActivity;
import oms.mmc.xiuxingzhe.RegsiterActivity;
import oms.mmc.xiuxingzhe.MineInformationActivity;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.UserManager;
import callback.SelectionListener;
import server.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The login screen as UserManager.startLogin opens it: phone and SMS code against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Prepares the local server before every test, so each test talks to it rather than to the
        // network.
        AppTestSupport.server();
        // A bare activity serves as the caller for startLogin and as the context for the profile
        // intent; it is rebuilt for each test.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen the way the program does, through UserManager.startLogin. */
    private LoginActivity openLogin() throws Exception {
        UserManager.startLogin(host);
        // startLogin only records the intent it starts, so the screen is built from that intent,
        // and the extras are exactly those the program passes.
        return Robolectric.buildActivity(LoginActivity.class, AppTestSupport.started(LoginActivity.class)).setup().get();
    }

    private static String text(Activity a, int id) {
        // Works for any view that extends TextView, including the buttons read here.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the phone, asks for a code and waits for the server's 12003 to start the countdown. */
    private static void requestCode(Activity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.linghit_login_phone_number_et)).setText(phone);
        Button send = (Button) login.findViewById(R.id.linghit_login_virfy_number_btn);
        send.performClick();
        // Returns once the send button's text switches to the countdown prefix, which happens only
        // after the server has answered the code request.
        AppTestSupport.waitUntil(() -> send.getText().toString().startsWith("已发送"));
    }

    /** Types the code that the server sent to this number and confirms: the screen closes logged in. */
    private static void confirmCode(Activity login, String sentTo) throws Exception {
        ((EditText) login.findViewById(R.id.linghit_login_virfy_number_et)).setText(Server.lastCode(sentTo));
        login.findViewById(R.id.linghit_login_confirm_btn).performClick();
        // The screen finishes only after the server accepts the code, so waiting on isFinishing
        // waits on that round trip.
        AppTestSupport.waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void phoneCodeLoginThenProfileShowsServerNickname() throws Exception {
        LoginActivity login = openLogin();
        requestCode(login, "13900000101");
        confirmCode(login, "13900000101");

        // A new profile screen is built from a plain intent; it shows whatever UserManager holds
        // after the login above.
        MineInformationActivity mine = Robolectric.buildActivity(MineInformationActivity.class,
                new Intent(host, MineInformationActivity.class)).setup().get();
        // The nickname comes from the account the server returned for this phone, not from
        // anything typed.
        assertEquals("善信0101", text(mine, R.id.xiuxing_name_tv));
        assertEquals("13900000101", text(mine, R.id.xiuxing_setting_phone_number));
    }

    /** A number abroad: the country is picked from the sheet and the code goes to "00852" + number. */
    @Test
    public void phoneCodeLoginWithHongKongNumberPickedFromCountrySheet() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.linghit_login_phone_number_area_btn).performClick();
        ListView countries = (ListView) login.findViewById(R.id.linghit_country_list_view);
        // Clicks the second row (position 1, id 1) of the country list, which the next assertion
        // shows to be the +852 entry.
        countries.performItemClick(countries.getAdapter().getView(1, null, countries), 1, 1);
        assertEquals("+852", text(login, R.id.linghit_login_phone_number_area_btn));
        requestCode(login, "12345678");
        // The screen turns "+852" into the prefix "00852", so "12345678" is sent to
        // "0085212345678", and that is the key the code is looked up under.
        confirmCode(login, "0085212345678");
    }

    @Test
    public void wrongCodeShowsErrorAndStays() throws Exception {
        LoginActivity login = openLogin();
        requestCode(login, "13900000102");
        String code = Server.lastCode("13900000102");
        ((EditText) login.findViewById(R.id.linghit_login_virfy_number_et)).setText(code.equals("1234") ? "4321" : "1234");
        login.findViewById(R.id.linghit_login_confirm_btn).performClick();
        // The expected text is read from resources rather than hard-coded, so the check follows
        // the resource strings.
        String error = RuntimeEnvironment.getApplication().getString(R.string.ssdk_sms_dialog_error_code);
        AppTestSupport.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.linghit_login_confirm_btn).isEnabled());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void weChatQqAndWeiboButtonsEndAtTheirStandIns() throws Exception {
        LoginActivity login = openLogin();
        String cancelled = login.getString(R.string.xiuxing_third_login_cancel);
        for (int button : new int[]{R.id.linghit_login_other_wx_btn, R.id.linghit_login_other_qq_btn,
                R.id.linghit_login_other_weibo}) {
            // Clearing the toast record first stops the previous button's toast from satisfying
            // this button's wait.
            ShadowToast.reset();
            login.findViewById(button).performClick();
            // Each of the three buttons must end at the same cancelled toast, while the screen
            // stays open and nobody is logged in.
            AppTestSupport.waitUntil(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    /** Plays the Weibo app: its SSO screen answers with a token for uid. */
    private static void signInWithWeibo(LoginActivity login, String uid) throws Exception {
        // Registers the SSO activity in the shadow package manager so that the sign-in intent
        // resolves to it.
        shadowOf(login.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.sina.weibo", "com.sina.weibo.SSOActivity"));
        login.findViewById(R.id.linghit_login_other_weibo).performClick();
        // getNextStartedActivity consumes the intent, and the assertion checks that it targets the
        // activity registered above.
        Intent sso = shadowOf(login).getNextStartedActivity();
        assertEquals("com.sina.weibo.SSOActivity", sso.getComponent().getClassName());
        Bundle token = new Bundle();
        token.putString("uid", uid);
        token.putString("access_token", "wb-" + uid);
        token.putString("expires_in", "7200");
        // Delivers the token bundle to the login screen's onActivityResult, as the sign-in app
        // would on success.
        shadowOf(login).receiveResult(sso, Activity.RESULT_OK, new Intent().putExtras(token));
    }

    /** A sign-in without a phone (12008) binds one, then the same sign-in logs straight in (12007). */
    @Test
    public void weiboSignInWithoutPhoneBindsOneThenLogsInDirectly() throws Exception {
        LoginActivity login = openLogin();
        signInWithWeibo(login, "wb100");
        // Without a bound phone, the sign-in starts the binding screen, and the extra
        // "key_from_auth_type" is "0" for this kind of sign-in.
        Intent bindIntent = AppTestSupport.started(BindingPhoneActivity.class);
        assertEquals("0", bindIntent.getStringExtra("key_from_auth_type"));

        BindingPhoneActivity bind = Robolectric.buildActivity(BindingPhoneActivity.class, bindIntent).setup().get();
        // The nickname cached from the sign-in must appear on the binding screen before any phone
        // is bound.
        String nickname = UserManager.getInstance().getCachedUserInfo().getNickName();
        assertEquals(nickname, text(bind, R.id.xiuxing_login_binding_name));
        requestCode(bind, "13900000103");
        ((EditText) bind.findViewById(R.id.linghit_login_virfy_number_et)).setText(Server.lastCode("13900000103"));
        bind.findViewById(R.id.linghit_login_confirm_btn).performClick();
        AppTestSupport.waitUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Robolectric does not pass the binding screen's result back, so it is handed to the login
        // screen, which then finishes.
        shadowOf(login).receiveResult(bindIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals("13900000103", UserManager.getInstance().getUserInfo().getPhoneNumber());

        // After logout, the same uid now has a phone, so the second sign-in must finish the login
        // screen directly, with no binding screen, keeping the nickname.
        UserManager.getInstance().logout();
        LoginActivity again = openLogin();
        signInWithWeibo(again, "wb100");
        AppTestSupport.waitUntil(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(nickname, UserManager.getInstance().getUserInfo().getNickName());
    }

    /** Binding the phone of another account (12013) signs in there with the same Weibo data. */
    @Test
    public void bindingAPhoneOfAnotherAccountLogsIntoIt() throws Exception {
        LoginActivity login = openLogin();
        signInWithWeibo(login, "wb200");
        // The intent started by the sign-in is taken from AppTestSupport rather than from the
        // login screen's shadow.
        BindingPhoneActivity bind = Robolectric.buildActivity(BindingPhoneActivity.class,
                AppTestSupport.started(BindingPhoneActivity.class)).setup().get();
        requestCode(bind, "13800000002");
        ((EditText) bind.findViewById(R.id.linghit_login_virfy_number_et)).setText(Server.lastCode("13800000002"));
        bind.findViewById(R.id.linghit_login_confirm_btn).performClick();
        AppTestSupport.waitUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The phone already belongs to another account, so that account's nickname is the one
        // logged in; registration below rejects the same nickname as taken.
        assertEquals("善友", UserManager.getInstance().getUserInfo().getNickName());
    }

    private LoginAccountActivity openAccountLogin() throws Exception {
        LoginActivity login = openLogin();
        // The account-login entry on the login screen starts LoginAccountActivity, which is built
        // from that recorded intent.
        login.findViewById(R.id.linghit_login_other_xiuxingzhe).performClick();
        return Robolectric.buildActivity(LoginAccountActivity.class,
                AppTestSupport.started(LoginAccountActivity.class)).setup().get();
    }

    /** The RSA key of account login is a hidden string left empty: the failure reaches the screen. */
    @Test
    public void accountLoginEndsAtTheHiddenKeyWithoutLeavingItsDialog() throws Exception {
        LoginAccountActivity account = openAccountLogin();
        ((EditText) account.findViewById(R.id.account_edittext)).setText("善友");
        ((EditText) account.findViewById(R.id.password_edittext)).setText("abc123");
        account.findViewById(R.id.login_button).performClick();
        AppTestSupport.waitUntil(() -> true);
        // The attempt must end in the login-fail toast, with the screen's dialog dismissed and the
        // screen still open.
        assertEquals(account.getString(R.string.xiuxing_login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(account.isFinishing());
    }

    @Test
    public void guestRegisterWithNickname() throws Exception {
        LoginAccountActivity account = openAccountLogin();
        account.findViewById(R.id.noaccount_textview).performClick();
        Intent intent = AppTestSupport.started(RegsiterActivity.class);
        RegsiterActivity register = Robolectric.buildActivity(RegsiterActivity.class, intent).setup().get();
        EditText nickname = (EditText) register.findViewById(R.id.nickname_edittext);
        // The register screen fills in a default nickname that begins with a fixed prefix.
        assertTrue(nickname.getText().toString().startsWith("修行"));

        // A nickname the server already holds gets the exists toast and the screen stays open, so
        // the same screen can retry.
        nickname.setText("善友");
        register.findViewById(R.id.register_button).performClick();
        String exists = register.getString(R.string.xiuxing_register_nickname_exist);
        AppTestSupport.waitUntil(() -> exists.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        nickname.setText("云游客");
        register.findViewById(R.id.register_button).performClick();
        AppTestSupport.waitUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The register result is handed back by hand, and the account screen then finishes with
        // the new account logged in.
        shadowOf(account).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(account.isFinishing());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("云游客", UserManager.getInstance().getUserInfo().getNickName());
    }

    @Test
    public void passwordRecoveryByEmail() throws Exception {
        AppTestSupport.login("13900000104");
        // A one-element array lets the anonymous listener set the flag from inside its callback.
        boolean[] bound = new boolean[1];
        ((AppContext) RuntimeEnvironment.getApplication()).sendBindEmail("yun@mail.example", new SelectionListener<BaseEntity>() {
            @Override
            public void onItemSelected(BaseEntity item) {
                // onItemSelected is the success path of sendBindEmail, so the flag turns true only
                // once the server has bound the address.
                bound[0] = true;
            }

            @Override
            public void onItemChanged(int code) {
            }
        });
        AppTestSupport.waitUntil(() -> bound[0]);
        // Logs out so that the recovery flow runs from the signed-out login screen.
        UserManager.getInstance().logout();

        LoginAccountActivity account = openAccountLogin();
        account.findViewById(R.id.forgetpassword_textview).performClick();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                AppTestSupport.started(ForgetPasswordActivity.class)).setup().get();
        EditText email = (EditText) forget.findViewById(R.id.email_edittext);
        // An address that no account has bound gets the fail toast, and the screen stays open for
        // another try.
        email.setText("nobody@mail.example");
        forget.findViewById(R.id.find_button).performClick();
        String unbound = forget.getString(R.string.xiuxing_forgetpasswd_fail);
        AppTestSupport.waitUntil(() -> unbound.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());

        email.setText("yun@mail.example");
        forget.findViewById(R.id.find_button).performClick();
        AppTestSupport.waitUntil(forget::isFinishing);
        // On success the screen finishes, and the toast carries the address formatted into its
        // message.
        assertEquals(forget.getString(R.string.xiuxing_forgetpasswd_emailsend, "yun@mail.example"),
                ShadowToast.getTextOfLatestToast());
    }
}
