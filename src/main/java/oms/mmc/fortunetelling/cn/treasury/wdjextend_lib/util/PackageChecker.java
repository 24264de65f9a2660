/*
 * Singleton over the application context that reports whether a package is installed by asking the
 * package manager for its info.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查应用是否已安装
 */
public class PackageChecker {
    private static PackageChecker instance;
    private final Context context;

    private PackageChecker(Context context) {
        this.context = context;
    }

    public static synchronized PackageChecker getInstance(Context context) {
        if (instance == null) {
            instance = new PackageChecker(context.getApplicationContext());
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public boolean isInstalled(String packageName) {
        try {
            // Flags 0 asks only for basic info. Success means installed, and NameNotFoundException
            // means not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
