/*
 * Handles sign-in with an account name and password, with links to registration and password
 * recovery. The login button is enabled only while both trimmed fields are non-empty, and this is
 * re-checked after every edit. login validates the fields and the network, shows a blocking
 * progress dialog and calls the app context's rsaEncodeAndLogin. On success, verifyLogin asks the
 * server whether a phone is bound and, depending on the returned status, either saves the session
 * and finishes with RESULT_OK or opens phone binding. Registration and phone binding both use
 * request code 1025, and an OK from either also finishes this screen with RESULT_OK.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.error.HttpError;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.util.StringUtil;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.ui.BindingPhoneActivity;
import oms.mmc.xiuxingzhe.bean.LoginResult;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppStorage;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAccountActivity extends BaseXXZMMCActivity implements TextWatcher, View.OnClickListener {

    private EditText accountEditText;
    private EditText passwordEditText;
    private Button loginButton;
    /**
     * Shared user session taken from UserManager.getInstance in onCreate; verifyLogin reads the
     * cached user info from it and onLoginFailed logs it out.
     */
    private UserManager userSession;

    @Override
    protected void onSetupTitleView(TextView titleView) {
        super.onSetupTitleView(titleView);
        titleView.setText(R.string.xiuxing_login_text);
    }

    private void updateLoginButton() {
        String account = accountEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        // Example: account "bob" with a password of only spaces trims to an empty password, so the
        // button stays disabled.
        loginButton.setEnabled(!(StringUtil.isEmpty((CharSequence) account)
                || StringUtil.isEmpty((CharSequence) password)));
    }

    @Override
    protected void onSetupRightButton(Button rightButton) {
        super.onSetupRightButton(rightButton);
        rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateLoginButton();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1025 comes from both the register screen and phone binding; an OK from either
        // counts as a finished login for this screen's caller. Other codes go to the base class.
        if (requestCode == 1025) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.noaccount_textview) {
            // 没有账号
            startActivityForResult(new Intent(this, RegsiterActivity.class), 1025);
        } else if (id == R.id.forgetpassword_textview) {
            // 忘记密码
            startActivity(new Intent(this, ForgetPasswordActivity.class));
        } else if (id == R.id.login_button) {
            login();
        }
    }

    private void login() {
        final String account = accountEditText.getText().toString().trim();

        // The fields are checked again here, and the first empty one is marked with an error icon
        // instead of a request being sent.
        if (StringUtil.isEmpty((CharSequence) account)) {
            accountEditText.setError(getString(R.string.xiuxing_login_input_username),
                    getResources().getDrawable(R.drawable.xiuxing_edittext_error_icon));
            return;
        }

        final String password = passwordEditText.getText().toString().trim();

        if (StringUtil.isEmpty((CharSequence) password)) {
            passwordEditText.setError(getString(R.string.xiuxing_login_input_password),
                    getResources().getDrawable(R.drawable.xiuxing_edittext_error_icon));
            return;
        }

        // Without a network, no request is made and no dialog is shown.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Navigator.showToast(getActivity(), R.string.net_error_title);
            return;
        }

        // Indeterminate and not cancelable, so the user waits until one of the callbacks below
        // dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(
                getActivity(),
                null,
                getString(R.string.xiuxing_login_verify),
                true,
                false);

        getAppContext().rsaEncodeAndLogin(account, password, new SelectionListener<LoginResult>() {

            @Override
            public void onItemChanged(int errorCode) {
                // A callback can arrive after the screen has started finishing; returning early
                // keeps it from touching the dialog or showing toasts then.
                if (LoginAccountActivity.this.isFinishing()) {
                    return;
                }
                progressDialog.dismiss();
                // Three specific error codes each get their own message; any other code shows the
                // generic failure text.
                if (errorCode == 10063) {
                    Navigator.showToast(getActivity(), R.string.xiuxing_login_error_account);
                } else if (errorCode == 10064) {
                    Navigator.showToast(getActivity(), R.string.xiuxing_login_error_password);
                } else if (errorCode == 10068) {
                    Navigator.showToast(getActivity(), R.string.xiuxing_login_error_emailnotbind);
                } else {
                    Navigator.showToast(getActivity(), R.string.xiuxing_login_fail);
                }
            }

            @Override
            public void onItemSelected(LoginResult result) {
                if (LoginAccountActivity.this.isFinishing()) {
                    return;
                }
                progressDialog.dismiss();
                // A null result only closes the dialog; a non-null one records the login for
                // analytics and then confirms it through verifyLogin.
                if (result != null) {
                    TalkingDataAppCpa.onLogin(result.getUserInfo().getUserName());
                    MobclickAgent.onEvent(getActivity(), "login", "账号登陆");

                    verifyLogin();
                }
            }
        });
    }

    /**
     * Confirms the login by asking the server, with the token from the cached user info, whether a
     * phone is bound. It is reached only from a successful login callback. Network errors, replies
     * that are not valid JSON and unknown statuses all end in onLoginFailed.
     */
    private void verifyLogin() {
        // 验证是否真的登录成功
        RequestManager.checkBindPhone(getActivity(), userSession.getCachedUserInfo().getToken(), new HttpCallback<String>() {

            @Override
            public void onError(HttpError error) {
                super.onError(error);
                onLoginFailed();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject data = new JSONObject(result);
                    int status = data.optInt("status");
                    // Status 12007 completes the login. The cached user is stored as the logged-in
                    // user with name and token but no password, USER_LOGIN is posted on the
                    // default EventBus, and the screen finishes with RESULT_OK.
                    if (status == 12007) {
                        UserInfo userInfo = userSession.getCachedUserInfo();
                        userSession.saveLoginInfo(userInfo.getUserName(), (String) null, userInfo.getToken());
                        userSession.saveUserInfo(userInfo);
                        EventBus.getDefault().post(new MessageEvent("USER_LOGIN"));
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else if (status == 12008) {
                        // 跳转到绑定手机
                        Intent intent = new Intent(getActivity(), BindingPhoneActivity.class);
                        // Status 12008 sends the user to phone binding; its OK result comes back
                        // through onActivityResult under 1025.
                        intent.putExtra("key_from_auth_type", "-1");
                        startActivityForResult(intent, 1025);
                    } else {
                        onLoginFailed();
                    }
                } catch (JSONException e) {
                    onLoginFailed();
                }
            }
        });
    }

    /**
     * Common end for every failed verification: logs the session out and shows an error toast,
     * using the application context rather than this activity.
     */
    private void onLoginFailed() {
        userSession.logout();
        Toast.makeText(getAppContext(), getString(R.string.xiuxing_login_err_text),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTopBar(false);
        setContentView(R.layout.xiuxing_login_account_activity);

        userSession = UserManager.getInstance();

        accountEditText = (EditText) findViewById(R.id.account_edittext);
        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        loginButton = (Button) findViewById(R.id.login_button);

        TextView forgetPasswordText = (TextView) findViewById(R.id.forgetpassword_textview);
        TextView noAccountText = (TextView) findViewById(R.id.noaccount_textview);

        forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noAccountText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        noAccountText.setOnClickListener(this);

        // The last logged-in user's avatar is shown only when a non-empty URL was stored.
        String userImageUrl = AppStorage.getString("last_login_avatar", null);

        if (!StringUtil.isEmpty((CharSequence) userImageUrl)) {
            final ImageView userImage = (ImageView) findViewById(R.id.xiuxing_find_person_listitem_userface);
            getBitmapManager().display(userImageUrl, userImage, null, false, false);
        }

        // Prefills the last used account name; updateLoginButton then runs once so the button
        // reflects the prefilled text before the watchers are attached.
        String account = AppStorage.getString("last_login_username", null);

        if (account != null) {
            accountEditText.setText(account);
        }

        updateLoginButton();

        accountEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
    }

}
