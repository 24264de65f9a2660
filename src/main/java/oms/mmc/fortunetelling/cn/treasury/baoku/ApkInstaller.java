/*
 * Builds intents that launch an installed package or install an APK file. openApp does nothing
 * when no launch intent exists. install logs any failure to start the installer instead of
 * throwing.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 打开已安装的应用、安装下载好的安装包
 */
public class ApkInstaller {

    /** 应用的启动 Intent，未安装时为 null */
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets callers pass a non-activity context, such as the application or a
            // service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = getLaunchIntent(context, packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /** 安装该文件的 Intent，文件经本应用的 FileProvider 交给安装程序 */
    public static Intent getInstallIntent(Context context, File apk) {
        // The authority is the package name plus ".fileprovider". It must match a provider
        // declared by the app, and the file must lie under a path that provider shares, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI that replaces the plain file
        // path.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void install(Context context, File apk) {
        try {
            context.startActivity(getInstallIntent(context, apk));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
