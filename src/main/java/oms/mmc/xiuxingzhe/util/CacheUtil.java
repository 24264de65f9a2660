package oms.mmc.xiuxingzhe.util;

import android.content.Context;

import java.io.File;

import oms.mmc.xiuxingzhe.core.AppStorage;

/**
 * Clears the app's own caches: the downloaded images and cached data files, and the in-memory bitmaps.
 */
public class CacheUtil {

    public static void clearCache(Context context) {
        deleteChildren(AppStorage.getImagesDir());
        deleteChildren(AppStorage.getDatasDir());
    }

    public static void clearMemoryCache() {
        BitmapManager.evictAll();
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
