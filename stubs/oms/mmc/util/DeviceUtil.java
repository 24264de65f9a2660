// Stand-in for the maker's utility library (oms.mmc.util): the device id, from the project's DeviceIdUtil.
package oms.mmc.util;

import android.content.Context;

public class DeviceUtil {
    public static String getDeviceId(Context context) {
        return DeviceIdUtil.getImei(context, true);
    }
}
