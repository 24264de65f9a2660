/*
 * Serves as the entry screen for logging in: third-party login through QQ, Weibo or Facebook, plus
 * links to account login and registration. onCreate lays out the views hidden and starts a logo
 * slide animation, whose end fades in the login options and the agreement text. A third-party
 * login first runs the platform SDK through a LoginPlatform. Its callback sends the SDK response
 * to the app context's thirdPartyLogin and finishes with RESULT_OK on success. SDK activity
 * results are forwarded to the current LoginPlatform, while request code 1025 is reserved for the
 * account and registration screens.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.login.FacebookLogin;
import oms.mmc.login.LoginListener;
import oms.mmc.login.LoginPlatform;
import oms.mmc.login.TencentLogin;
import oms.mmc.login.WeiboLogin;
import oms.mmc.util.AppUtils;
import oms.mmc.util.Logger;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.LoginResult;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.util.NetworkUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseXXZMMCActivity implements View.OnClickListener {

    View centerLayout;
    TextView agreementView;
    TextView tipView;
    /**
     * Platform of the most recent third-party attempt, replaced on each new attempt and kept so
     * onActivityResult can hand results back to it.
     */
    private LoginPlatform thirdPartyLogin;
    /**
     * One non-cancelable dialog, created in initViews and reused for every step.
     */
    private ProgressDialog progressDialog;

    private void showProgress(int resid) {
        progressDialog.setMessage(getString(resid));
        // Showing it only when hidden lets successive steps change the text of the dialog already
        // on screen.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void loginWithQq() {
        thirdPartyLogin = new TencentLogin(this);
        // The number given to each callback identifies the platform: 1 for QQ, 0 for Weibo, 2 for
        // Facebook. It is passed on to the server login and used to pick the analytics label.
        thirdPartyLogin.login(this, new ThirdPartyLoginCallback(1));
    }

    private void loginWithSina() {
        thirdPartyLogin = new WeiboLogin(this);
        // Weibo's login call also receives the app's package name.
        thirdPartyLogin.login(this, new ThirdPartyLoginCallback(0), this.getPackageName());
    }

    private void loginWithFacebook() {
        thirdPartyLogin = new FacebookLogin(this);
        thirdPartyLogin.login(this, new ThirdPartyLoginCallback(2));
    }


    public void startLogoAnimation() {
        ImageView logoView = (ImageView) findViewById(R.id.xiuxing_login_activity_logo);

        // The logo moves to a y position of 72 dp, converted to pixels for the screen density,
        // starting after 100 ms and lasting 1000 ms.
        ObjectAnimator logoAni = ObjectAnimator.ofFloat(logoView, "y", new float[]{AppUtils.dipToPx(this, 72f)});
        com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
        set.play(logoAni);
        set.setStartDelay(100);
        set.setDuration(1000);
        set.start();

        // The centre layout, tip and agreement stay invisible until onAnimationEnd of this listener
        // calls fadeInViews.
        set.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                fadeInViews();
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }
        });
    }

    public void initViews() {
        centerLayout = findViewById(R.id.xiuxing_login_center_layout);
        agreementView = (TextView) findViewById(R.id.xiuxing_login_agreement);
        tipView = (TextView) findViewById(R.id.xiuxing_login_tip);

        // The three views start hidden; fadeInViews makes them visible once the logo has moved.
        tipView.setVisibility(View.INVISIBLE);
        centerLayout.setVisibility(View.INVISIBLE);
        agreementView.setVisibility(View.INVISIBLE);

        findViewById(R.id.login_sina).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_facebook).setOnClickListener(this);
        TextView accountText = (TextView) findViewById(R.id.login_account_textview);
        View lookView = findViewById(R.id.login_look_textview);
        // Only a TextView gets the underline, but the click listener is set on the view either
        // way.
        if (lookView instanceof TextView) {
            ((TextView) lookView).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        lookView.setOnClickListener(this);
        accountText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        accountText.setOnClickListener(this);

        setAgreementText();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    public void fadeInViews() {
        // Visibility is restored first; each animator then starts its view at alpha 0, and all
        // three reach full opacity together over 3000 ms.
        agreementView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);

        com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();

        ObjectAnimator agreementAni = ObjectAnimator.ofFloat(agreementView, "alpha", new float[]{0f, 1.0f});
        ObjectAnimator tipAni = ObjectAnimator.ofFloat(tipView, "alpha", new float[]{0f, 1.0f});
        ObjectAnimator tribesAni = ObjectAnimator.ofFloat(centerLayout, "alpha", new float[]{0f, 1.0f});

        set.play(agreementAni).with(tipAni).with(tribesAni);
        set.setDuration(3000);
        set.start();
    }

    /**
     * Builds the agreement line from a string resource that marks the link text between its first
     * and last '#'. Text before the first '#' stays plain; the part between the markers is
     * underlined, drawn white and opens the agreement on tap; anything after the last '#' is
     * dropped. Example: "Read the #terms# now" shows "Read the terms" with "terms" as the link.
     * The resource needs at least two '#', or substring throws.
     */
    public void setAgreementText() {
        if (agreementView == null) {
            return;
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String text = getString(R.string.xiuxing_login_agreement);
        String start = text.substring(0, text.indexOf("#"));
        text = text.substring(text.indexOf("#") + 1, text.lastIndexOf("#"));
        SpannableString span = new SpannableString(text);
        span.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Navigator.openAgreement(LoginActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append(start);
        stringBuilder.append(span);

        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setText(stringBuilder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1025 is used for account login and registration; an OK from either finishes this screen
        // with RESULT_OK. Every other code is first given to the current third-party platform,
        // whose SDK returns its result through here.
        if (requestCode == 1025) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            if (thirdPartyLogin != null) {
                thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        int id = v.getId();
        // Account login and registration open with request 1025; the third-party buttons start
        // their own flows and open nothing here.
        if (id == R.id.login_account_textview) {
            i = new Intent(this, LoginAccountActivity.class);
        } else if (id == R.id.login_look_textview) {
            i = new Intent(this, RegsiterActivity.class);
        } else if (id == R.id.login_qq) {
            loginWithQq();
        } else if (id == R.id.login_sina) {
            loginWithSina();
        } else if (id == R.id.login_facebook) {
            loginWithFacebook();
        } else if (id == R.id.xiuxing_login_agreement) {
            Navigator.openAgreement(this);
        }
        if (i != null) {
            startActivityForResult(i, 1025);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowTopBar(false);
        setShowAdView(false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xiuxing_login_activity);

        // initViews must run before startLogoAnimation, because the animation's end calls
        // fadeInViews, which uses the views looked up there.
        initViews();

        startLogoAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back cancels any pending login request before the default back handling
            // runs.
            RequestManager.cancelLogin(getActivity());
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing 0 for both animations turns off the window transition for this screen.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Receives the outcome of a platform SDK login and continues it against the app's own server;
     * loginType is the platform number set in the loginWith methods.
     */
    class ThirdPartyLoginCallback implements LoginListener {

        private int loginType;

        public ThirdPartyLoginCallback(int loginType) {
            this.loginType = loginType;
        }

        @Override
        public void onLoginError() {
            Navigator.showToast(getActivity(), R.string.xiuxing_third_login_exception);
            // Errors and cancels hide the dialog rather than dismiss it, so a later attempt can
            // show it again.
            progressDialog.hide();
        }

        @Override
        public void onLoginSuccess(final LoginPlatform login, final JSONObject response) {
            // Without a network, the SDK response is discarded and no dialog is shown.
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                Navigator.showToast(getActivity(), R.string.net_error_title);
                return;
            }

            Navigator.showToast(getActivity(), R.string.xiuxing_third_login_success);
            showProgress(R.string.xiuxing_login_getmessage);
            if (Logger.DEBUG) Logger.d("认证数据已获取");
            // The whole SDK response JSON is sent as text together with the platform number.
            getAppContext().thirdPartyLogin(this.loginType, response.toString(), new SelectionListener<LoginResult>() {

                @Override
                public void onItemChanged(int errorCode) {
                    Navigator.showToast(getActivity(), R.string.xiuxing_login_fail);
                    progressDialog.hide();
                }

                @Override
                public void onItemSelected(LoginResult result) {
                    // A null result is handled like an error code: failure toast, dialog hidden,
                    // screen kept open.
                    if (result == null) {
                        Navigator.showToast(getActivity(), R.string.xiuxing_login_fail);
                        progressDialog.hide();
                        return;
                    }
                    Navigator.showToast(getActivity(), R.string.xiuxing_login_success);
                    progressDialog.dismiss();
                    login.share();
                    // A new account is also counted as a registration and opens the user info
                    // editor through Navigator; the login is still recorded and this screen still
                    // finishes afterwards.
                    if (result.getBind().isNews()) {
                        // 注册
                        TalkingDataAppCpa.onRegister(result.getUserInfo().getUserName());
                        Navigator.openModifyUserInfo(getActivity(), true);
                    }
                    // 登录
                    TalkingDataAppCpa.onLogin(result.getUserInfo().getUserName());
                    // The analytics label follows loginType; an unknown type records no event.
                    if (loginType == 1) {
                        MobclickAgent.onEvent(getActivity(), "login", "QQ登陆");
                    } else if (loginType == 0) {
                        MobclickAgent.onEvent(getActivity(), "login", "新浪微博登陆");
                    } else if (loginType == 2) {
                        MobclickAgent.onEvent(getActivity(), "login", "facebook登陆");
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });

        }

        @Override
        public void onLoginCancel() {
            Navigator.showToast(getActivity(), R.string.xiuxing_third_login_cancel);
            progressDialog.hide();
        }

    }
}
