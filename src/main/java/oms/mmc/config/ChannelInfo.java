/*
 * Reads the channel and app key strings from meta-data entries through AppUtils.getMetaData, one
 * key each.
 */
package oms.mmc.config;

import android.content.Context;

import oms.mmc.util.AppUtils;

public class ChannelInfo {
    public static String getChannel(Context context) {
        return AppUtils.getMetaData(context, "UMENG_CHANNEL");
    }

    public static String getAppKey(Context context) {
        return AppUtils.getMetaData(context, "UMENG_APPKEY");
    }
}
