/*
 * Binds a phone number to the account currently signed in. onCreate reads the auth type and
 * third-party login data from the hosting Activity's intent, and the views show the cached
 * nickname and avatar. submit validates the phone and SMS code, then calls bindAuth with the
 * cached user's token. On a successful bind it stores the returned user and finishes with
 * RESULT_OK. Status 12013 instead logs in again with the saved third-party data, and any failure
 * of that login shows a relogin toast and closes the screen. Both success paths post a USER_LOGIN
 * event.
 */
package oms.mmc.login.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpResponse;
import com.mmc.base.http.error.HttpError;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.config.LoginConfig;
import oms.mmc.login.http.UserInfoParser;
import oms.mmc.login.net.AccountRequests;
import oms.mmc.login.net.NetErrorHelper;
import oms.mmc.login.net.PasswordVisibilityHelper;
import oms.mmc.login.validate.Validator;
import oms.mmc.xiuxingzhe.bean.LoginResult;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.RequestManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机界面
 */
public class BindPhoneFragment extends BaseVerifyFragment {

	protected View numberLayout;
	/**
	 * Same EditText as the inherited verifyCodeEdit, since both are looked up by the same id.
	 */
	protected EditText verifyCodeEdit2;

	/**
	 * Same view as the inherited sendCodeButton; registering this fragment as its listener again
	 * has no further effect.
	 */
	protected Button verifyButton;

	protected EditText passwordEdit;
	protected ImageView passwordToggle;

	/**
	 * Shows and dismisses this screen's progress dialog and sends its code requests.
	 */
	protected AccountRequests accountRequester2;

	private UserManager userSession;

	private ImageView portraitView;
	private TextView nameView;

	private boolean pending = false;

	// 用户数据来源类型
	private String authType = "-1";
	//第三方登录的真实数据
	private String loginData;

	/**
	 * 创建绑定手机fragment
	 * 
	 * @return 绑定手机fragment
	 */
	public static BindPhoneFragment newInstance() {
		return new BindPhoneFragment();
	}

	private void bindViews(View root) {
		// confirmButton is already bound by the base class's bindCommonViews, which onViewCreated
		// runs before this method.
		confirmButton.setText(R.string.xiuxing_login_binding_btn_comfir);

		numberLayout = root.findViewById(R.id.linghit_login_virfy_number_layout);
		verifyCodeEdit2 = (EditText) root.findViewById(R.id.linghit_login_virfy_number_et);
		verifyButton = (Button) root.findViewById(R.id.linghit_login_virfy_number_btn);
		verifyButton.setClickable(true);
		verifyButton.setEnabled(true);
		verifyButton.setOnClickListener(BindPhoneFragment.this);

		phoneEdit = (EditText) root.findViewById(R.id.linghit_login_phone_number_et);
		countryButton = (Button) root.findViewById(R.id.linghit_login_phone_number_area_btn);
		countryButton.setOnClickListener(BindPhoneFragment.this);
		countryButton.setText(countryShowNames[countryIndex]);

		portraitView = (ImageView) root.findViewById(R.id.xiuxing_login_binding_portrait);
		nameView = (TextView) root.findViewById(R.id.xiuxing_login_binding_name);
		//已经登录,显示当前用户名称
		if (userSession.getCachedUserInfo() != null) {
			nameView.setText(userSession.getCachedUserInfo().getNickName());
		}
		userSession.loadAvatar(portraitView);

		passwordEdit = (EditText) root.findViewById(R.id.linghit_login_password_et);
		passwordToggle = (ImageView) root.findViewById(R.id.linghit_login_password_iv);
		passwordToggle.setOnClickListener(BindPhoneFragment.this);
		passwordEdit.setHint(R.string.linghit_login_hint_password_2);
	}

