package oms.mmc.xiuxingzhe.util;

import android.annotation.TargetApi;
import android.content.Context;

import java.io.File;

public class StorageUtil {
	@TargetApi(8)
	public static File getExternalCacheDir(Context context) {
		// Needs API 8. It returns null when external storage is not available.
		return context.getExternalCacheDir();
	}
}
