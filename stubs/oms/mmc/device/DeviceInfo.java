// Stand-in for the maker's device library (oms.mmc.device): the device id, from the project's DeviceIdUtil.
package oms.mmc.device;

import android.content.Context;

import oms.mmc.util.DeviceIdUtil;

public class DeviceInfo {
    public static String getImei(Context context) {
        return DeviceIdUtil.getImei(context, true);
    }
}
