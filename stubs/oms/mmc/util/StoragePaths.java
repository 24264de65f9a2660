// Stand-in for the maker's utility library (oms.mmc.util): shared storage folders.
package oms.mmc.util;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    public static String imageDir = new File(Environment.getExternalStorageDirectory(), "oms.mmc/images").getAbsolutePath();
}
