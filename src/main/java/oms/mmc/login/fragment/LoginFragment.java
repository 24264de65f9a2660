/*
 * Drives the login screen: a phone number with a quick code, plus buttons for WeChat, QQ, Weibo
 * and account login. WeChat, QQ and Weibo report back through ThirdLoginCallback, which passes the
 * returned JSON to requestThirdLogin. Phone login builds its own JSON and calls the same method
 * with type 4. requestThirdLogin posts the data to the server and caches the returned user and
 * token in UserManager. Phone login then finishes the activity at once; other types go through
 * checkBinding, which either finishes or opens BindingPhoneActivity. The binding screen and the
 * account screen both reply under request code 0x401, and RESULT_OK there closes the host activity
 * with RESULT_OK.
 */
package oms.mmc.login.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpRequest;
import com.mmc.base.http.SimpleHttpCallback;
import com.mmc.base.http.error.HttpError;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.config.LoginConfig;
import oms.mmc.login.net.NetErrorHelper;
import oms.mmc.login.net.ThirdPartyLogin;
import oms.mmc.login.ui.BindingPhoneActivity;
import oms.mmc.login.validate.Validator;
import oms.mmc.login.view.bottomsheet.BottomSheetLayout;
import oms.mmc.login.LoginListener;
import oms.mmc.login.LoginPlatform;
import oms.mmc.login.TencentLogin;
import oms.mmc.login.WeiboLogin;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.LoginAccountActivity;
import oms.mmc.xiuxingzhe.bean.LoginResult;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseVerifyFragment implements RadioGroup.OnCheckedChangeListener, ThirdPartyLogin.LoginResultCallback {
    /**
     * Created in onViewCreated before initViews, and used here only by onWeixinLogin.
     */
    protected ThirdPartyLogin loginPresenter;

    /**
     * Starts true, but setupPhoneLayout sets it false, and initViews always calls
     * setupPhoneLayout.
     */
    protected boolean codeMode = true;
    /**
     * Holds the QQ or Weibo helper so that onActivityResult can forward results other than 0x401
     * to it. WeChat login never sets it, and each QQ or Weibo tap replaces the previous helper.
     */
    private LoginPlatform loginHelper;

    /**
     * Assigned in initViews, so checkBinding, requestThirdLogin and onLoginError need the view to
     * have been created first.
     */
    private UserManager userManager;

    protected LinearLayout wxLoginButton;
    protected LinearLayout qqLoginButton;
    protected LinearLayout weiboLoginButton;
    protected LinearLayout xiuxingzheLoginButton;

    /**
     * Built as non-cancelable in initViews. Phone login shows it, and any server reply or error
     * from requestThirdLogin dismisses it.
     */
    private ProgressDialog progressDialog;
    private boolean loadingFlag = false;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Updates the message even when the dialog is already up, but calls show only when it is
     * hidden, so repeated calls reuse one dialog.
     */
    private void showProgress(int id) {
        progressDialog.setMessage(getString(id));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    /**
     * Empty here. setupPhoneLayout and the password-toggle click both call it, so an override can
     * redraw the password field.
     */
    public void updatePasswordView() {
    }
    /**
     * Casts the host activity's Application to AppContext, so it only works while the fragment is
     * attached.
     */
    public AppContext getAppContext() {
        AppContext app = (AppContext) this.getActivity().getApplication();
        return app;
    }

    /**
     * Adapts the LoginListener SDK callbacks to this fragment. The loginType it carries is 3 for
     * WeChat, 1 for QQ and 0 for Weibo, and requestThirdLogin sends it to the server and branches
     * on it.
     */
    public static class ThirdLoginCallback implements LoginListener {

        private int loginType;
        private LoginFragment fragment;

        public ThirdLoginCallback(LoginFragment fragment, int loginType) {
            this.loginType = loginType;
            this.fragment = fragment;
        }

        @Override
        public void onLoginError() {
            Navigator.showToast(fragment.getActivity(), R.string.xiuxing_third_login_exception);
            // Each failure or cancel path closes the progress that the login button opened.
            fragment.accountRequester.dismissProgress();
        }

        @Override
        public void onLoginSuccess(LoginPlatform helper, JSONObject result) {
            // Stops before the server call when there is no network, so no request is sent with
            // the SDK result.
            if (!NetworkUtil.isNetworkAvailable(fragment.getActivity())) {
                Navigator.showToast(fragment.getActivity(), R.string.net_error_title);
                fragment.accountRequester.dismissProgress();
                return;
            }
            if (Logger.enabled) {
                Logger.debug("认证数据:" + result.names());
            }
            // The fragment is both the receiver and the argument; requestThirdLogin uses the
            // argument for its dialog, toast and binding check.
            fragment.requestThirdLogin(fragment, loginType, result, helper);
        }

        @Override
        public void onLoginCancel() {
            Navigator.showToast(fragment.getActivity(), R.string.xiuxing_third_login_cancel);
            fragment.accountRequester.dismissProgress();
        }
    }

    /**
     * Queries the server with the token that requestThirdLogin cached, so it must run only after
     * setCachedUserInfo has been called.
     */
    private void checkBinding(final String authType, final String loginData) {
        RequestManager.hasPhone(this.getActivity(), userManager.getCachedUserInfo().getToken(), new SimpleHttpCallback<String>() {

            @Override
            public void onError(HttpError error) {
                super.onError(error);
                onLoginError();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try {
                    JSONObject object = new JSONObject(json);
                    int status = object.optInt("status");
                    // On status 12007 the cached user is saved as logged in with a null second
                    // argument. A USER_LOGIN event is posted and the activity finishes with
                    // RESULT_OK, the same steps as the phone-login path.
                    if (status == 12007) {
                        UserInfo userInfo = userManager.getCachedUserInfo();
                        userManager.saveLoginInfo(userInfo.getUserName(), null, userInfo.getToken());
                        userManager.saveUserInfo(userInfo);
                        EventBus.getDefault().post(new MessageEvent("USER_LOGIN"));
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else if (status == 12008) {
                        accountRequester.dismissProgress();
                        Intent intent = new Intent(getActivity(), BindingPhoneActivity.class);
                        intent.putExtra("key_from_auth_type", authType);
                        intent.putExtra("login_data", loginData);
                        startActivityForResult(intent, 0x401);
                        enableConfirmButton();
                    } else {
                        // Any other status, or a reply that is not JSON, goes through
                        // onLoginError, which also logs out the user cached moments earlier.
                        onLoginError();
                    }
                } catch (JSONException e) {
                    onLoginError();
                }
            }

        });
    }


    // Server login with third-party data, or with phone data when the type is 4
    private void requestThirdLogin(final LoginFragment fragment, final int loginType, JSONObject loginData, final LoginPlatform loginHelper) {
        try {
            loginData.put("channel", LoginConfig.prefsName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String loginDataString = loginData.toString();

        // The type is sent as its decimal string; for example, phone login sends "4".
        RequestManager.thirdPartyLogin(this.getActivity(), String.valueOf(loginType), loginDataString, new HttpCallback<String>() {
            @Override
            public void onError(HttpError error) {
                // Cleanup is wrapped so that an exception here does not escape the HTTP callback.
                try {
                    Navigator.showToast(fragment.getActivity(), R.string.xiuxing_login_fail);
                    fragment.accountRequester.dismissProgress();
                    fragment.progressDialog.dismiss();
                    enableConfirmButton();
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            public void onStart(HttpRequest request) {

            }

            @Override
            public void onSuccess(String json) {
                // The dialog closes on every reply, whatever the status.
                fragment.progressDialog.dismiss();
                JSONObject jsonObject = null;
                String content = "";
                LoginPlatform helper = loginHelper;
                try {
                    jsonObject = new JSONObject(json);

                    // getInt throws when status is missing, which lands in the catch below.
                    int status = jsonObject.getInt("status");
                    // Only status 1 reads content. On any other status the method shows an error,
                    // re-enables the confirm button and returns before any user is cached.
                    if (status == 1) {
                        content = jsonObject.optString("content");
                    } else {
                        // Phone login with status 10067 shows the ssdk_sms_dialog_error_code
                        // string. Every other failing status is passed to
                        // NetErrorHelper.showErrorMessage.
                        if (loginType == 4 && status == 10067) {
                            Toast.makeText(AppContext.getInstance(), R.string.ssdk_sms_dialog_error_code, 0).show();
                        } else {
                            NetErrorHelper.showErrorMessage(status);
                        }
                        fragment.accountRequester.dismissProgress();
                        enableConfirmButton();
                        return;
                    }
                } catch (JSONException e) {
                    enableConfirmButton();
                    e.printStackTrace();
                }
                // A null parse result re-enables the confirm button and stops, leaving UserManager
                // untouched.
                LoginResult loginResult = AppContext.parseEntity(LoginResult.class, null, content);
                if (loginResult == null) {
                    enableConfirmButton();
                    return;
                } else {
                    UserInfo userInfo = loginResult.getUserInfo();
                    // Copies the access token from the bind section into the user, so that
                    // checkBinding and saveLoginInfo later read it from the cached user.
                    userInfo.setToken(loginResult.getBind().getAccessToken());
                    userManager.setCachedUserInfo(userInfo);
                    // Phone login passes a null helper. Otherwise the SDK helper is released once
                    // the server has accepted the login.
                    if (helper != null) {
                        helper.release();
                    }
                }
                // Records the login by user name, then sends a "login" event whose label is chosen
                // by loginType; types without a branch send no event.
                TalkingDataAppCpa.onLogin(loginResult.getUserInfo().getUserName());
                if (loginType == 1) {
                    MobclickAgent.onEvent(fragment.getActivity(), "login", "QQ登陆");
                } else if (loginType == 0) {
                    MobclickAgent.onEvent(fragment.getActivity(), "login", "新浪微博登陆");
                } else if (loginType == 2) {
                    MobclickAgent.onEvent(fragment.getActivity(), "login", "facebook登陆");
                } else if (loginType == 4) {
                    MobclickAgent.onEvent(fragment.getActivity(), "login", "手机登陆");
                } else if (loginType == 3) {
                    MobclickAgent.onEvent(fragment.getActivity(), "login", "微信登陆");
                }

                // Phone login is complete here. Third-party types must first pass checkBinding,
                // which reuses the same serialized login data.
                if (4 == loginType) {
                    UserInfo userInfo = userManager.getCachedUserInfo();
                    userManager.saveLoginInfo(userInfo.getUserName(), null, userInfo.getToken());
                    userManager.saveUserInfo(userInfo);
                    EventBus.getDefault().post(new MessageEvent("USER_LOGIN"));
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    fragment.checkBinding(String.valueOf(loginType), loginDataString);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Resets the UI and logs out, so a user cached by requestThirdLogin does not remain after a
     * failed binding check.
     */
    private void onLoginError() {
        accountRequester.dismissProgress();
        userManager.logout();
        enableConfirmButton();
        Toast.makeText(getAppContext(), getString(R.string.xiuxing_login_err_text), Toast.LENGTH_SHORT).show();
    }

    public void setLoadingFlag(boolean flag) {
        loadingFlag = flag;
    }

    /**
     * onViewCreated calls super before this method, so base-class views such as confirmButton,
     * bottomSheet and verifyCodeEdit are expected to exist.
     */
    protected void initViews(View view) {
        bottomSheet = (BottomSheetLayout) view.findViewById(R.id.linghit_login_bottom_sheet);
        confirmButton.setText(R.string.linghit_login_login_text);
        wxLoginButton = (LinearLayout) view.findViewById(R.id.linghit_login_other_wx_btn);
        wxLoginButton.setOnClickListener(this);
        qqLoginButton = (LinearLayout) view.findViewById(R.id.linghit_login_other_qq_btn);
        qqLoginButton.setOnClickListener(this);
        weiboLoginButton = (LinearLayout) view.findViewById(R.id.linghit_login_other_weibo);
        weiboLoginButton.setOnClickListener(this);
        xiuxingzheLoginButton = (LinearLayout) view.findViewById(R.id.linghit_login_other_xiuxingzhe);
        xiuxingzheLoginButton.setOnClickListener(this);
        setupPhoneLayout();

        // The dialog and userManager are created here, so showProgress and the server callbacks
        // depend on initViews having run.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        userManager = UserManager.getInstance();
    }

    /**
     * Hides the picture layout, shows the verify row with the quick-number hint and clears any
     * typed code. It runs again on every radio change.
     */
    protected void setupPhoneLayout() {
        picLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.VISIBLE);
        verifyCodeEdit.setHint(R.string.linghit_login_hint_quick_number);
        verifyCodeEdit.setText("");
        updatePasswordView();
        codeMode = false;
    }

    @Override
    protected void hideKeyboard() {
        super.hideKeyboard();
    }


    @Override
    public void sendCode() {
        // The send button is disabled before the request, and the fragment is passed as both
        // callbacks to requestVerifyCode.
        disableSendButton();
        accountRequester.requestVerifyCode(getActivity(), getCountryCode(),getPhone(), isDomesticArea(), this, this);
    }
    @Override
    public void submit() {
        // The confirm button is disabled before validation so a double tap cannot send twice. The
        // validation and server failure paths re-enable it.
        disableConfirmButton();
        onPhoneLogin();
    }

    protected void onWeixinLogin() {
        // The progress is shown through accountRequester, and loginHelper is left unchanged, so
        // onActivityResult does not forward to a WeChat helper.
        accountRequester.showProgress(getActivity());
        loginPresenter.loginWithWechat(getActivity(), new ThirdLoginCallback(this, 3));
    }

    protected void onQqLogin() {
        accountRequester.showProgress(getActivity());
        loginHelper = new TencentLogin(getActivity());
        loginHelper.login(getActivity(), new ThirdLoginCallback(this, 1));
    }

    protected void onWeiboLogin() {
        loginHelper = new WeiboLogin(getActivity());
        // Unlike QQ, this call also passes the app package name to the helper.
        loginHelper.login(getActivity(), new ThirdLoginCallback(this, 0), getActivity().getPackageName());
    }

    protected void onAccountLogin() {
        Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
        // Shares request code 0x401 with the binding screen, so onActivityResult treats both
        // results the same way.
        startActivityForResult(intent, 0x401);
    }

    protected void onPhoneLogin() {
        boolean flag = true;
        String quick = verifyCodeEdit.getText().toString().trim();
        // Both the phone number, checked against the domestic flag, and the trimmed quick code
        // must pass. Otherwise the confirm button is re-enabled and nothing is sent.
        if (!Validator.validatePhone(getActivity(), isDomesticArea(), getPhone())
                || !Validator.validateQuickNumber(getActivity(), quick)) {
            flag = false;
        }

        if (!flag) {
            enableConfirmButton();
            return;
        }

        JSONObject loginData = new JSONObject();
        try {
            // Domestic numbers are sent as typed; others get the country code prefixed by plain
            // concatenation. For example, "852" and "12345678" become "85212345678".
            loginData.put("phone", isDomesticArea() ? getPhone() : getCountryCode() + getPhone());
            loginData.put("phone_code", quick);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        showProgress(R.string.xiuxing_dialog_loading);
        // Type 4 with a null helper, because no SDK is involved.
        requestThirdLogin(this, 4, loginData, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For 0x401 only RESULT_OK closes the activity; a cancel leaves the login screen open.
        // Other codes go to the current SDK helper, then to the base class.
        if (requestCode == 0x401) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else {
            if (loginHelper != null) {
                loginHelper.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any radio change resets to the phone-code layout.
        setupPhoneLayout();
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first. The area-button branch adds nothing here.
        super.onClick(view);
        if (view.getId() == R.id.linghit_login_password_iv) {
            passwordVisible = !passwordVisible;
            updatePasswordView();
        } else if (view.getId() == R.id.linghit_login_other_wx_btn) {
            onWeixinLogin();
        } else if (view.getId() == R.id.linghit_login_other_qq_btn) {
            onQqLogin();
        } else if (view.getId() == R.id.linghit_login_other_weibo) {
            onWeiboLogin();
        } else if (view.getId() == R.id.linghit_login_other_xiuxingzhe) {
            onAccountLogin();
        } else if (view.getId() == R.id.linghit_login_phone_number_area_btn) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.linghit_login_frag, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks RequestManager to cancel login requests for the host activity once the fragment is
        // destroyed.
        RequestManager.cancelLogin(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        loginPresenter = new ThirdPartyLogin();
        initViews(view);
    }
}
