package oms.mmc.fortunetelling;

import android.app.Activity;
import android.content.Intent;

import oms.mmc.fortunetelling.user.module.UserResult;
import oms.mmc.pay.Callback;

/**
 * Answer of the registration: on success the screen returns user_name and user_password, with
 * which the login screen logs in.
 */
class RegisterCallback implements Callback<UserResult> {
	private final RegsiterActivity activity;
	private final String userName;
	private final String password;

	RegisterCallback(RegsiterActivity activity, String userName, String password) {
		this.activity = activity;
		this.userName = userName;
		this.password = password;
	}

	@Override
	public void callback(UserResult result) {
		activity.loadingDialog.hideLoading();
		if (result == null) {
			activity.showMessage(R.string.xiuxing_register_fail);
			return;
		}
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("user_name", userName).putExtra("user_password", password));
		activity.finish();
	}
}
