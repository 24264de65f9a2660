package oms.mmc.fortunetelling;

import org.json.JSONException;
import org.json.JSONObject;

import oms.mmc.fortunetelling.user.module.UserInfo;
import oms.mmc.fortunetelling.user.module.UserResult;
import oms.mmc.pay.Callback;

/**
 * Answer of the QQ login: an account bound to the QQ user logs in; with none (or a failure) the
 * binding screen opens.
 */
class QQLoginCallback implements Callback<UserResult> {
	private final LoginActivity activity;
	private final String flag;

	/** mode: (byte) 0, the only value passed. */
	QQLoginCallback(LoginActivity activity, byte mode) {
		this(activity, "qq");
	}

	QQLoginCallback(LoginActivity activity, String flag) {
		this.activity = activity;
		this.flag = flag;
	}

	@Override
	public void callback(UserResult result) {
		String userId = null;
		if (result != null) {
			try {
				userId = new JSONObject(result.getContent()).optString(UserInfo.USER_USERID, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (userId != null) {
			LoginActivity.loginWithoutDialog(activity, userId, null);
		} else {
			activity.loadingDialog.hideLoading();
			LoginActivity.startBindActivity(activity, null, flag);
		}
	}
}
