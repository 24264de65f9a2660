/*
 * Exercises profile screens against the local server and holds static helpers that
 * AccountGalleryTest also uses. open builds a set-up activity from an intent, by default the one
 * AppTestSupport.started returns for that class. returnTo passes a finished child's result to its
 * parent, edit fills and confirms EditInfoActivity, and chooseItem clicks in the latest
 * AlertDialog. Each test logs in its own phone number, walks screens as a user would and checks
 * the server's copy through fetchUserInfo.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mmc.base.http.HttpCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import callback.SelectionListener;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.dialog.WechatUnbindDialog;
import oms.mmc.xiuxingzhe.http.RequestManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Profile screens as the program opens them, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    private AppContext app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        app = (AppContext) RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * setup runs the activity through create, start and resume, so views are ready on return.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Uses the intent AppTestSupport.started returns for cls, so the built screen matches what the
     * previous one started.
     */
    static <T extends Activity> T open(Class<T> cls) throws Exception {
        return open(cls, AppTestSupport.started(cls));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Hands a finished screen's result back to the one that started it. */
    static void returnTo(Activity parent, Activity child) throws Exception {
        // Waits until the child is finishing, then receiveResult finds the parent's request code
        // by matching the child's intent.
        AppTestSupport.waitUntil(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The same, for a request whose intent equals a later one's (the nested address screens). */
    static void returnTo(Activity parent, Activity child, int requestCode) throws Exception {
        AppTestSupport.waitUntil(child::isFinishing);
        // Calls the parent's protected onActivityResult by reflection with the given code,
        // skipping the intent match that would pick the wrong request.
        ReflectionHelpers.callInstanceMethod(Activity.class, parent, "onActivityResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, shadowOf(child).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(child).getResultIntent()));
    }

    /** Types into the EditInfoActivity that parent opened and confirms. */
    static EditInfoActivity edit(Activity parent, String value) throws Exception {
        // The editor is built from the intent the parent started; it is returned so callers can
        // check it and pass its result back.
        EditInfoActivity edit = open(EditInfoActivity.class);
        ((EditText) edit.findViewById(R.id.xiuxing_editinfo_edittext)).setText(value);
        edit.findViewById(R.id.xiuxing_editinfo_confirm_button).performClick();
        return edit;
    }

    static void chooseItem(int index) {
        // Works on the most recent AlertDialog; with none shown the next call throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
    }

    /** The server's copy of a user, through the app's own profile call. */
    private UserInfo fromServer(String username) throws Exception {
        // The callback stores the user in a one-element array that the wait below polls.
        UserInfo[] user = new UserInfo[1];
        app.fetchUserInfo(username, true, new SelectionListener<UserInfo>() {
            @Override
            public void onItemSelected(UserInfo item) {
                user[0] = item;
            }

            @Override
            public void onItemChanged(int code) {
            }
        });
        AppTestSupport.waitUntil(() -> user[0] != null);
        return user[0];
    }

    @Test
    public void modifyUserInfoFromTheUserCentreReachesTheServer() throws Exception {
        UserInfo me = AppTestSupport.login("13900000201");
        Navigator.openUserCenter(host, me.getUserName(), me.getNickName());
        MyUserCenterActivity center = open(MyUserCenterActivity.class);
        AppTestSupport.waitUntil(() -> "善信0201".equals(text(center, R.id.xiuxing_usercenter_name)));
        center.findViewById(R.id.xiuxing_usercenter_portrait).performClick();
        ModifyUserInfoActivity modify = open(ModifyUserInfoActivity.class);

        modify.findViewById(R.id.xiuxing_modify_userinfo_name_layout).performClick();
        returnTo(modify, edit(modify, "云水僧"));
        assertEquals("云水僧", text(modify, R.id.xiuxing_modify_userinfo_name_text));

        modify.findViewById(R.id.xiuxing_modify_userinfo_sex_layout).performClick();
        // Item 1 is 女, which the server then stores as sex 1.
        chooseItem(1);
        assertEquals("女", text(modify, R.id.xiuxing_modify_userinfo_sex_text));

        modify.findViewById(R.id.xiuxing_modify_userinfo_address_layout).performClick();
        // The address picker nests three LocalSelectActivity screens: country item 0, province
        // item 2 and city item 0 give 中国 河北 石家庄.
        LocalSelectActivity countries = open(LocalSelectActivity.class);
        shadowOf((ListView) countries.findViewById(android.R.id.list)).performItemClick(0);
        LocalSelectActivity provinces = open(LocalSelectActivity.class);
        shadowOf((ListView) provinces.findViewById(android.R.id.list)).performItemClick(2);
        LocalSelectActivity cities = open(LocalSelectActivity.class);
        shadowOf((ListView) cities.findViewById(android.R.id.list)).performItemClick(0);
        // Results go back innermost first; the last step names request code 102 because the nested
        // screens' intents compare equal.
        returnTo(provinces, cities);
        returnTo(countries, provinces);
        returnTo(modify, countries, 102);
        assertEquals("中国 河北 石家庄", text(modify, R.id.xiuxing_modify_userinfo_address_text));

        modify.findViewById(R.id.xiuxing_modify_userinfo_signed_layout).performClick();
        EditInfoActivity signature = edit(modify, "日日是好日");
        // The counter reads 25 with the five-character signature typed in.
        assertEquals("25", text(signature, R.id.xiuxing_editinfo_count_textview));
        returnTo(modify, signature);

        modify.findViewById(R.id.xiuxing_modify_userinfo_email_layout).performClick();
        returnTo(modify, edit(modify, "yunshui@mail.example"));
        assertEquals("yunshui@mail.example", text(modify, R.id.xiuxing_modify_userinfo_email_text));

        // Polls because the edits reach the server asynchronously; one more fetch then serves all
        // the assertions.
        AppTestSupport.waitUntil(() -> {
            UserInfo server = fromServer(me.getUserName());
            return "日日是好日".equals(server.getDescription()) && server.getLocation().length() > 0;
        });
        UserInfo server = fromServer(me.getUserName());
        assertEquals("云水僧", server.getNickName());
        assertEquals(1, server.getSex());
        assertEquals("中国 河北 石家庄", server.getLocation());
        assertEquals("yunshui@mail.example", server.getEmail());
    }

    /** The editor's rules: a nickname that fails validateName and e-mails that fail or are taken. */
    @Test
    public void editInfoRejectsBadNicknameAndEmail() throws Exception {
        AppTestSupport.login("13900000209");
        boolean[] done = new boolean[1];
        app.sendBindEmail("taken@mail.example", new SelectionListener<BaseEntity>() {
            @Override
            public void onItemSelected(BaseEntity item) {
                done[0] = true;
            }

            @Override
            public void onItemChanged(int code) {
            }
        });
        AppTestSupport.waitUntil(() -> done[0]);
        AppTestSupport.login("13900000202");
        Intent nickname = new Intent(app, EditInfoActivity.class).putExtra("modify_nickname", true).putExtra("text", "善信0202");
        EditInfoActivity edit = open(EditInfoActivity.class, nickname);
        ((EditText) edit.findViewById(R.id.xiuxing_editinfo_edittext)).setText("");
        // An empty nickname shows the first nickname error, and the editor stays open.
        edit.findViewById(R.id.xiuxing_editinfo_confirm_button).performClick();
        assertEquals(app.getString(R.string.xiuxing_modify_nickname_error_1), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        EditInfoActivity email = open(EditInfoActivity.class, Navigator.buildEmailBindIntent(app));
        EditText field = (EditText) email.findViewById(R.id.xiuxing_editinfo_edittext);
        field.setText("no-at-sign");
        email.findViewById(R.id.xiuxing_editinfo_confirm_button).performClick();
        // An address without @ is rejected with a format error before any request is sent.
        assertEquals(app.getString(R.string.xiuxing_email_format_error), ShadowToast.getTextOfLatestToast());
        field.setText("taken@mail.example");
        email.findViewById(R.id.xiuxing_editinfo_confirm_button).performClick();
        String taken = app.getString(R.string.xiuxing_email_send_verify_fail);
        // The taken address fails on the server, so its toast is polled; the editor stays open and
        // its dialog is dismissed.
        AppTestSupport.waitUntil(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(email.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mineInformationFromSettings() throws Exception {
        UserInfo me = AppTestSupport.login("13900000203");
        JSONObject wechat = new JSONObject().put("access_token", "wx-token").put("openid", "wx0203");
        String[] bound = new String[1];
        // Binds a third-party account with type 3 for this user before the profile screens open;
        // the wait holds until the server answers.
        RequestManager.bindThirdParty(app, 3, wechat.toString(), me.getToken(), "-1", new HttpCallback<String>() {
            @Override
            public void onSuccess(String json) {
                bound[0] = json;
            }
        });
        AppTestSupport.waitUntil(() -> bound[0] != null);
        // The user logs in a second time only after the bind has been answered.
        AppTestSupport.login("13900000203");
        UserManager.getInstance().setAutoLogin(true); // as MainActivity does once it has the profile

        SettingActivity setting = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        setting.findViewById(R.id.xiuxing_setting_mine_info).performClick();
        MineInformationActivity mine = open(MineInformationActivity.class);
        assertEquals("善信0203", text(mine, R.id.xiuxing_name_tv));
        assertEquals("男", text(mine, R.id.xiuxing_gender_tv));
        assertEquals(app.getString(R.string.xiuxing_mine_social_account_wechat_name, "微信0203"),
                text(mine, R.id.xiuxing_mine_social_account_name));

        mine.findViewById(R.id.xiuxing_name).performClick();
        returnTo(mine, edit(mine, "明心"));
        assertEquals("明心", text(mine, R.id.xiuxing_name_tv));
        mine.findViewById(R.id.xiuxing_gender).performClick();
        chooseItem(1);
        assertEquals("女", text(mine, R.id.xiuxing_gender_tv));
        // The gender change reaches the server asynchronously, so it is polled; the nickname is
        // checked after it.
        AppTestSupport.waitUntil(() -> fromServer(me.getUserName()).getSex() == 1);
        assertEquals("明心", fromServer(me.getUserName()).getNickName());

        mine.findViewById(R.id.xiuxing_mine_social_account).performClick();
        // Tapping the bound account opens a WechatUnbindDialog; confirming it unbinds, shows a
        // success toast and resets the account label.
        WechatUnbindDialog unbind = (WechatUnbindDialog) ShadowDialog.getLatestDialog();
        unbind.findViewById(R.id.xiuxing_dialog_unbind_to_unbing).performClick();
        String unbound = app.getString(R.string.xiuxing_mine_social_account_wechat_unbind_success);
        AppTestSupport.waitUntil(() -> unbound.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.xiuxing_mine_social_account_wechat_unbind), text(mine, R.id.xiuxing_mine_social_account_name));
        mine.findViewById(R.id.xiuxing_mine_social_account).performClick();
        // Once unbound, the same tap ends in the not-installed toast instead of the dialog.
        assertEquals(app.getString(R.string.xiuxing_text_wechat_not_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownUserCentreShowsProfilePostsAndBadges() throws Exception {
        AppTestSupport.login("13800000001");
        MyUserCenterActivity center = open(MyUserCenterActivity.class, new Intent(host, MyUserCenterActivity.class));
        LinearLayout posts = (LinearLayout) center.findViewById(R.id.xiuxing_usercenter_post_layout);
        // Posts load asynchronously; the first post's title is checked once any row exists.
        AppTestSupport.waitUntil(() -> posts.getChildCount() > 0);
        assertEquals("初学禅坐", ((TextView) posts.getChildAt(0).findViewById(R.id.xiuxing_post_item_2_title)).getText().toString());
        assertEquals("法师", text(center, R.id.xiuxing_usercenter_name));
        assertEquals("随缘说法", text(center, R.id.xiuxing_usercenter_signature));
        assertEquals(View.VISIBLE, center.findViewById(R.id.xiuxing_usercenter_my_usertype).getVisibility());
        // The badge tip appears asynchronously while the badge grid stays hidden.
        AppTestSupport.waitUntil(() -> center.findViewById(R.id.xiuxing_usercenter_badge_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, center.findViewById(R.id.xiuxing_usercenter_badge_gridview).getVisibility());
    }

    @Test
    public void anotherUsersCentreFollowsAndOpensTheirInfo() throws Exception {
        AppTestSupport.login("13900000204");
        // Another user's name opens UserCenterActivity, not MyUserCenterActivity.
        Navigator.openUserCenter(host, "xxz1001", "法师");
        UserCenterActivity center = open(UserCenterActivity.class);
        AppTestSupport.waitUntil(() -> "随缘说法".equals(text(center, R.id.xiuxing_usercenter_sign)));
        assertEquals("法师", text(center, R.id.xiuxing_usercenter_name));
        assertEquals(View.VISIBLE, center.findViewById(R.id.xiuxing_usercenter_usertype).getVisibility());
        // The banner follows the user name's hash: "xxz1001" takes the third of the four.
        ImageView banner = (ImageView) center.findViewById(R.id.xiuxing_usercenter_banner);
        assertEquals(R.drawable.xiuxing_usercenter_bg_3, shadowOf(banner.getDrawable()).getCreatedFromResId());
        LinearLayout posts = (LinearLayout) center.findViewById(R.id.xiuxing_usercenter_post_layout);
        AppTestSupport.waitUntil(() -> posts.getChildCount() > 0);

        int fans = Integer.parseInt(text(center, R.id.xiuxing_usercenter_fans_count));
        center.findViewById(R.id.xiuxing_usercenter_favorite_btn).performClick();
        // Following raises the fan count on screen at once; settle lets the request finish before
        // the server's isFollow is checked.
        assertEquals(String.valueOf(fans + 1), text(center, R.id.xiuxing_usercenter_fans_count));
        AppTestSupport.settle();
        assertEquals(1, fromServer("xxz1001").getIsFollow());
        center.findViewById(R.id.xiuxing_usercenter_favorite_btn).performClick();
        // Unfollowing asks for confirmation; the positive button sends it, and the count drops
        // back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        assertEquals(String.valueOf(fans), text(center, R.id.xiuxing_usercenter_fans_count));
        assertEquals(0, fromServer("xxz1001").getIsFollow());

        center.findViewById(R.id.xiuxing_usercenter_portrait).performClick();
        OtherUserInfoActivity info = open(OtherUserInfoActivity.class);
        assertEquals("法师", text(info, R.id.xiuxing_other_userinfo_name));
        assertEquals("随缘说法", text(info, R.id.xiuxing_other_userinfo_signed_text));
        assertEquals("释慧明", text(info, R.id.xiuxing_other_userinfo_magic_name_text));
        // The other user's info screen shows the magic name row when the user has one.
        assertEquals(View.VISIBLE, info.findViewById(R.id.xiuxing_other_userinfo_magic_name_layout).getVisibility());
    }
}
