/*
 * Answers an enabled check for a context and key, returning false for every input.
 */
package oms.mmc.xiuxingzhe.util;

import android.content.Context;

public class AccessChecker
{
	public static boolean isEnabled(Context context, String key)
	{
		return false;
	}
}
