/*
 * Sends account requests to the server and hands each answer to the caller as a UserResult. Every
 * public method is a thin wrapper over call. It passes a fixed method name plus its arguments as
 * alternating field names and values, so the argument order at each call site is the form that is
 * posted. The answer arrives asynchronously through HttpHelper's ResultCallback.
 */
package oms.mmc.fortunetelling.user.module;

import oms.mmc.crypto.HashUtils;
import oms.mmc.pay.Callback;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.HttpHelper;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.http.ResultCallback;

/**
 * The old account API ("user/<method>" under RequestManager.baseUrl). The callback gets the
 * result on the main thread, or null when the call failed (status other than 1).
 */
public class UserApi {

	/**
	 * The params list holds names and values in turn, name first. For example, ("userid", "u1",
	 * "password", "p") becomes the two fields userid=u1 and password=p. A missing value therefore
	 * shifts every later pair.
	 */
	private static void call(String method, final Callback<UserResult> callback, Object... params) {
		HttpHelper.postAsync(RequestManager.baseUrl + "user/" + method, HttpHelper.params(params),
				new ResultCallback<BaseData>() {
					@Override
					public void onResult(BaseData data) {
						// With a null callback the request still goes out, but its answer is
						// dropped.
						if (callback != null) {
							// Only status 1 builds a result, and that result carries the server
							// content. Any other status gives the caller null, so it never sees
							// that answer's content.
							callback.callback(data.getStatus() == 1 ? new UserResult(1, data.getContent()) : null);
						}
					}
				});
	}

	/** The password as it is sent: its MD5 in hex. */
	public static String encryptPassword(String password) {
		return HashUtils.hash(password);
	}

	public static void login(String userId, String password, Callback<UserResult> callback) {
		call("login", callback, "userid", userId, "password", password);
	}

	public static void qqLogin(String token, String secret, String openId, Callback<UserResult> callback) {
		call("qqLogin", callback, "token", token, "secret", secret, "openid", openId);
	}

	public static void sinaLogin(String secret, String token, String weiboId, Callback<UserResult> callback) {
		// The Weibo id is sent under "openid", the same field that qqLogin uses. Unlike qqLogin,
		// secret comes before token in the argument list.
		call("sinaLogin", callback, "secret", secret, "token", token, "openid", weiboId);
	}

	public static void getUserInfo(String userId, Callback<UserResult> callback) {
		call("getUserInfo", callback, "userid", userId);
	}

	public static void register(String userId, String password, String email, Callback<UserResult> callback) {
		call("register", callback, "userid", userId, "password", password, "email", email);
	}

	public static void changePassword(String userId, String oldPassword, String newPassword, Callback<UserResult> callback) {
		// The old password goes under "old_password" and the new one under the plain "password"
		// field.
		call("changePassword", callback, "userid", userId, "old_password", oldPassword, "password", newPassword);
	}

	public static void bindQQAccount(String userId, String password, String token, String openId, String nickname,
			String country, String province, String city, String imageUrl, Callback<UserResult> callback) {
		// QQ and Sina binding share the "bindAccount" method and are told apart only by the "type"
		// field. The nickname is sent as "name" and the image URL as "imgUrl".
		call("bindAccount", callback, "type", "qq", "userid", userId, "password", password, "token", token,
				"openid", openId, "name", nickname, "country", country, "province", province, "city", city,
				"imgUrl", imageUrl);
	}

	public static void bindSinaAccount(String userId, String password, String token, String openId, String secret,
			String nickname, String country, String province, String city, String imageUrl, Callback<UserResult> callback) {
		// This form is the QQ form plus a "secret" field.
		call("bindAccount", callback, "type", "sina", "userid", userId, "password", password, "token", token,
				"openid", openId, "secret", secret, "name", nickname, "country", country, "province", province,
				"city", city, "imgUrl", imageUrl);
	}

	/** step "1" mails a code to email, step "2" checks code. */
	public static void verifyEmail(String userId, String email, String code, String step, Callback<UserResult> callback) {
		// All four fields are sent in both steps, whatever step is given.
		call("verifyEmail", callback, "userid", userId, "email", email, "code", code, "step", step);
	}
}
