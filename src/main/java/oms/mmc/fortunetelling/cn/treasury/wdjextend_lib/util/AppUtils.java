/*
 * Static shortcut that checks installation through the shared PackageChecker.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.util;

import android.content.Context;

/**
 * 下载中心的应用工具
 */
public class AppUtils {
    public static boolean isInstalled(Context context, String packageName) {
        return PackageChecker.getInstance(context).isInstalled(packageName);
    }
}
