/*
 * Shares the page shown in a WebView through ShareUtil. When share data was set for the WebView's
 * current URL, it loads the data's icon with ImageLoader, shrinks it with scaleAndCompress, and
 * shares it with the data's title, description and link. If the icon can't be loaded, ShareUtil's
 * default bitmap is used instead. Otherwise the WebView's own title and URL are shared. setWebView
 * must be called first; without it shareWebPage does nothing and returns false.
 */
package oms.mmc.xiuxingzhe.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import oms.mmc.util.ImageLoader;
import oms.mmc.xiuxingzhe.bean.QiuYuanShareData;

public class WebShareHelper {
    private Activity activity;

    private WebView webView;
    private String extraText = "";

    private QiuYuanShareData shareData;

    public WebShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Rounds width divided by targetWidth: a 130-pixel-wide bitmap with target 50 gives round(2.6)
     * = 3, and widths at or below the target give 1.
     */
    private static int getSampleSize(Bitmap bitmap, int targetWidth) {
        //获得图片的宽、高
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        //从原始图片中获得与目标bitmap相同比例的采样比例
        int sampleSize = 1;

        if (width > targetWidth) {
            sampleSize = Math.round((float) width / (float) targetWidth);
        }

        return sampleSize;
    }

    /**
     * The first pass always uses quality 80. If that exceeds maxSize KB, quality steps down by 10
     * from the given value until it fits or reaches 0. Sizes use whole KB, so 20.9 KB counts as 20.
     */
    private static Bitmap compressBitmap(Bitmap bitmap, int maxSize, int quality) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);  //quality是1-100的数字

        int options = quality;

        // With maxSize 20 and quality 60, as shareWithImage passes them, a 25 KB first pass
        // retries at 50, then 40, and so on; at quality 0 the loop stops even if the image is
        // still over 20 KB.
        while (os.toByteArray().length / 1024 > maxSize && options > 0) {   //如果压缩后大于maxSize kb，则提高压缩率
            options = Math.max(options - 10, 0);
            //清空os,重新存放压缩图片
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
        }

        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
        // Decoding the compressed bytes yields a new bitmap that carries the JPEG loss of the last
        // quality used.
        return BitmapFactory.decodeStream(is, null, null);
    }

    /**
     * The result is targetWidth wide and the original height divided by the sample size tall,
     * scaled without filtering: a 130x100 source with target 50 becomes 50x33 (100/3), then goes
     * through JPEG compression.
     */
    public static Bitmap scaleAndCompress(Bitmap bitmap, int targetWidth, int maxSize, int quality) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int targetHeight = targetWidth * height / width;
        int sampleSize = getSampleSize(bitmap, targetWidth);

        //先通过samplesize获取相对一致的大小
        Bitmap sampleBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, height / sampleSize, false);

        Bitmap resultBitmap = sampleBitmap;
        return compressBitmap(resultBitmap, maxSize, quality);
    }

    private void shareToPlatform(final Activity activity, final Bitmap bitmap, final String title, final String content, final String site) {
        ShareUtil.shareWithBitmap(activity, bitmap, title, content, site);
    }

    public void setWebView(final WebView webView) {
        this.webView = webView;
    }

    public void shareWithImage(final String iconUrl, final String title, final String content, final String site) {
        ImageLoader.getInstance().loadImage(activity, iconUrl, new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                //这里需要做一次图片的缩放
                Bitmap result = scaleAndCompress(bitmap, 50, 20, 60);
                shareToPlatform(activity, result, title, content, site);
            }

            @Override
            public void onFailed() { //图片下载不下来,就用默认图片
                Bitmap bmp = ShareUtil.getDefaultShareBitmap(activity);
                shareToPlatform(activity, bmp, title, content, site);
            }
        });
    }

    public void setShareData(QiuYuanShareData shareData) {
        this.shareData = shareData;
    }

    /**
     * Returns true only when the share-data branch starts an asynchronous image share; sharing the
     * WebView's own title and URL also returns false, as does a missing WebView or activity.
     */
    public boolean shareWebPage() {
        if (webView != null) {
            if (activity == null) {
                return false;
            }

            //如果设置过data了,并且这个url是跟这个data一样的,则显示这个data
            if (shareData != null && webView.getUrl() != null && webView.getUrl().equals(shareData.getCurrentWebUrl())) {
                QiuYuanShareData data = shareData;
                //获得这个data的title,内容,以及图片url
                final String iconUrl = data.getIconUrl();
                final String title = data.getTitle();
                final String content = data.getDescription();
                final String site = data.getUrl();
                shareWithImage(iconUrl, title, content, site);
                return true;
            } else {
                ShareUtil.shareWebPage(activity, webView.getTitle(), webView.getUrl());
            }
        }
        return false;
    }
}
