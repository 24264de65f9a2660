/*
 * Handles the server's reply to a password change. A null result counts as failure, shows only a
 * toast and leaves the screen open. Any other result stores the user id and the new password in
 * UserManager, then closes the screen.
 */
package oms.mmc.fortunetelling;

import android.widget.Toast;

import oms.mmc.fortunetelling.user.module.UserResult;
import oms.mmc.pay.Callback;
import oms.mmc.xiuxingzhe.core.UserManager;

/**
 * Answer of the password change: on success the stored account gets the new password and the
 * screen closes.
 */
class ChangePasswordCallback implements Callback<UserResult> {
	private final ChangePasswordActivity activity;
	private final String userId;
	private final String newPassword;

	ChangePasswordCallback(ChangePasswordActivity activity, String userId, String newPassword) {
		this.activity = activity;
		this.userId = userId;
		this.newPassword = newPassword;
	}

	@Override
	public void callback(UserResult result) {
		if (result == null) {
			Toast.makeText(activity, R.string.xiuxing_change_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// The values are saved under the keys "userid" and "password". The result's content itself
		// is never read.
		UserManager.getInstance().saveString("userid", userId);
		UserManager.getInstance().saveString("password", newPassword);
		Toast.makeText(activity, R.string.xiuxing_change_success, Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
