/*
 * Builds a Menu outside the options-menu callback by constructing the platform's internal
 * MenuBuilder through reflection and inflating menuRes into it; any failure is logged and returns
 * null.
 */
package oms.mmc.xiuxingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Menu;

import java.lang.reflect.Constructor;

public class MenuCreator {
	public static Menu createMenu(Activity activity, int menuRes) {
		Menu menu;
		try {
			Class<?> menuBuilderClass = Class
					.forName("com.android.internal.view.menu.MenuBuilder");
			Constructor<?> menuBuilderConstructor = menuBuilderClass
					.getConstructor(Context.class);
			menu = (Menu) menuBuilderConstructor.newInstance(activity);
			activity.getMenuInflater().inflate(menuRes, menu);
		} catch (Exception e) {
			Log.e("MenuBuilder", "can't builder the:" + menuRes);
			return null;
		}
		return menu;
	}
}
