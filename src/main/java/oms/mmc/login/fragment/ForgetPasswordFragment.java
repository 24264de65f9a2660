/*
 * Reset-password screen where the user enters a phone number, an SMS code and a new password
 * twice. Sending a code first asks whether the number is registered, and only then requests the
 * code. submit checks that the two passwords match before calling resetPassword. A single
 * passwordVisible flag drives both password fields, so tapping either eye icon shows or hides
 * both.
 */
package oms.mmc.login.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.base.LoginToast;
import oms.mmc.login.net.AccountRequests;
import oms.mmc.login.net.PasswordVisibilityHelper;

/**
 * 忘记密码输入新密码界面
 */
public class ForgetPasswordFragment extends BaseVerifyFragment {

	protected View passwordLayout1;
	protected View passwordLayout2;
	protected EditText passwordEdit1;
	protected EditText passwordEdit2;
	protected ImageView passwordToggle1;
	protected ImageView passwordToggle2;

	public static ForgetPasswordFragment newInstance() {
		return new ForgetPasswordFragment();
	}

	private void bindViews (View root) {
		confirmButton.setText(R.string.linghit_login_login_save);

		passwordLayout1 = root.findViewById(R.id.linghit_login_password_layout1);
		// Both password rows reuse the same child ids, so each field is looked up inside its own
		// row layout rather than from root.
		passwordEdit1 = (EditText) passwordLayout1.findViewById(R.id.linghit_login_password_et);
		passwordToggle1 = (ImageView) passwordLayout1.findViewById(R.id.linghit_login_password_iv);
		passwordToggle1.setOnClickListener(ForgetPasswordFragment.this);
		passwordEdit1.setHint(R.string.linghit_login_hint_password_3);

		passwordLayout2 = root.findViewById(R.id.linghit_login_password_layout2);
		passwordEdit2 = (EditText) passwordLayout2.findViewById(R.id.linghit_login_password_et);
		passwordToggle2 = (ImageView) passwordLayout2.findViewById(R.id.linghit_login_password_iv);
		passwordToggle2.setOnClickListener(ForgetPasswordFragment.this);
		passwordEdit2.setHint(R.string.linghit_login_hint_password_4);
	}

	// 提交新密码
	private void submitNewPassword() {
		String verify = verifyCodeEdit.getText().toString().trim();
		String newPassword = passwordEdit1.getText().toString().trim();
		String confirmPassword = passwordEdit2.getText().toString().trim();
		// Only equality is checked here; two matching empty entries pass through to resetPassword.
		if (!newPassword.equals(confirmPassword)) {
			LoginToast.getInstance().showToast(getActivity(), R.string.password_mismatch);
			return;
		}
		// Passes the base class's dialing code, trimmed phone and domestic flag along with the
		// code and new password.
		accountRequester.resetPassword(getActivity(), getCountryCode(), getPhone(), verify, newPassword, isDomesticArea());
	}

	@Override
	public void submit() {
		// 提交修改新密码
		submitNewPassword();
	}

	/**
	 * 点击切换密码显示变量，用于同步两个密码框的显示
	 */
	public void updatePasswordVisibility() {

		PasswordVisibilityHelper.setPasswordVisible(passwordEdit1, passwordToggle1, passwordVisible);
		PasswordVisibilityHelper.setPasswordVisible(passwordEdit2, passwordToggle2, passwordVisible);
	}

	@Override
	protected void hideKeyboard() {
		super.hideKeyboard();
		// Adds both password fields to the base class's keyboard hiding and relies on the
		// inputMethodManager set there.
		inputMethodManager.hideSoftInputFromWindow(passwordEdit1.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(passwordEdit2.getWindowToken(), 0);
	}

	@Override
	public void sendCode() {
		disableSendButton();
		// The account-status check runs first; for an unregistered number the send button is
		// enabled again and the progress dismissed, since no code request follows.
		accountRequester.requestAccountStatus(getActivity(), getCountryCode(), getPhone(), isDomesticArea(),
				new AccountRequests.AccountStatusCallback() {
					@Override
					public void onResult(boolean hasRegister) {
						if (!hasRegister) {
							LoginToast.getInstance().showToast(getActivity(), R.string.linghit_login_hint_register_fail2);
							accountRequester.dismissProgress();
							enableSendButton();
						} else {
							// 已经注册，获取发快捷码
							accountRequester.requestVerifyCode(getActivity(), getCountryCode(), getPhone(), isDomesticArea(), ForgetPasswordFragment.this, ForgetPasswordFragment.this);
						}
					}
				}, ForgetPasswordFragment.this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Compares view references instead of ids because both toggles share one id.
		if (v == passwordToggle1 || v == passwordToggle2) {
			passwordVisible = !passwordVisible;
			updatePasswordVisibility();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.linghit_forget_frag, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}
}
