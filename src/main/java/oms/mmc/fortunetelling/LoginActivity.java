/*
 * Handles sign-in by account and password, by QQ or Sina authorization, or by handing off to
 * registration. Account login hashes the password and calls UserApi.login. Third-party login first
 * authorizes through a ThirdPartyLogin object, then sends the returned tokens to UserApi in
 * onComplete. Registration and account binding both report back under request code 1300, and a
 * successful result goes through login(). login() stores the credentials in UserManager and
 * fetches the user profile. One LoadingDialog is shared by every path and is shown, relabelled and
 * hidden as each step starts or ends.
 */
package oms.mmc.fortunetelling;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import oms.mmc.app.BaseActivity;
import oms.mmc.auth.AccessTokenStore;
import oms.mmc.auth.ThirdPartyLogin;
import oms.mmc.auth.ThirdPartyLoginListener;
import oms.mmc.auth.ThirdPartyUser;
import oms.mmc.auth.qq.QQLogin;
import oms.mmc.auth.sina.SinaLogin;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.fortunetelling.dialog.LoadingDialog;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.fortunetelling.user.module.UserApi;
import oms.mmc.util.StringUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ThirdPartyLoginListener {
	private Button loginButton;
	private Button registerButton;
	private Button qqLoginButton;
	private Button sinaLoginButton;
	private Button cancelButton;
	EditText userNameField;
	EditText passwordField;
	LoadingDialog loadingDialog;
	
	private TextView protocolLink;
	/**
	 * Set when the QQ or Sina button is pressed; onActivityResult and onComplete check it for null
	 * before using it.
	 */
	ThirdPartyLogin thirdPartyLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		loginButton = (Button) findViewById(R.id.login_button);
		registerButton = (Button) findViewById(R.id.register_button);
		qqLoginButton = (Button) findViewById(R.id.qq_login_button);
		sinaLoginButton = (Button) findViewById(R.id.sina_login_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		userNameField = (EditText) findViewById(R.id.login_name_edit);
		passwordField = (EditText) findViewById(R.id.login_password_edit);
		protocolLink = (TextView) findViewById(R.id.login_protocol_text);
		
		protocolLink.setText(Html.fromHtml("<u>"+ getString(R.string.login_protocol_link) +"</u>"));
		
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		qqLoginButton.setOnClickListener(this);
		sinaLoginButton.setOnClickListener(this);
		protocolLink.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		protocolLink.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			// Both inputs are trimmed, so a value made only of spaces counts as empty.
			String userName = userNameField.getText().toString().trim();
			String password = passwordField.getText().toString().trim();
			if (StringUtil.isEmpty(userName)) {
				Toast.makeText(this, R.string.login_name_empty, Toast.LENGTH_LONG).show();
			} else if (StringUtil.isEmpty(password)) {
				Toast.makeText(this, R.string.login_password_empty, Toast.LENGTH_LONG).show();
			} else {
				// 验证用户名密码
				loadingDialog.setLoadingText(R.string.logging_in);
				loadingDialog.showLoading();

				// UserApi.login receives the hashed password, not the typed one.
				password = UserApi.encryptPassword(password);
				UserApi.login(userName, password, new LoginCallback(this, (byte) 0));
			}
		} else if (v == cancelButton) {
			setResult(RESULT_CANCELED);
			finish();

		} else if (v == registerButton) {
			Intent intent = new Intent(LoginActivity.this, RegsiterActivity.class);
			// Request code 1300 is shared with the bind screen opened by startBindActivity, so
			// onActivityResult treats both results the same way.
			startActivityForResult(intent, 1300);
		} else if( v== protocolLink){
			Navigator.openAgreement(this);
		}  else { // 第三方登陆
			loadingDialog.setLoadingText(R.string.third_party_connecting);
			loadingDialog.setLoadingCancelable(true);
			loadingDialog.showLoading();

			if (v == qqLoginButton) {
				thirdPartyLogin = new QQLogin(this);
			} else if (v == sinaLoginButton) {
				thirdPartyLogin = new SinaLogin(this);
			}

			thirdPartyLogin.authorize(this, this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For 1300, a successful result carries user_name and user_password extras, which go to
		// login with the wait flag set. Any other result clears the stored access token and user
		// info and hides the dialog.
		if (requestCode == 1300) {
			if (resultCode == RESULT_OK) { // 直接登陆
				String userName = data.getStringExtra("user_name");
				String password = data.getStringExtra("user_password");
				login(userName, password, true);
			} else { // 反之，取消
				AccessTokenStore.clearUserInfo(this);
				AccessTokenStore.clearAccessToken(this);
				
				loadingDialog.hideLoading();
			}
		} else {
			// Every other request code is forwarded to the active ThirdPartyLogin, if one has been
			// created.
			if (thirdPartyLogin != null) {
				thirdPartyLogin.handleActivityResult(requestCode, resultCode, data);
			}
		}
	}
	@Override
	public final void onCancel(){
		loadingDialog.hideLoading();
	}
	@Override
	public final void onComplete(Bundle parameters){
		// The dialog stays up but can no longer be cancelled. The Bundle keys read depend on the
		// provider: qqLogin takes the token before the secret, while sinaLogin takes the secret
		// first and uses the weiboid key as the user id.
		if (thirdPartyLogin != null) {
			loadingDialog.setLoadingCancelable(false);
			loadingDialog.setLoadingText(R.string.logging_in);

			if (thirdPartyLogin instanceof QQLogin) {
				String token = parameters.getString("token");
				String secret = parameters.getString("secret");
				String openId = parameters.getString("openid");

				UserApi.qqLogin(token, secret, openId, new QQLoginCallback(this, (byte) 0));
			} else if (thirdPartyLogin instanceof SinaLogin) {
				String secret = parameters.getString("secret");
				String token = parameters.getString("token");
				String userId = parameters.getString("weiboid");

				UserApi.sinaLogin(secret, token, userId, new SinaLoginCallback(this, (byte) 0));
			}
		}
	}
	
	@Override
	public final void onError(){
		loadingDialog.hideLoading();
	}
	
	/**
	 * Saves the user id and password under "userid" and "password" in UserManager. It then packs
	 * the same pair into an Intent, which UserInfoCallback receives along with showWaitDialog
	 * while the profile is fetched. The dialog label is changed after it is shown.
	 */
	final void login(String userName, String password, boolean showWaitDialog) {
		UserManager.getInstance().saveString("userid", userName);
		UserManager.getInstance().saveString("password", password);

		Intent data = new Intent();
		Bundle b = new Bundle();
		b.putString("user_name", userName);
		b.putString("user_password", password);
		data.putExtras(b);

		loadingDialog.showLoading();
		loadingDialog.setLoadingText(R.string.login_loading_info);

		UserApi.getUserInfo(userName, new UserInfoCallback(this, data, showWaitDialog));
	}

	/**
	 * Static entry point that runs login with the wait flag off.
	 */
	static void loginWithoutDialog(LoginActivity activity, String userName, String password) {
		activity.login(userName, password, false);
	}

	// 跳转到绑定用户名页面，并带上第三方账号资料
	static void startBindActivity(LoginActivity activity, ThirdPartyUser user, String flag) {
		// LoginGetUserIdActivity reads this flag to choose between QQ and Sina and finishes for
		// any other value. With a null user only the flag is sent, so every profile extra read
		// there comes back null.
		Intent intent = new Intent(activity, LoginGetUserIdActivity.class);
		intent.putExtra("flag", flag);
		if (user != null) {
			intent.putExtra("city", user.getCity());
			intent.putExtra("country", user.getCountry());
			intent.putExtra("province", user.getProvince());
			intent.putExtra("url", user.getAvatarUrl());
			intent.putExtra("name", user.getName());
			intent.putExtra("token", user.getToken());
			intent.putExtra("secret", user.getSecret());
			intent.putExtra("openid", user.getOpenId());
		}
		// Uses the same 1300 code as registration, so a successful bind is followed by login with
		// the returned name and password.
		activity.startActivityForResult(intent, 1300);
	}

	/**
	 * Repeats the login-button steps (trim both fields, hash the password), then logs in with the
	 * wait flag off.
	 */
	static void loginWithInput(LoginActivity activity) {
		activity.login(activity.userNameField.getText().toString().trim(),
				UserApi.encryptPassword(activity.passwordField.getText().toString().trim()), false);
	}
}
