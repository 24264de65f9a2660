package oms.mmc.fortunetelling;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import oms.mmc.fortunetelling.user.module.UserResult;
import oms.mmc.pay.Callback;
import oms.mmc.xiuxingzhe.core.UserManager;

/**
 * Answer of the user info request that ends a login: the info is stored as "userinfodata" (which
 * UserManager reads when it takes an old-version account over) and the login screen returns data.
 */
class UserInfoCallback implements Callback<UserResult> {
	private final LoginActivity activity;
	private final Intent data;
	/** True for the login that follows the register or binding screen: a toast confirms it. */
	private final boolean showWaitDialog;

	UserInfoCallback(LoginActivity activity, Intent data, boolean showWaitDialog) {
		this.activity = activity;
		this.data = data;
		this.showWaitDialog = showWaitDialog;
	}

	@Override
	public void callback(UserResult result) {
		activity.loadingDialog.hideLoading();
		if (result == null) {
			Toast.makeText(activity, R.string.xiuxing_userinfo_error, Toast.LENGTH_SHORT).show();
			return;
		}
		UserManager.getInstance().saveString("userinfodata", result.getContent());
		if (showWaitDialog) {
			Toast.makeText(activity, R.string.xiuxing_login_success, Toast.LENGTH_SHORT).show();
		}
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
