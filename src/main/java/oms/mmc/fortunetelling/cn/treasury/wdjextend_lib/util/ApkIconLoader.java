package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ApkIconLoader {
	public static Bitmap loadApkIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 1);
		Bitmap iconBitmap = null;

		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;

			try {
				Drawable appIcon = appInfo.loadIcon(pm);
				iconBitmap = ((BitmapDrawable) appIcon).getBitmap();
			} catch (OutOfMemoryError e) {
				// icon could not be loaded; fall back to no icon
			}
		}
		return iconBitmap;
	}
}
