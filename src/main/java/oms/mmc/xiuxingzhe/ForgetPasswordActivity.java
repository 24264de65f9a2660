/*
 * Lets the user request a password-recovery email: the address typed in the edit text enables the
 * find button only when it is non-empty, and a click checks the address format before calling
 * recoverPassword on the app context. While the request runs a progress dialog blocks the screen;
 * the listener's onItemChanged receives a failure code and onItemSelected a success. Unless the
 * activity is already finishing, each callback dismisses the dialog and shows a toast, and success
 * also closes the activity.
 */
package oms.mmc.xiuxingzhe;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;

public class ForgetPasswordActivity extends BaseXXZMMCActivity implements TextWatcher, View.OnClickListener {

	private EditText emailEdit;
	private Button findButton;

	@Override
	protected void onSetupTitleView(TextView tv) {
		super.onSetupTitleView(tv);
		tv.setText(R.string.xiuxing_forgetpasswd_title);
	}

	@Override
	protected void onSetupRightButton(Button b) {
		super.onSetupRightButton(b);
		// INVISIBLE rather than GONE hides the button but keeps the space it occupies.
		b.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_forgetpassword_activity);

		findButton = (Button) findViewById(R.id.find_button);
		findButton.setOnClickListener(this);

		emailEdit = (EditText) findViewById(R.id.email_edittext);
		// Registering this activity as the TextWatcher sends every edit through afterTextChanged
		// to updateFindButton.
		emailEdit.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateFindButton();
	}

	@Override
	public void onClick(View v) {
		String email = emailEdit.getText().toString().trim();
		if (!NetworkUtil.isEmail(email)) {
			Navigator.showToast(this.getActivity(), R.string.xiuxing_not_emailformat);
			return;
		}

		// The dialog is indeterminate and not cancelable, so the user cannot dismiss it; only the
		// two callbacks below close it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.xiuxing_wait_tips), true, false);
		getAppContext().recoverPassword(email, new SelectionListener<BaseEntity>() {

			@Override
			public void onItemChanged(int code) {
				if (isFinishing()) {
					return;
				}
				progressDialog.dismiss();
				// Code 10068 gets its own failure message, and every other code falls back to the
				// general one.
				if (code == 10068) {
					Navigator.showToast(getActivity(), R.string.xiuxing_forgetpasswd_fail);
				} else {
					Navigator.showToast(getActivity(), R.string.xiuxing_forgetpasswd_fail2);
				}
			}

			@Override
			public void onItemSelected(BaseEntity t) {
				if (isFinishing()) {
					return;
				}
				progressDialog.dismiss();

				Navigator.showToast(getActivity(), getString(R.string.xiuxing_forgetpasswd_emailsend, email));
				finish();
			}

		});
	}

	// the find button is only enabled while an address is entered
	private void updateFindButton() {
		String email = emailEdit.getText().toString().trim();
		boolean b = !NetworkUtil.isEmpty(email);
		findButton.setEnabled(b);
	}
}
