/*
 * Extracts the launcher icon of an uninstalled package archive as a Bitmap. It returns null when
 * the archive cannot be parsed, when the icon has no intrinsic size, or when memory runs out while
 * loading it.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ApkIconLoader {
	public static Bitmap loadApkIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 1);
		Bitmap iconBitmap = null;

		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			// The archive is not installed, so both source paths must point at the file for
			// loadIcon to read the icon from its resources.
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;

			try {
				Drawable appIcon = appInfo.loadIcon(pm);
				if (appIcon instanceof BitmapDrawable) {
					iconBitmap = ((BitmapDrawable) appIcon).getBitmap();
				} else if (appIcon.getIntrinsicWidth() > 0 && appIcon.getIntrinsicHeight() > 0) {
					iconBitmap = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(iconBitmap);
					appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					appIcon.draw(canvas);
				}
			} catch (OutOfMemoryError e) {
				// icon could not be loaded; fall back to no icon
			}
		}
		return iconBitmap;
	}
}
