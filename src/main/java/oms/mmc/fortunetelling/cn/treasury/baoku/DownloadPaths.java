/*
 * Fixed locations under external storage: downloadDir is mmc/baoku, and tempDir is its temp
 * subfolder.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.os.Environment;

import java.io.File;

/**
 * 下载中心的文件位置：下载中的临时文件和下载完成的安装包
 */
public class DownloadPaths {
    /**
     * Computed once, when the class is first loaded.
     */
    public static String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "mmc"
            + File.separator + "baoku";
    public static String tempDir = downloadDir + File.separator + "temp";
}
