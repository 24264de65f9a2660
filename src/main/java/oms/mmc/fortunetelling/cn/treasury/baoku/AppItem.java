/*
 * Pairs an AppInfo with the state AppManager computes for it, plus a download percentage and an
 * update flag.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

/**
 * 列表中的一个应用及其安装状态
 */
public class AppItem {
    public static final int STATE_NONE = 0;        // 未安装
    public static final int STATE_DOWNLOADING = 1; // 下载中
    public static final int STATE_WAITING = 2;     // 等待下载
    public static final int STATE_INSTALLED = 3;   // 已安装
    public static final int STATE_STOPPING = 4;    // 正在停止

    private final AppInfo appInfo;
    /**
     * state, progress and hasUpdate are package-private so AppManager writes them directly.
     * Outside the package the getters only read them.
     */
    int state = STATE_NONE;
    int progress;
    boolean hasUpdate;

    public AppItem(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public int getState() {
        return state;
    }

    /** 下载进度 0～100 */
    public int getProgress() {
        return progress;
    }

    /** 已安装的版本比列表中的旧 */
    public boolean hasUpdate() {
        return hasUpdate;
    }
}
