/*
 * Generic one-field editor whose behaviour comes from intent extras: length limit, single line,
 * tips, initial text, confirm label, title, and an email or nickname mode. On confirm, submit
 * picks a mode. In email mode it checks the format and asks AppContext to send a bind email. In
 * nickname mode it validates the name, then ensureTokenAndUpdate gets or fetches a token before
 * updateNickname calls the server. Otherwise it simply returns the text. Every success ends in
 * finishWithResult, which returns the text as the "text" extra with RESULT_OK.
 */
package oms.mmc.xiuxingzhe;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpRequest;
import com.mmc.base.http.error.HttpError;

import oms.mmc.util.NetworkUtil;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息修改界面
 */
public class EditInfoActivity extends BaseXXZMMCActivity implements
		TextWatcher, View.OnClickListener  {

	private EditText inputEdit;
	private TextView countView;
	private TextView tipsView;
	private TextView titleView;
	/**
	 * Initial text from the "text" extra; in nickname mode an unchanged value cancels instead of
	 * calling the server.
	 */
	private String originalText = null;
	/**
	 * Zero means no length limit and no counter; any other value caps input and drives the
	 * remaining-character count.
	 */
	private int maxCount = 0;
	private boolean bindEmail = false;
	private boolean modifyNickname = false;
	private UserManager userManager;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_activity_editinfo);
		setTranslucentStatus(false);
		inputEdit = (EditText) findViewById(R.id.xiuxing_editinfo_edittext);
		countView = (TextView) findViewById(R.id.xiuxing_editinfo_count_textview);
		tipsView = (TextView) findViewById(R.id.xiuxing_editinfo_tips_textview);
		titleView = (TextView) findViewById(R.id.xiuxing_qiuyuan_title);
		findViewById(R.id.xiuxing_editinfo_clear).setOnClickListener(this);
		Intent intent = getIntent();
		maxCount = intent.getIntExtra("text_max_count", 0);
		// The watcher is added before the initial text is set below, so the counter already
		// reflects that text.
		if (maxCount != 0) {
			inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxCount) });
			inputEdit.addTextChangedListener(this);
			countView.setText(String.valueOf(maxCount));
			countView.setVisibility(View.VISIBLE);
		} else {
			countView.setVisibility(View.INVISIBLE);
		}
		boolean singleLine = intent.getBooleanExtra("text_singleline", false);
		inputEdit.setSingleLine(singleLine);
		String tipStr = intent.getStringExtra("text_tips");
		if (tipStr != null) {
			tipsView.setText(tipStr);
			tipsView.setVisibility(View.VISIBLE);
		} else {
			tipsView.setVisibility(View.INVISIBLE);
		}
		if (intent.hasExtra("text")) {
			originalText = intent.getStringExtra("text");
			inputEdit.setText(originalText);
		}
		bindEmail = intent.getBooleanExtra("bind_email", false);
		if (bindEmail) {
			inputEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		modifyNickname = intent.getBooleanExtra("modify_nickname", false);
		String confirmtext = getIntent().getStringExtra("confirm_text");
		if (confirmtext == null) {
			confirmtext = getString(R.string.xiuxing_confirm);
		}
		Button cb = (Button) findViewById(R.id.xiuxing_editinfo_confirm_button);
		cb.setText(confirmtext);
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		String title = getIntent().getStringExtra("title");
		if (title == null) {
			title = "";
		}
		titleView.setText(title);
		findViewById(R.id.xiuixng_qiuyuan_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditInfoActivity.this.finish();
			}
		});
	}

	private void submit() {
		final String text = inputEdit.getText().toString();
		// Email mode is checked first, so it wins if both bind_email and modify_nickname are set.
		if (bindEmail) {
			if (!NetworkUtil.isEmail(text)) {
				Drawable d = getResources().getDrawable(
						R.drawable.xiuxing_edittext_error_icon);
				inputEdit.setError(getString(R.string.xiuxing_email_format_error), d);
				Navigator.showToast(getActivity(),R.string.xiuxing_email_format_error);
				return;
			}
			// Indeterminate and not cancelable by the user; the callbacks below must dismiss it.
			final ProgressDialog dialog = ProgressDialog.show(this, null,
					getString(R.string.xiuxing_wait_tips), true, false);
			AppContext app = getAppContext();
			app.sendBindEmail(text, new SelectionListener<BaseEntity>() {

				@Override
				public void onItemSelected(BaseEntity data) {
					// The new email is saved locally before the isFinishing check, so it is stored
					// even if the screen is already closing.
					UserManager um = UserManager.getInstance();
					UserInfo ui = um.getUserInfo();
					ui.setEmail(text);
					um.saveUserInfo(ui);
					if (EditInfoActivity.this.isFinishing()) {
						return;
					}
					dialog.dismiss();
					Navigator.showToast(getActivity(),
							R.string.xiuxing_email_send_verify_success);
					finishWithResult(text);
				}

				@Override
				public void onItemChanged(int code) {
					if (EditInfoActivity.this.isFinishing()) {
						return;
					}
					dialog.dismiss();
					if (code == 10069) { // 验证邮箱发送失败
						Navigator.showToast(getActivity(),R.string.xiuxing_email_send_verify_fail);
					} else {
						Navigator.showToast(getActivity(), R.string.xiuxing_email_send_verify_fail2);
					}
				}
			});
		} else if (modifyNickname) {
			// An unchanged nickname returns RESULT_CANCELED with no request.
			if (originalText != null && originalText.equals(text)) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			// Codes -1 to -4 each map to their own error message and stop here; any other value
			// lets the update proceed.
			int errorCode = Constants.validateName(text);
			if (errorCode == -1) {
				Drawable d = getResources().getDrawable(
						R.drawable.xiuxing_edittext_error_icon);
				inputEdit.setError(getString(R.string.xiuxing_modify_nickname_error_1),
						d);
				Navigator.showToast(getActivity(),R.string.xiuxing_modify_nickname_error_1);
				return;
			} else if (errorCode == -2) {
				Drawable d = getResources().getDrawable(
						R.drawable.xiuxing_edittext_error_icon);
				inputEdit.setError(getString(R.string.xiuxing_modify_nickname_error_2),
						d);
				Navigator.showToast(getActivity(),R.string.xiuxing_modify_nickname_error_2);
				return;
			} else if (errorCode == -3) {
				Drawable d = getResources().getDrawable(
						R.drawable.xiuxing_edittext_error_icon);
				inputEdit.setError(getString(R.string.xiuxing_modify_nickname_error_3),
						d);
				Navigator.showToast(getActivity(),R.string.xiuxing_modify_nickname_error_3);
				return;
			} else if (errorCode == -4) {
				Drawable d = getResources().getDrawable(
						R.drawable.xiuxing_edittext_error_icon);
				inputEdit.setError(getString(R.string.xiuxing_modify_nickname_error_4),
						d);
				Navigator.showToast(getActivity(),R.string.xiuxing_modify_nickname_error_4);
				return;
			}
			final ProgressDialog dialog = ProgressDialog.show(this, null,
					getString(R.string.xiuxing_wait_tips), true, false);
			// False means no UserManager or UserInfo was available. True only means the request
			// chain has started; its outcome is reported through the dialog and toasts.
			if (!ensureTokenAndUpdate(dialog, text)) {
				dialog.dismiss();
				Navigator.showToast(getActivity(), R.string.xiuxing_modify_nickname_error_5);
				return;
			}
		} else {
			finishWithResult(text);
		}
	}

	/**
	 * Sends the nickname with the given token. Status 1 finishes with the nickname; an HTTP error,
	 * another status or unparsable JSON dismisses the dialog and shows the generic failure toast.
	 */
	private void updateNickname(final Dialog dialog, final String token,
			final String nickname) {
		RequestManager.updateNickname(getActivity(), token, nickname,
				new HttpCallback<String>() {

					@Override
					public void onFinish() {
					}

					@Override
					public void onError(HttpError error) {
						dialog.dismiss();
						Navigator.showToast(getActivity(), R.string.xiuxing_modify_nickname_error_5);
					}

					@Override
					public void onRequest(HttpRequest request) {
					}

					@Override
					public void onSuccess(String ret) {
						try {
							JSONObject response = new JSONObject(ret);
							int status = response.optInt("status", -1);
							if (status == 1) {
								dialog.dismiss();
								finishWithResult(nickname);
							} else {
								dialog.dismiss();
								Navigator.showToast(getActivity(),R.string.xiuxing_modify_nickname_error_5);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
							Navigator.showToast(getActivity(),R.string.xiuxing_modify_nickname_error_5);
						}
					}
				});
	}

	/**
	 * Hands the text back to the caller in the "text" extra with RESULT_OK and closes the screen.
	 */
	private void finishWithResult(String text) {
		Intent data = new Intent();
		data.putExtra("text", text);
		setResult(RESULT_OK, data);
		finish();

	}

	/**
	 * Also fills the userManager and userInfo fields, which stay null until this runs.
	 */
	private boolean ensureTokenAndUpdate(final Dialog dialog,
			final String nickname) {
		userManager = UserManager.getInstance();
		if (userManager == null) {
			return false;
		}
		userInfo = userManager.getUserInfo();
		if (userInfo == null) {
			return false;
		}
		// With a stored token the update goes out at once; an empty one is fetched first using the
		// access token.
		String token = userInfo.getQiuYuanToken();
		if (TextUtils.isEmpty(token)) {
			RequestManager.getQiuyuanToken(this,
					userManager.getAccessToken(), new HttpCallback<String>() {

						@Override
						public void onFinish() {
						}

						@Override
						public void onError(HttpError error) {
							dialog.dismiss();
							Navigator.showToast(getActivity(), R.string.xiuxing_modify_nickname_error_5);
						}

						@Override
						public void onRequest(HttpRequest request) {
						}

						@Override
						public void onSuccess(String ret) {
								JSONObject response;
								try {
									response = new JSONObject(ret);
									int status = response.optInt("status", -1);
									if (status != 1) {
										dialog.dismiss();
										Navigator.showToast(getActivity(), R.string.xiuxing_modify_nickname_error_5);
										return;
									}
									// A missing content, info or data level makes this chain
									// throw; the catch below dismisses the dialog and shows the
									// failure toast.
									JSONObject data = response
											.optJSONObject("content")
											.optJSONObject("info")
											.optJSONObject("data");
									String qyToken = data.optString("api_token");
									if (TextUtils.isEmpty(qyToken)) {
										dialog.dismiss();
										Navigator.showToast(
												getActivity(), 
												R.string.xiuxing_modify_nickname_error_5);
										return;
									}
									// Stored through UserManager so later updates skip the fetch;
									// the fresh token is used straight away.
									userManager.setQiuYuanToken(qyToken);
									updateNickname(dialog, qyToken, nickname);
								} catch (Exception e) {
									e.printStackTrace();
									dialog.dismiss();
									Navigator.showToast(getActivity(), R.string.xiuxing_modify_nickname_error_5);
								}
						}
					});
		} else {
			updateNickname(dialog, token, nickname);
		}
		return true;
	}

	@Override
	protected void onSetupTopBar(MMCTopBarView topbarView) {
		super.onSetupTopBar(topbarView);
	}

	@Override
	protected void onSetupRightButton(Button rightButton) {
		super.onSetupRightButton(rightButton);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the characters left; with maxCount 20 and 5 typed it shows 15. The LengthFilter
		// keeps the length at or below maxCount, so the count does not go negative.
		countView.setText(String.valueOf(maxCount - s.length()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.xiuxing_editinfo_clear) {
			// Clearing also fires the watcher when one is attached, resetting the counter to
			// maxCount.
			inputEdit.setText("");
		}
	}

	@Override
	protected void setBackButtonListener(Button button) {
		super.setBackButtonListener(button);
		// Applied after the base setup so this back icon replaces whatever background it set.
		button.setBackgroundResource(R.drawable.xiuxing_back_icon);
	}
}
