/*
 * Reads the app's display label from its ApplicationInfo through the package manager.
 */
package oms.mmc.social;

import android.content.Context;

/**
 * 本应用的信息
 */
public class AppInfo {
    /** 应用名称（分享时显示的来源） */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
