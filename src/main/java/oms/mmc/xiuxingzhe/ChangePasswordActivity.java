/*
 * Lets a user change their password. Two fields are checked locally and sent to the app's
 * changePassword request while a progress dialog blocks the screen. On success a toast is shown
 * and the screen finishes. On failure a message tailored to the error code is shown. An
 * old_password extra in the starting intent pre-fills the first field.
 */
package oms.mmc.xiuxingzhe;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.Bind;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;

public class ChangePasswordActivity extends BaseXXZMMCActivity implements View.OnClickListener {

	private Button submitButton;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;

	private void initViews() {
		submitButton = (Button) findViewById(R.id.btn_change_submit);
		oldPasswordEdit = (EditText) findViewById(R.id.edit_change_pw_old);
		newPasswordEdit = (EditText) findViewById(R.id.edit_change_pw_new);

		submitButton.setOnClickListener(this);
	}

	/**
	 * Both values are trimmed, must be non-empty, and the new one must be 6 to 20 characters
	 * inclusive. For example, "abc12" is rejected at length 5. Each check stops at the first
	 * failure with its own toast.
	 */
	public void submitChange() {
		String oldPw = oldPasswordEdit.getText().toString().trim();
		String newPw = newPasswordEdit.getText().toString().trim();
		if (NetworkUtil.isEmpty((CharSequence) oldPw)) {
			Navigator.showToast(getActivity(), R.string.xiuxing_change_pw_old_isnull);
			return;
		}
		if (NetworkUtil.isEmpty((CharSequence) newPw)) {
			Navigator.showToast(getActivity(), R.string.xiuxing_change_pw_new_isnull);
			return;
		}
		if (newPw.length() < 6 || newPw.length() > 20) {
			Navigator.showToast(getActivity(), R.string.xiuxing_change_pw_format);
			return;
		}

		// Indeterminate and not cancelable, so the user cannot resubmit until a callback dismisses
		// it.
		final ProgressDialog dialog = ProgressDialog.show(ChangePasswordActivity.this, null,
				getString(R.string.xiuxing_wait_tips), true, false);
		getAppContext().changePassword(UserManager.getInstance().getUserId(), oldPw, newPw,
								new SelectionListener<Bind>() {
									@Override
									public void onItemSelected(Bind result) {
										// The reply may arrive after the screen was closed. Both
										// callbacks then return early and do not touch the dialog
										// or show a toast.
										if (isFinishing()) {
											return;
										}
										dialog.dismiss();
										Navigator.showToast(getActivity(), R.string.xiuxing_change_success);
										finish();
									}

									@Override
									public void onItemChanged(int code) {
										if (isFinishing()) {
											return;
										}
										dialog.dismiss();
										// 10064：原密码错误
										if (code == 10064) {
											Navigator.showToast(
													getActivity(), R.string.xiuxing_change_pw_old_error);
										} else {
											Navigator.showToast(
													getActivity(), R.string.xiuxing_change_fail);
										}
									}
								});
	}

	@Override
	protected void onSetupTopBar(MMCTopBarView actionBar) {
		super.onSetupTopBar(actionBar);
		View justTitleView = LayoutInflater.from(this)
				.inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView tv = (TextView) justTitleView.findViewById(R.id.xiuxing_app_title_text);
		tv.setText(getString(R.string.xiuxing_change_pw_title));
		actionBar.getLeftLayout().addView(justTitleView);
	}

	@Override
	protected void onSetupRightButton(Button button) {
		super.onSetupRightButton(button);
		// INVISIBLE rather than GONE, so the button keeps its space in the top bar layout.
		button.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			submitChange();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_changepw_activity);
		initViews();
		// When the old password is passed in, the cursor is placed at its end and focus moves to
		// the new password field.
		String oldPw = getIntent().getStringExtra("old_password");
		if (oldPw != null) {
			oldPasswordEdit.setText(oldPw.trim());
			oldPasswordEdit.setSelection(oldPasswordEdit.length());
			newPasswordEdit.requestFocus();
		}
	}

}
