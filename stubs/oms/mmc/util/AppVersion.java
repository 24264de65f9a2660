// Stand-in for the maker's utility library (oms.mmc.util): the app's version, read from the
// package manager; the version run before an upgrade is remembered in preferences.
package oms.mmc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /** The version name that ran before the current one; the current one on a first install. */
    public static String getLastVersionName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mmc_app_version", Context.MODE_PRIVATE);
        String current = getVersionName(context);
        String saved = prefs.getString("current", null);
        if (saved == null) {
            prefs.edit().putString("current", current).putString("last", current).apply();
        } else if (!saved.equals(current)) {
            prefs.edit().putString("current", current).putString("last", saved).apply();
        }
        return prefs.getString("last", current);
    }
}
