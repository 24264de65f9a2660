// Stand-in for the maker's utility library (oms.mmc.util): app, market and network helpers;
// dipToPx hands on to the project's oms.mmc.xiuxingzhe.util.DensityUtils.
package oms.mmc.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.util.Locale;

import oms.mmc.xiuxingzhe.util.DensityUtils;

public class AppUtils {

    /** Turns the debug log on for debuggable builds. */
    public static void init(Context context) {
        Logger.setDebug((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static int dipToPx(Context context, float dp) {
        return DensityUtils.dipToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dipToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dipToPx(context, dp);
    }

    /** 0 no network, 1 Wi-Fi, 2 mobile, 3 other. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Mainland China by the device locale. */
    public static boolean isDomestic(Context context) {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /** Opens the link in the app that handles it; false when none does. */
    public static boolean openInApp(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return start(context, intent);
    }

    /** Hands the apk link to the system download manager. */
    public static boolean downloadApk(Context context, String url) {
        try {
            android.app.DownloadManager dm = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
            request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            dm.enqueue(request);
            return true;
        } catch (RuntimeException e) {
            Logger.error("AppUtils", "downloadApk", e);
            return false;
        }
    }

    /** The suffix the web pages read from the user agent. */
    public static String buildUserAgent(Context context, String appTag, boolean showSslWarning, String androidPackage) {
        StringBuilder ua = new StringBuilder("MMCApp/").append(AppVersion.getVersionName(context));
        if (appTag != null && appTag.length() > 0) {
            ua.append(' ').append(appTag);
        }
        if (androidPackage != null && androidPackage.length() > 0) {
            ua.append(" pkg/").append(androidPackage);
        }
        return ua.toString();
    }

    /** A pushed module, named by its package: started when installed, else its market page. */
    public static void handleEnabled(Context context, String data) {
        Intent launch = data == null ? null : context.getPackageManager().getLaunchIntentForPackage(data);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start(context, launch);
        } else {
            handleDefault(context, data);
        }
    }

    /** A pushed module, named by its package: its market page. */
    public static void handleDefault(Context context, String data) {
        if (data != null) {
            openInApp(context, "market://details?id=" + data, true);
        }
    }

    public static void rateInMarket(Activity activity) {
        openInApp(activity, "market://details?id=" + activity.getPackageName(), false);
    }

    /** The channel's own store is not known here, so this is the default market. */
    public static void rateInChannelMarket(Activity activity) {
        rateInMarket(activity);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
