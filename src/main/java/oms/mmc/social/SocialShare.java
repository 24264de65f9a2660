/*
 * A thin front for SharePopup. share passes a title, a link and text, while shareScreen passes a
 * copy of a view's drawing cache as the image.
 */
package oms.mmc.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * 弹出分享窗口（SharePopup）分享文字链接或当前画面
 */
public class SocialShare {
    private final SharePopup popup = new SharePopup();

    public SocialShare() {
    }

    public SocialShare(Activity activity) {
    }

    /**
     * @param context 须为 Activity
     */
    public void share(Context context, String title, String url, String text, String defaultText) {
        // The text falls back to defaultText when it is null; the cast throws ClassCastException
        // if the context is not an Activity.
        popup.share((Activity) context, title, null, null, url, text != null ? text : defaultText);
    }

    /**
     * 分享该视图当前的画面（调用方先开启视图的绘图缓存）
     */
    public void shareScreen(Activity activity, String title, String text, View view) {
        Bitmap cache = view.getDrawingCache();
        // Copied because the drawing cache belongs to the view and can be rebuilt or recycled; a
        // null cache shares without an image.
        Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
        popup.share(activity, title, bitmap, null, null, text);
    }
}
