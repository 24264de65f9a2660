package oms.mmc.fortunetelling;

import android.widget.Toast;

import oms.mmc.fortunetelling.user.module.UserResult;
import oms.mmc.pay.Callback;

/**
 * Answer of the name and password login: on success the user's info is fetched with the typed
 * account, else the wait dialog goes and a failure message shows.
 */
class LoginCallback implements Callback<UserResult> {
	private final LoginActivity activity;

	/** mode: (byte) 0, the only value passed. */
	LoginCallback(LoginActivity activity, byte mode) {
		this.activity = activity;
	}

	@Override
	public void callback(UserResult result) {
		if (result != null) {
			LoginActivity.loginWithInput(activity);
		} else {
			activity.loadingDialog.hideLoading();
			Toast.makeText(activity, R.string.xiuxing_login_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
