/*
 * Plays slide or popup enter and exit animations for an activity by calling
 * overridePendingTransition through reflection, and only when the SDK level parsed from
 * Build.VERSION.SDK is at least 5.
 */
package oms.mmc.xiuxingzhe.util;

import android.app.Activity;

import java.lang.reflect.Method;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class ActivityTransition
{

	public static void slideIn(Activity activity)
	{
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 5) {
			try {
				// Callers invoke this right after startActivity or finish, because
				// overridePendingTransition only affects the transition just requested; a failed
				// lookup or invoke is printed and the default animation stays.
				Method method = Activity.class.getMethod("overridePendingTransition", new Class[] { Integer.TYPE, Integer.TYPE });
				method.invoke(activity, new Object[] { R.anim.push_left_in, R.anim.push_left_out });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void popupIn(Activity activity)
	{
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 5) {
			try {
				Method method = Activity.class.getMethod("overridePendingTransition", new Class[] {
					Integer.TYPE, Integer.TYPE });
				method.invoke(activity, R.anim.oms_mmc_popup_in, R.anim.oms_mmc_popup_out);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
