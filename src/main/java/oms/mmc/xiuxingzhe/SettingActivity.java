/*
 * Settings screen where a single onClick routes each row by view id to navigation, cache clearing,
 * sharing, login or logout, and sends MobclickAgent events under "shanyou-mine-setting" for some
 * actions. A login-state receiver is registered in onCreate and unregistered in onDestroy.
 * Whenever it fires, updateLoginState relabels the logout button and shows or hides the
 * personal-info row. The same button logs in when the user is logged out and offers logout when
 * logged in.
 */
package oms.mmc.xiuxingzhe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

public class SettingActivity extends BaseXXZMMCActivity implements View.OnClickListener {
    private View messageSettingView;
    private View clearCacheView;
    private View passwordView;
    private View weView;
    private View joinView;
    private Button logoutButton;
    private View mineInfoView;

    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTopBar(false);
        setContentView(R.layout.xiuxing_setting_activity);
        // The receiver field is set by its initializer before onCreate runs, so it already exists
        // when registered here.
        UserManager.registerUserReceiver(this, loginReceiver);
        userManager = UserManager.getInstance();
        // initViews must run after userManager is assigned, because it ends by calling
        // updateLoginState, which reads it.
        initViews();
    }

    private void initViews() {
        messageSettingView = findViewById(R.id.xiuxing_setting_message_setting);
        clearCacheView = findViewById(R.id.xiuxing_setting_clear_cache);
        passwordView = findViewById(R.id.xiuxing_setting_password_edit);
        weView = findViewById(R.id.xiuxing_setting_we);
        logoutButton = (Button) findViewById(R.id.xiuxing_setting_logout);
        joinView = findViewById(R.id.xiuxing_setting_join);
        // The back and share views are not kept in fields; they only need this activity as their
        // click listener.
        findViewById(R.id.xiuixng_qiuyuan_back).setOnClickListener(this);
        findViewById(R.id.xiuxing_setting_share).setOnClickListener(this);
        mineInfoView = findViewById(R.id.xiuxing_setting_mine_info);
        mineInfoView.setOnClickListener(this);
        messageSettingView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        weView.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        joinView.setOnClickListener(this);
        updateLoginState();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.xiuxing_setting_message_setting) {
            Navigator.openMessageSettings(this);
        } else if (view.getId() == R.id.xiuxing_setting_clear_cache) {
            Navigator.clearCache(this);
            // Each event uses the same event id with a different text label per action, so the
            // actions are told apart by label.
            MobclickAgent.onEvent(getActivity(), "shanyou-mine-setting", "清除缓存");
        } else if (view.getId() == R.id.xiuxing_setting_password_edit) {
            Navigator.openChangePassword(this, null);
            MobclickAgent.onEvent(getActivity(), "shanyou-mine-setting", "修改密码");
        } else if (view.getId() == R.id.xiuxing_setting_share) {
            ShareUtil.shareApp(this);
            MobclickAgent.onEvent(getActivity(), "shanyou-mine-setting", "分享应用");
        } else if (view.getId() == R.id.xiuxing_setting_we) {
            Navigator.openAbout(this);
        } else if (view.getId() == R.id.xiuxing_setting_logout) {
            // If logged in, the event is recorded when the confirm dialog opens, not when logout
            // is confirmed; if logged out, only login starts and no event is sent.
            if (!userManager.isLoggedIn()) {
                UserManager.startLogin(getActivity());
            } else {
                showLogoutDialog();
                MobclickAgent.onEvent(getActivity(), "shanyou-mine-setting", "退出登录");
            }
        } else if (view.getId() == R.id.xiuxing_setting_join) {
            WebBrowserActivity.openUrl(this, "http://x.eqxiu.com/s/h76eGj6I");
        } else if (view.getId() == R.id.xiuxing_setting_change_phone) {
            // 换绑手机号：无操作
        } else if (view.getId() == R.id.xiuixng_qiuyuan_back) {
            finish();
        } else if (view.getId() == R.id.xiuxing_setting_mine_info) {
            // The row is hidden when logged out, and this check also blocks the click in that
            // state.
            if (userManager.isLoggedIn()) {
                startActivity(new Intent(getActivity(), MineInformationActivity.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserManager.unregisterUserReceiver(this, loginReceiver);
    }

    private void showLogoutDialog() {
        // One listener serves both dialog buttons, and only the positive button logs out.
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    logout();
                }
            }
        };
        new CustomDialog.Builder(this)
                .setTitle(R.string.xiuxing_register_dialog_title)
                .setMessage(R.string.xiuxing_setting_logout_message)
                .setPositiveButton(R.string.xiuxing_setting_logout_confirm, l)
                .setNegativeButton(R.string.xiuxing_setting_logout_cancel, l)
                .show();
    }

    private void logout() {
        // The screen is not refreshed here; updateLoginState runs only from initViews and from
        // loginReceiver.
        userManager.logout();
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //login status changed
            updateLoginState();
        }
    };

    /**
     * Logged in: the button reads as logout and the info row is visible. Logged out: the row is
     * gone and the button reads as login.
     */
    private void updateLoginState() {
        if (userManager.isLoggedIn()) {
            logoutButton.setText(R.string.xiuxing_setting_logout);
            mineInfoView.setVisibility(View.VISIBLE);
        } else {
            mineInfoView.setVisibility(View.GONE);
            logoutButton.setText(R.string.xiuxing_setting_text_login);
        }
    }

}
