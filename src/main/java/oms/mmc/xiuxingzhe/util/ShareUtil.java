package oms.mmc.xiuxingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.social.ShareDispatcher;
import oms.mmc.social.SharePopup;
import oms.mmc.social.share.ShareHelper;

/**
 * The app's sharing: screenshots and thumbnails, the share popup of the enabled platforms
 * (SharePopup), and a share straight to one platform (ShareDispatcher). A share without a link
 * carries the app's share page (xiuxing_share_url).
 */
public class ShareUtil {

    // ---- bitmaps ----

    /**
     * The activity's window as drawn now; null before the window has a size.
     */
    public static Bitmap captureScreen(Activity activity) {
        return ShareHelper.screenshot(activity.getWindow().getDecorView());
    }

    public static Bitmap takeScreenshot(Activity activity) {
        return captureScreen(activity);
    }

    public static Bitmap getScreenBitmap(Activity activity) {
        return captureScreen(activity);
    }

    public static Bitmap createShareBitmap(Activity activity) {
        return captureScreen(activity);
    }

    /**
     * The thumbnail of a share that has no picture of its own: the app's icon.
     */
    public static Bitmap getShareBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.xiuxing_share_icon);
    }

    public static Bitmap getDefaultShareBitmap(Context context) {
        return getShareBitmap(context);
    }

    public static String getShareTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    public static String getShareUrl(Context context) {
        return context.getString(R.string.xiuxing_share_url);
    }

    // ---- the share popup ----

    private static void popup(Activity activity, String title, Bitmap bitmap, String imageUrl, String url, String text) {
        new SharePopup().share(activity, title, bitmap, imageUrl, url, text);
    }

    public static void share(Activity activity, Bitmap bitmap, String title, String content, String url) {
        popup(activity, title, bitmap, null, url, content);
    }

    public static void share(Activity activity, Bitmap bitmap, String text, String url) {
        share(activity, bitmap, getShareTitle(activity), text, url);
    }

    public static void share(Activity activity, Bitmap bitmap, String text) {
        share(activity, bitmap, text, getShareUrl(activity));
    }

    /**
     * A text share whose link is given; no picture.
     */
    public static void share(Activity activity, String title, String content, String url) {
        share(activity, getShareBitmap(activity), title, content, url);
    }

    /**
     * A campaign: its title and thumbnail.
     */
    public static void share(Activity activity, Bitmap bitmap, String title, int campaignId) {
        share(activity, bitmap, title, title, getShareUrl(activity));
    }

    /**
     * A post: title, text and first picture (its URL and cached thumbnail).
     */
    public static void share(Activity activity, Bitmap bitmap, String imageUrl, String title, String body, int postId) {
        popup(activity, title, bitmap, imageUrl, getShareUrl(activity), body);
    }

    /**
     * Straight to one platform ("Wechat", "WechatTimeLine", "QQ", "QZone", "SinaWeibo"), with the
     * title and the app's share page.
     */
    public static void share(Activity activity, Bitmap bitmap, String title, String content, String platform, String userName) {
        ShareDispatcher dispatcher = new ShareDispatcher(activity);
        dispatcher.setUrl(getShareUrl(activity));
        dispatcher.share(activity, title, bitmap, null, getShareUrl(activity), platform);
    }

    public static void shareImage(Activity activity, Bitmap bitmap, String text) {
        share(activity, bitmap, text);
    }

    public static void shareImage(Activity activity, Bitmap bitmap, String text, String url) {
        share(activity, bitmap, text, url);
    }

    /**
     * The picture to WeChat: the moments (timeline) or a friend.
     */
    public static void shareImage(Activity activity, Bitmap bitmap, String title, String text, boolean timeline) {
        share(activity, bitmap, title, text, timeline ? "WechatTimeLine" : "Wechat", null);
    }

    public static void shareDirect(Activity activity, Bitmap bitmap, String text) {
        share(activity, bitmap, text);
    }

    public static void shareWebPage(Activity activity, Bitmap bitmap, String title, String text, String url) {
        share(activity, bitmap, title, text, url);
    }

    public static void shareWebPage(Activity activity, String title, String url) {
        share(activity, getShareBitmap(activity), title, title, url);
    }

    public static void shareWithBitmap(Activity activity, Bitmap bitmap, String title, String content, String url) {
        share(activity, bitmap, title, content, url);
    }

    /**
     * Recommends the app itself.
     */
    public static void shareApp(Activity activity) {
        share(activity, getShareBitmap(activity), getShareTitle(activity),
                activity.getString(R.string.xiuxing_share_app_text), getShareUrl(activity));
    }
}
