/*
 * Runs a two-step phone number change for the logged-in user: the first submit press reveals a
 * code field and requests a verification code, and a later press sends the new number with that
 * code. Two text watchers feed updateInputLengths, which makes the submit button clickable or not
 * from the cached lengths and the codeShown flag. A 60-second CountDownTimer locks the send-code
 * button while a code is pending, and resetSendCodeButton unlocks it on every failure path. A
 * successful change shows a dialog and saves the new number into the locally stored UserInfo.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpRequest;
import com.mmc.base.http.error.HttpError;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.base.LoginToast;
import oms.mmc.login.net.NetErrorHelper;
import oms.mmc.login.validate.Validator;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.dialog.ChangePhoneSuccessDialog;
import oms.mmc.xiuxingzhe.http.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseXXZMMCActivity implements View.OnClickListener {

	private EditText phoneEdit, codeEdit;
	private View codeLayout;
	private Button sendCodeButton;
	private Button submitButton;
	private ImageView backView;
	private ImageView headPortraitView;
	private TextView nameView;
	private UserInfo userInfo;
	private UserManager userManager;
	/**
	 * False until the first submit press calls showCodeInput; it decides both what onClick does
	 * for submit and which rule updateInputLengths applies.
	 */
	private Boolean codeShown = false;
	/**
	 * Last known lengths of the phone and code text, so either watcher can re-check both;
	 * codeLength stays 0 until codeWatcher is attached in showCodeInput.
	 */
	private int phoneLength, codeLength;
	protected CountDownTimer countDownTimer;

	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Passing -1 for the code length tells updateInputLengths to keep the stored code
			// length.
			updateInputLengths(s.length(), -1);
		}
	};

	private TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateInputLengths(-1, s.length());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		userManager = UserManager.getInstance();
		userInfo = userManager.getUserInfo();
		setTranslucentStatus(false);
		// 这里对本地保存的数据进行检测,如果本地已经没有保存,则直接结束该activity
		if (userInfo == null || !userManager.isLoggedIn()) {
			finish();
			// Returning here skips initViews and timer creation, so countDownTimer stays null;
			// onDestroy checks for that.
			return;
		}
		initViews();
		// 60 s in steps of 1 s; each tick keeps the send button locked and shows the seconds left.
		// Integer division truncates, so 45 500 ms left shows 45.
		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				sendCodeButton.setClickable(false);
				sendCodeButton.setEnabled(false);
				long time = millisUntilFinished / 1000;
				sendCodeButton.setText(String.format(
						getString(R.string.xiuxing_change_phone_sendcode_text),
						time));
			}

			@Override
			public void onFinish() {
				ChangePhoneActivity.this.resetSendCodeButton();
			}
		};
	}

	/**
	 * Cancels first so error paths can call this mid-countdown without a later tick locking the
	 * button again.
	 */
	private void resetSendCodeButton() {
		countDownTimer.cancel();
		sendCodeButton.setClickable(true);
		sendCodeButton.setEnabled(true);
		sendCodeButton.setText(R.string.linghit_login_quick_number_text);
	}

	/**
	 * A value of -1 means "unchanged". Before the code field is shown only the phone must be
	 * non-empty; afterwards both must be. For example, phone length 11 and code length 0 with
	 * codeShown true keeps submit disabled.
	 */
	private void updateInputLengths(int phoneLength, int codeLength) {
		if (phoneLength != -1)
			this.phoneLength = phoneLength;
		if (codeLength != -1)
			this.codeLength = codeLength;
		if (codeShown) {
			if (this.phoneLength > 0 && this.codeLength > 0) {
				enableSubmit();
			} else {
				disableSubmit();
			}
		} else {
			if (this.phoneLength > 0) {
				enableSubmit();
			} else {
				disableSubmit();
			}
		}
	}

	private void initViews() {
		backView = (ImageView) findViewById(R.id.xiuixng_qiuyuan_back);
		backView.setOnClickListener(this);
		backView.setOnTouchListener(touchListener);
		headPortraitView = (ImageView) findViewById(R.id.xiuxing_qiuyuan_head_portrait);
		nameView = (TextView) findViewById(R.id.xiuxing_qiuyuan_name);
		nameView.setText(userInfo.getNickName());
		userManager.loadUserAvatar(headPortraitView);
		codeLayout = findViewById(R.id.linghit_login_virfy_number_layout);
		phoneEdit = (EditText) findViewById(R.id.xiuxing_changephone_edit_phonenumber);
		codeEdit = (EditText) findViewById(R.id.linghit_login_virfy_number_et);
		sendCodeButton = (Button) findViewById(R.id.linghit_login_virfy_number_btn);
		submitButton = (Button) findViewById(R.id.xiuxing_changephone_btn);
		phoneEdit.addTextChangedListener(phoneWatcher);
		submitButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
	}

	/**
	 * Darkens the view with translucent black on press and clears it on release or cancel;
	 * returning false leaves the event unconsumed so the click listener still fires.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(0x40000000);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(0x00000000);
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.xiuixng_qiuyuan_back) {
			finish();
		} else if (id == R.id.linghit_login_virfy_number_btn) {
			// A phone rejected by Validator.validatePhone stops here, before any countdown or
			// request.
			if (!Validator.validatePhone(this, true, phoneEdit.getText()
					.toString())) {
				return;
			}
			sendVerifyCode();
		} else if (id == R.id.xiuxing_changephone_btn) {
			if (!Validator.validatePhone(this, true, phoneEdit.getText()
					.toString())) {
				return;
			}
			// The first valid press reveals the code field and asks for a code; later presses need
			// a non-empty code and then submit the change.
			if (!codeShown) {
				showCodeInput();
				sendVerifyCode();
			} else {
				if (!Validator.validateNotEmpty(this, false, codeEdit.getText()
						.toString())) {
					return;
				}
				submitChangePhone();
			}
		}
	}

	private void submitChangePhone() {
		// Disabled while the request runs; both failure paths below re-enable it.
		disableSubmit();
		final String phone = phoneEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		// The activity is also passed as the last argument, the same object onDestroy hands to
		// RequestManager.cancelRequest.
		RequestManager.changePhone(this, userManager.getAccessToken(), phone,
				code, new HttpCallback<String>() {

					@Override
					public void onFinish() {
					}

					@Override
					public void onError(HttpError error) {
						LoginToast.getInstance().showToast(
								ChangePhoneActivity.this,
								R.string.xiuxing_change_phone_err_text);
						ChangePhoneActivity.this.resetSendCodeButton();
						enableSubmit();
					}

					@Override
					public void onRequest(HttpRequest request) {
					}

					@Override
					public void onSuccess(String data) {
						// Only status 12015 counts as success. Any other status, or a body that is
						// not valid JSON, resets the send button and re-enables submit so the user
						// can try again.
						boolean hasError = true;
						int errorCode = -1;
						try {
							JSONObject object = new JSONObject(data);
							NetErrorHelper.checkResponseSilently(object);
							errorCode = object.optInt("status", -1);
							if (errorCode == 12015) {
								hasError = false;
							}
						} catch (JSONException e) {
						}
						if (hasError) {
							ChangePhoneActivity.this.resetSendCodeButton();
							enableSubmit();
							return;
						}
						// The stored UserInfo gets the new number only after a successful
						// response.
						showSuccessDialog();
						userInfo.setPhoneNumber(phone);
						userManager.saveUserInfo(userInfo);

					}
				}, this);

	}

	private void sendVerifyCode() {
		String phone = phoneEdit.getText().toString().trim();
		// Entering the current number shows a short toast (duration 0 is Toast.LENGTH_SHORT) and
		// starts neither the countdown nor a request.
		if (phone.equals(userInfo.getPhoneNumber().trim())) {
			Toast.makeText(ChangePhoneActivity.this,
					R.string.xiuxing_change_phone_same_toast_text, 0).show();
			return;
		}
		// The countdown starts before the request so the button locks at once. Submit stays
		// disabled until codeWatcher sees a non-empty code.
		countDownTimer.start();
		disableSubmit();
		RequestManager.sendPhoneCode(this, phone, true, new HttpCallback<String>() {

			@Override
			public void onFinish() {
			}

			@Override
			public void onError(HttpError error) {
				ChangePhoneActivity.this.resetSendCodeButton();
			}

			@Override
			public void onRequest(HttpRequest request) {
			}

			@Override
			public void onSuccess(String data) {
				// Only status 12003 counts as sent. Otherwise the send button is unlocked for
				// another try; on success the countdown keeps running.
				boolean hasError = true;
				int errorCode = -1;
				try {
					JSONObject object = new JSONObject(data);
					NetErrorHelper.checkResponse(object);
					errorCode = object.optInt("status", -1);
					if (errorCode == 12003) {
						hasError = false;
					}
				} catch (JSONException e) {
				}
				if (hasError) {
					ChangePhoneActivity.this.resetSendCodeButton();
					return;
				}
			}
		});
	}

	/**
	 * Submit state is expressed only through background and clickability, not setEnabled.
	 */
	private void disableSubmit() {
		submitButton.setBackgroundResource(R.drawable.xiuxing_btn_unuse_bg);
		submitButton.setClickable(false);
	}

	private void enableSubmit() {
		submitButton.setBackgroundResource(R.drawable.xiuxing_feedback_submit);
		submitButton.setClickable(true);
	}

	private void showCodeInput() {
		// The watcher is attached only here, so the code length counts toward the submit rule only
		// once the field is visible.
		codeEdit.addTextChangedListener(codeWatcher);
		codeShown = true;
		submitButton.setText(R.string.xiuxing_submit);
		codeLayout.setVisibility(View.VISIBLE);
	}

	private void showSuccessDialog() {
		new ChangePhoneSuccessDialog(this).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is null when onCreate finished early because no user was logged in.
		if (null != countDownTimer) {
			countDownTimer.cancel();
		}
		RequestManager.cancelRequest(this, this);
		RequestManager.cancelLogin(this);
	}

}
