/*
 * Holds one title, text and url in static fields shared across the process; each setter replaces
 * the previous value for the whole app.
 */
package oms.mmc.social;

/**
 * 当前分享的标题、文本和链接
 */
public class ShareConfig {
    private static String title;
    private static String text;
    private static String url;

    public static void setTitle(String title) {
        ShareConfig.title = title;
    }

    public static void setText(String text) {
        ShareConfig.text = text;
    }

    public static void setUrl(String url) {
        ShareConfig.url = url;
    }
}
