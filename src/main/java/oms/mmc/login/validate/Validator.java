package oms.mmc.login.validate;

import android.content.Context;
import android.text.TextUtils;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.base.LoginToast;

/**
 * 验证器
 */
public class Validator {

	/**
	 * 快捷码验证程序
	 * 
	 * @param context 上下文
	 * @param fNumber 快捷码
	 * @return 返回true，验证成功；false：验证失败
	 */
	public static boolean validateQuickNumber(Context context, String fNumber) {
		boolean b = false;
		LoginToast toast = LoginToast.getInstance();
		// matches() needs the whole string to match, so only 4 to 8 digits pass: "1234" passes,
		// "123" and "123456789" fail. fNumber must not be null.
		if (fNumber.matches("^\\d{4,8}")) {
			b = true;
		} else {
			toast.showToast(context, R.string.linghit_login_hint_quick_number4);
			b = false;
		}
		return b;
	}

	/**
	 * 手机号码验证程序
	 * 
	 * @param context 上下文
	 * @param inChina 是否是中国手机号，true:中国；false:非中国
	 * @param phone 手机号
	 * @return 返回true，验证成功；false：验证失败
	 */
	public static boolean validatePhone(Context context, boolean inChina, String phone) {
		boolean b = false;
		LoginToast toast = LoginToast.getInstance();
		if (!TextUtils.isEmpty(phone)) {
			if (inChina) {
				// Eleven digits starting with 1. Outside China it is 8 to 15 digits, with no plus
				// sign or spaces.
				b = phone.matches("^1[0-9]{10}$");
			} else {
				b = phone.matches("^[0-9]{8,15}$");
			}
		}

		if (!b) {
			int idx = R.string.linghit_login_hint_phone_3;
			// An empty value gets the "required" hint rather than the format hint.
			if (TextUtils.isEmpty(phone)) {
				idx = R.string.linghit_login_hint_phone;
			}
			toast.showToast(context, idx);
		}
		return b;
	}

	/**
	 * 密码验证程序
	 * 
	 * @param context 上下文
	 * @param password 密码
	 * @return 返回true，验证成功；false：验证失败
	 */
	public static boolean validatePassword(Context context, String password) {
		boolean b = false;
		LoginToast toast = LoginToast.getInstance();
		if (!TextUtils.isEmpty(password)) {
			// 6 to 18 characters from letters, digits and _-@&=, with at least one letter and one
			// digit: "abc123" passes, "abcdef" fails.
			b = password.matches("^(?=.*?[a-zA-Z])(?=.*?[0-9])[a-zA-Z0-9_\\-@&=]{6,18}$");
		}

		if (!b) {
			int idx = R.string.linghit_login_hint_password_9;
			if (TextUtils.isEmpty(password)) {
				idx = R.string.linghit_login_hint_password_1;
			}
			toast.showToast(context, idx);
		}
		return b;
	}

	/**
	 * 判断是否为空
	 * 
	 * @param context context
	 * @param isPassword 是否是密码
	 * @param text 文字
	 * @return true: 非空；false：空
	 */
	public static boolean validateNotEmpty(Context context, boolean isPassword, String text) {
		boolean b = true;
		if (TextUtils.isEmpty(text)) {
			LoginToast toast = LoginToast.getInstance();
			toast.showToast(context, isPassword ? R.string.linghit_login_hint_password_1 : R.string.linghit_login_hint_quick_number);
			b = false;
		}
		return b;
	}
}
