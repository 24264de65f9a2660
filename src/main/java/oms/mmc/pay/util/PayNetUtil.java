/*
 * Checks run before paying: network availability comes from NetworkUtil, and the WeChat client
 * counts as installed when the package manager knows its package.
 */
package oms.mmc.pay.util;

import android.content.Context;
import android.content.pm.PackageManager;

import oms.mmc.xiuxingzhe.util.NetworkUtil;

/**
 * 支付用的网络与客户端检查
 */
public class PayNetUtil {
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isWechatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
