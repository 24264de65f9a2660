/*
 * Collects an email, user id and password to register an account. It also offers a show-password
 * toggle and a link to the agreement. A submit click does nothing unless the agreement box is
 * ticked; otherwise the fields are checked in order and the first failure is shown as a toast.
 * Input that passes goes to UserApi.register, with a RegisterCallback that holds the user id and
 * the password. The first time the user-id field takes focus, it is prefilled from the part of the
 * email before the '@'.
 */
package oms.mmc.fortunetelling;

import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import oms.mmc.app.BaseActivity;
import oms.mmc.fortunetelling.dialog.LoadingDialog;
import oms.mmc.fortunetelling.user.module.UserApi;
import oms.mmc.util.StringUtil;
import oms.mmc.xiuxingzhe.core.Navigator;

public class RegsiterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
		CompoundButton.OnCheckedChangeListener {

	private Button submitButton;
	private EditText emailField;
	private EditText userIdField;
	private EditText nicknameField;
	private EditText passwordField;
	private Button cancelButton;
	private TextView agreementLink;
	private TextView backLink;
	LoadingDialog loadingDialog;
	private CheckBox showPasswordCheckBox;
	private CheckBox agreeCheckBox;
	/**
	 * Stays true until the user-id field first gains focus; after that the email-based prefill
	 * never runs again.
	 */
	private boolean focusPending = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new LoadingDialog(this);
		setContentView(R.layout.activity_register);

		submitButton = (Button) findViewById(R.id.submit_button);
		cancelButton = (Button) findViewById(R.id.register_cancel_button);
		emailField = (EditText) findViewById(R.id.email_edit);
		nicknameField = (EditText) findViewById(R.id.nickname_edit);
		userIdField = (EditText) findViewById(R.id.user_id_edit);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.show_password_check);
		agreeCheckBox = (CheckBox) findViewById(R.id.agree_check);
		passwordField = (EditText) findViewById(R.id.password_edit);
		agreementLink = (TextView) findViewById(R.id.agreement_text);
		backLink = (TextView) findViewById(R.id.back_text);

		backLink.setText(Html.fromHtml("<u>" + getString(R.string.back_to_login) + "</u>"));

		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		passwordField.setOnClickListener(this);
		showPasswordCheckBox.setOnCheckedChangeListener(this);
		backLink.setOnClickListener(this);
		userIdField.setOnFocusChangeListener(this);
		agreementLink.setOnClickListener(this);

		StringBuffer sb = new StringBuffer();
		String firstPrefix = getString(R.string.agreement_prefix);
		sb.append(firstPrefix);
		sb.append(getString(R.string.agreement_name));

		// The colour and underline spans start at the prefix length, so only the agreement name
		// appended after the prefix is styled as a link.
		SpannableString spanString = new SpannableString(sb);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff2c94af);
		spanString.setSpan(colorSpan, firstPrefix.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new UnderlineSpan(), firstPrefix.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementLink.setText(spanString);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {// 取消
			finish();
		} else if (v == submitButton) {// 提交注册信息
			// With the box unticked, a submit click shows no message and sends nothing.
			if (agreeCheckBox.isChecked()) {
				String email = emailField.getText().toString().trim();
				String userName = userIdField.getText().toString().trim();
				String passwrod = passwordField.getText().toString().trim();
				String nickName = nicknameField.getText().toString().trim();

				if (StringUtil.isEmpty(email)) {
					showMessage(R.string.email_empty);
				} else if (!StringUtil.isEmail(email)) {
					showMessage(R.string.email_invalid);
				} else if (StringUtil.isEmpty(userName)) {
					showMessage(R.string.user_id_empty);
				} else if (!userName.matches("^[a-zA-Z]\\w{5,17}$")) {
					showMessage(R.string.user_id_invalid);
				} else if (StringUtil.isEmpty(passwrod)) {
					showMessage(R.string.password_empty);
				} else if (passwrod.length() <= 3 || passwrod.length() > 20) {
					showMessage(R.string.password_length_error);
				} else {
					loadingDialog.setLoadingText(R.string.registering);
					loadingDialog.showLoading();
					// The password is passed as typed, without encryptPassword, and the callback
					// keeps the same value.
					UserApi.register(userName, passwrod, email, new RegisterCallback(this, userName, passwrod));
				}
			}
		} else if (v == backLink) {// 返回
			finish();
		} else if (v == agreementLink) {// 协议
			Navigator.openAgreement(this);
		}
	}

	public final void showMessage(int messageStringId) {
		Toast.makeText(this, messageStringId, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// When checked, the characters are shown; otherwise they are masked.
		int inputType = isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		passwordField.setInputType(inputType);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// focusPending is cleared before validation, so an email problem is reported only once and
		// the prefill is not attempted again.
		if (v == userIdField && hasFocus && focusPending) {
			focusPending = false;
			String email = emailField.getText().toString().trim();

			if (StringUtil.isEmpty(email)) {
				showMessage(R.string.email_empty);
				emailField.setError(getString(R.string.email_empty));
				// Focus goes back to the email field only when it is empty; an invalid email
				// leaves focus on the user-id field with an error mark.
				emailField.requestFocus();
			} else if (!StringUtil.isEmail(email)) {
				showMessage(R.string.email_invalid);
				emailField.setError(getString(R.string.email_invalid));
			} else {
				// Uses everything before the last '@'. For example, with the '@' at index 5, the
				// first five characters become the user id.
				userIdField.setText(email.substring(0, email.lastIndexOf("@")));
			}
		}
	}
}
