/*
 * Records a package name with the current time in PluginDataStore. The checker variant first
 * captures the store and skips packages that are already installed.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.util;

import oms.mmc.fortunetelling.cn.treasury.data.local.db.dao.PluginDataStore;

/**
 * 记下下载中心开始安装的应用（以包名为键存入 PluginDataStore），这些应用不再被推荐
 */
public class InstallTask {
    private static PluginDataStore store;

    /**
     * 应用未安装时记下它
     */
    public static void execute(PackageChecker checker, String packageName) {
        store = PluginDataStore.getInstance(checker.getContext());
        if (!checker.isInstalled(packageName)) {
            execute(packageName);
        }
    }

    /**
     * 记下该应用；在 execute(PackageChecker, String) 之前调用时还没有数据存储，不做任何事
     */
    public static void execute(String packageName) {
        if (store != null && packageName != null) {
            // The value is the time in milliseconds, and a repeat call overwrites the earlier
            // entry for that package.
            store.insert(packageName, String.valueOf(System.currentTimeMillis()));
        }
    }
}