	/**
	 * 使用第三方授权数据登录
	 */
	private void loginWithAuthData() {
		// Runs when the bind returns status 12013; it repeats the third-party login with the
		// stored authType and loginData to get a fresh session.
		RequestManager.thirdPartyLogin(getActivity(), authType, loginData, new HttpCallback<String>() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onError(HttpError error) {
				reloginAndFinish();
			}

			@Override
			public void onResponse(HttpResponse response) {
			}

			@Override
			public void onSuccess(String result) {
				String content = "";
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Only status 1 counts as success; any other status shows the mapped error and
					// closes through reloginAndFinish.
					if (status != 1) {
						NetErrorHelper.showErrorMessage(status);
						reloginAndFinish();
						return;
					}

					content = jsonObject.optString("content");

				} catch (JSONException e) {
					reloginAndFinish();
					e.printStackTrace();
					return;
				}

				// content holds the raw string of the content field; a null parse result also
				// leads to relogin.
				LoginResult loginResult = AppContext.parseEntity(LoginResult.class, null, content);

				if (loginResult == null) {
					reloginAndFinish();
					return;
				}

				UserInfo userInfo = loginResult.getUserInfo();
				// The access token comes from the bind section of the result and is copied onto
				// the user before both are saved.
				userInfo.setToken(loginResult.getBind().getAccessToken());

				userSession.saveLoginInfo(userInfo.getUserName(), (String) null, userInfo.getToken());
				userSession.saveUserInfo(userInfo);
				EventBus.getDefault().post(new MessageEvent("USER_LOGIN"));
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
	}

	private void reloginAndFinish() {
		Navigator.showToast(getActivity(), R.string.xiuxing_login_relogin);
		getActivity().finish();
	}

	@Override
	public void submit() {
		// 判定输入合法，提交绑定
		boolean phoneCorrect = false;
		boolean fNumberCorrect = false;
		String fNumber = verifyCodeEdit2.getText().toString().trim();
		phoneCorrect = Validator.validatePhone(getActivity(), true, getPhone());
		// The && short-circuits, so the code is checked only after the phone passes and at most
		// one toast shows. The phone is always checked against the domestic format here, whatever
		// country is selected.
		fNumberCorrect = phoneCorrect && Validator.validateQuickNumber(getActivity(), fNumber);
		if (!(phoneCorrect && fNumberCorrect)) {
			return;
		}

		JSONObject data = new JSONObject();
		try {
			data.put("phone", getPhone());
			data.put("phone_code", fNumber);
			// The channel field carries the version-derived name from LoginConfig.
			data.put("channel", LoginConfig.prefsName);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// The progress dialog and disabled button are restored in onError, in every non-success
		// status and on a JSON failure; the status 1 and 12013 paths end by finishing the Activity
		// instead.
		accountRequester2.showProgress(getActivity());
		disableConfirmButton();

		// Needs cached user info, because its token authorises the bind; 4 is passed to bindAuth
		// as it stands.
		RequestManager.bindAuth(getActivity(), 4, data.toString(), userSession.getCachedUserInfo().getToken(), authType, new HttpCallback<String>() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onError(HttpError error) {
				Navigator.showToast(getActivity(), R.string.xiuxing_login_fail);
				accountRequester2.dismissProgress();
				enableConfirmButton();
			}

			@Override
			public void onResponse(HttpResponse response) {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing status reads as -1 and goes to the generic error branch.
					int status = jsonObject.optInt("status", -1);
					if (status == 1 || status == 12013) {
						if (status == 1) {
							JSONObject jsonObjectContent = jsonObject.optJSONObject("content");
							UserInfo userInfo = UserInfoParser.parseUserInfo(jsonObjectContent.optJSONObject("info"));
							userSession.saveLoginInfo(userInfo.getUserName(), (String) null, userInfo.getToken());
							userSession.saveUserInfo(userInfo);
							EventBus.getDefault().post(new MessageEvent("USER_LOGIN"));
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						} else {
							loginWithAuthData();
						}
					} else {
						// 10067 shows a wrong-code toast; every other failing status goes through
						// NetErrorHelper.
						if (status == 10067) { // 验证失败
							Toast.makeText(AppContext.getInstance(), R.string.ssdk_sms_dialog_error_code, Toast.LENGTH_SHORT).show();
						} else {
							NetErrorHelper.showErrorMessage(status);
						}
						enableConfirmButton();
						accountRequester2.dismissProgress();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					enableConfirmButton();
					accountRequester2.dismissProgress();
				}

			}
		});
	}

	/**
	 * 点击切换密码显示变量后，更新密码框的显示
	 */
	public void updatePasswordVisibility() {
		PasswordVisibilityHelper.setPasswordVisible(passwordEdit, passwordToggle, passwordVisible);
	}


	@Override
	protected void hideKeyboard() {
		super.hideKeyboard();
		// Relies on the base method having set inputMethodManager, then also hides the keyboard
		// for the password field.
		inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
	}

	@Override
	public void sendCode() {
		disableSendButton();
		// Disables the send button before the request; this fragment is passed for both callback
		// parameters, and its onVerifyCodeSent starts the countdown.
		accountRequester2.requestVerifyCode(getActivity(), getCountryCode(), getPhone(), isDomesticArea(), BindPhoneFragment.this, BindPhoneFragment.this);
	}

	@Override
	public void onClick(View v) {
		// super handles the shared buttons first; only the password eye icon is handled here.
		super.onClick(v);

		if (v.getId() == R.id.linghit_login_password_iv) {
			passwordVisible = !passwordVisible;
			updatePasswordVisibility();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountRequester2 = new AccountRequests();
		userSession = AppContext.getInstance().getUserSession();

		// 获取授权类型和第三方登录数据
		try {
			// getStringExtra returns null when an extra is absent, so authType can end up null
			// instead of keeping "-1".
			authType = getActivity().getIntent().getStringExtra("key_from_auth_type");
			loginData = getActivity().getIntent().getStringExtra("login_data");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_binding_phone, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}
}
