package oms.mmc.social.config;

/**
 * 微博分享使用的 AppKey（来自 share.xml 的 SinaWeibo 项）
 */
public class WeiboConfig {
    private static String appKey = "";

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
