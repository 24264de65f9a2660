/*
 * Lets a user verify an email address in two steps against the user service. onCreate reads a
 * UserInfo and a prefilled address from the launching intent and routes both buttons to onClick.
 * The send button validates the address and calls UserApi.verifyEmail with an empty code and "1".
 * The verify button also checks that the code has one to four characters, then calls it with that
 * code and "2". Only the verify path reacts to the reply, by updating the held UserInfo.
 */
package oms.mmc.fortunetelling.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.fortunetelling.R;
import oms.mmc.fortunetelling.user.module.UserApi;
import oms.mmc.fortunetelling.user.module.UserInfo;
import oms.mmc.fortunetelling.user.module.UserResult;
import oms.mmc.pay.Callback;
import oms.mmc.util.StringUtils;

/**
 * 
 * 邮箱验证窗口
 * 
 */

public class EmailCheck extends BaseMMCFragmentActivity implements
		View.OnClickListener {
	UserInfo userInfo;
	EditText emailInput;
	EditText codeInput;
	Button sendCodeButton;
	Button verifyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g);
		// 获取传过来的值
		userInfo = (UserInfo) getIntent().getSerializableExtra("KEY_DATA");
		emailInput = (EditText) findViewById(R.id.L);
		codeInput = (EditText) findViewById(R.id.M);
		sendCodeButton = (Button) findViewById(R.id.N);
		verifyButton = (Button) findViewById(R.id.K);
		sendCodeButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		// Starts empty so that, if reading KEY_EMAIL throws, the field stays blank instead of the
		// screen failing.
		String email = "";
		try {
			email = getIntent().getStringExtra("KEY_EMAIL");
		} catch (Exception e) {
		}
		emailInput.setText(email);
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	public Callback<UserResult> callback = new Callback<UserResult>() {

		@Override
		public void callback(UserResult result) {
		}
	};

	@Override
	protected final void onSetupTitleView(TextView textView) {
		textView.setText(R.string.l);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		if (sendCodeButton == v) {
			// 发送验证码
			String email = emailInput.getText().toString().trim();
			if (StringUtils.isEmpty(email)) {
				Toast.makeText(EmailCheck.this, R.string.U, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (!StringUtils.isEmail(email)) {
				Toast.makeText(EmailCheck.this, R.string.V, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// userInfo must have been passed under KEY_DATA, since both paths read its user id;
			// here only the address is checked, and the reply goes to the shared callback field.
			UserApi.verifyEmail(userInfo.getUserId(), email, "", "1",
					callback);

		} else if (verifyButton == v) {
			// 验证码验证
			String code = this.codeInput.getText().toString().trim();
			String email = emailInput.getText().toString().trim();
			if (StringUtils.isEmpty(email)) {
				Toast.makeText(EmailCheck.this, R.string.U, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (!StringUtils.isEmail(email)) {
				Toast.makeText(EmailCheck.this, R.string.V, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (StringUtils.isEmpty(code)) {
				Toast.makeText(EmailCheck.this, R.string.t, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (code.length() > 4) {
				Toast.makeText(EmailCheck.this, R.string.s, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			oms.mmc.fortunetelling.user.module.UserApi.verifyEmail(userInfo.getUserId(), email, code,
					"2", new Callback<UserResult>() {
						@Override
						public void callback(UserResult result) {
							// A null result leaves the status unchanged and shows nothing; any
							// non-null result counts as success and sets verifyemail to 2 on this
							// activity's UserInfo.
							if (result != null) {
								Toast.makeText(EmailCheck.this,
										R.string.u, Toast.LENGTH_LONG).show();
								userInfo.setVerifyemail(2);
							}
						}
					});
		}
	}
}
