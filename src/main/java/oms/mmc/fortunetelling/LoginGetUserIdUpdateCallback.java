package oms.mmc.fortunetelling;

import android.app.Activity;
import android.content.Intent;

import oms.mmc.fortunetelling.user.module.UserResult;
import oms.mmc.pay.Callback;

/**
 * Answer of the account binding: on success the screen returns user_name and user_password, with
 * which the login screen logs in.
 */
class LoginGetUserIdUpdateCallback implements Callback<UserResult> {
	private final LoginGetUserIdActivity activity;
	private final String userId;
	private final String password;

	LoginGetUserIdUpdateCallback(LoginGetUserIdActivity activity, String userId, String password) {
		this.activity = activity;
		this.userId = userId;
		this.password = password;
	}

	@Override
	public void callback(UserResult result) {
		activity.loadingDialog.hideLoading();
		if (result == null) {
			activity.showMessage(R.string.xiuxing_mine_social_account_wechat_bind_fail_3);
			return;
		}
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("user_name", userId).putExtra("user_password", password));
		activity.finish();
	}
}
