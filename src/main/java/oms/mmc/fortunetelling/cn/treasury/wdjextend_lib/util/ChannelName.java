/*
 * Picks a channel label from string resources by matching the device manufacturer, falling back to
 * a default label. Build fields are read reflectively and logged. The manufacturer is then
 * compared with eight fixed names, each mapped to its own resource. An unmatched name or any
 * thrown exception yields the default.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;

import oms.mmc.fortunetelling.cn.treasury.R;

public class ChannelName {
	public static String getChannelName(Context mContext) {
		// This default is returned when no manufacturer matches or a lookup fails. The call sits
		// outside the try, so a missing resource here propagates to the caller.
		String channelName = mContext.getResources().getString(
				R.string.qq_name);

		try {
			try {
				// device properties are read through reflection
				Class versionClass = Build.VERSION.class;
				Field sdkIntField = versionClass.getField("SDK_INT");
				// The static fields are read through throwaway instances. The SDK version is used
				// only in the log line and plays no part in the choice.
				int version = ((Integer) sdkIntField.get(new Build.VERSION()))
						.intValue();
				Class buildClass = Build.class;
				Field manufacturerField = buildClass.getField("MANUFACTURER");
				String manufacturer = (String) manufacturerField
						.get(new Build());
				Class modelClass = Build.class;
				Field modelField = modelClass.getField("MODEL");
				String model = (String) modelField.get(new Build());
				Class deviceClass = Build.class;
				Field deviceField = deviceClass.getField("DEVICE");

				String device = (String) deviceField.get(new Build());

				String parameter = "牌子:" + manufacturer + " 型号:" + model
						+ " SDK版本:" + version + " 模組号码:" + device;

				Log.d("android", parameter);
				// Matching uses equals, so it is exact and case-sensitive: a manufacturer that
				// differs from a listed name only in letter case falls through to the default. A
				// null manufacturer throws here and is caught below.
				if (manufacturer.equals("LGE")) {
					channelName = mContext.getResources().getString(
							R.string.lg_name);
					return channelName;
				} else if (manufacturer.equals("Xiaomi")) {
					channelName = mContext.getResources().getString(
							R.string.xiaomi_name);
					return channelName;
				} else if (manufacturer.equals("samsung")) {
					channelName = mContext.getResources().getString(
							R.string.sanxing_name);
					return channelName;
				} else if (manufacturer.equals("Meizu")) {
					channelName = mContext.getResources().getString(
							R.string.meizu_name);
					return channelName;
				} else if (manufacturer.equals("OPPO")) {
					channelName = mContext.getResources().getString(
							R.string.oppo_name);
					return channelName;
				} else if (manufacturer.equals("HUAWEI")) {
					channelName = mContext.getResources().getString(
							R.string.huawei_name);
					return channelName;
				} else if (manufacturer.equals("LENOVO")) {
					channelName = mContext.getResources().getString(
							R.string.lianxiang_name);
					return channelName;
				} else if (manufacturer.equals("ZTE")) {
					channelName = mContext.getResources().getString(
							R.string.zhongxing_name);
					return channelName;
				}
			} catch (Exception exception) {
				// Any exception, such as a missing field or resource, is only printed, and the
				// default label is kept.
				exception.printStackTrace();
			}
		} catch (Throwable throwable) {
		}

		return channelName;
	}
}
