// Stand-in for the maker's utility library (oms.mmc.util): its grab-bag of network, device,
// storage, string and bitmap helpers.
package oms.mmc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.SoundEffectConstants;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * Groups unrelated helpers: string checks, connectivity, device and system details, API-level
 * tests, stream and file copying, and bitmap loading and saving. isNetworkAvailable and its
 * aliases, the showToast overload included with its flag ignored, defer to
 * oms.mmc.xiuxingzhe.util.NetworkUtil, and getStoreId always answers "0". isForbidden lower-cases
 * the name and matches the listed words anywhere in it, so "SysAdmin" is refused. decodeBitmap
 * reads only the bounds first, then doubles the sample size until the sampled pixels fit:
 * 4000x3000 with maxPixels 1000000 tries 1, 2, then 4, and samples by 4. copyFile and saveBitmap
 * create missing parent folders and report I/O failure as false.
 */
public class NetworkUtil {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Names an account may not take. */
    private static final String[] FORBIDDEN = {"admin", "administrator", "system", "管理员", "客服", "官方", "系统"};

    // --- strings

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmail(String s) {
        return StringUtil.isEmail(s);
    }

    /** A mainland mobile number: 11 digits starting 13-19. */
    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return isPhone(s);
    }

    public static boolean isForbidden(String name) {
        String lower = name.toLowerCase();
        for (String word : FORBIDDEN) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** The extension of a file name without the dot, or null when it has none. */
    public static String getExtension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? null : fileName.substring(dot + 1);
    }

    // --- network

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        return oms.mmc.xiuxingzhe.util.NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context, boolean showToast) {
        return isNetworkAvailable(context);
    }

    public static boolean hasNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** "WIFI", "MOBILE" (or the network's type name), or "NONE". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    // --- device

    public static String getDeviceId(Context context) {
        return DeviceIdUtil.getImei(context, true);
    }

    public static String getDeviceSn(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : getDeviceId(context);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + getDeviceId(context);
    }

    /** Device and app, as the server records who sent something. */
    public static String getClientInfo(Context context) {
        return getDeviceInfo(context) + "; " + getSystemInfo() + "; " + context.getPackageName() + " " + AppVersion.getVersionName(context);
    }

    /** The number of the store the app was published to; no store table is known here, so 0. */
    public static String getStoreId(Context context) {
        return "0";
    }

    // --- system features

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean isHoneycombOrHigher() {
        return isHoneycombOrLater();
    }

    /** Hardware acceleration exists from Honeycomb, so custom drawing there wants a software layer. */
    public static boolean needsSoftwareLayer() {
        return isHoneycombOrLater();
    }

    public static boolean isCustomNotificationSupported() {
        return isHoneycombOrLater();
    }

    public static boolean isStopForegroundSupported() {
        return Build.VERSION.SDK_INT >= 5;
    }

    public static boolean isAnimationEnabled() {
        return Build.VERSION.SDK_INT >= 5;
    }

    public static boolean supportsPicturesDirectory() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean isPublicDirSupported() {
        return supportsPicturesDirectory();
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdCard() {
        return isExternalStorageAvailable();
    }

    public static boolean isSdCardAvailable() {
        return isExternalStorageAvailable();
    }

    /** Click feedback: the system click sound. */
    public static void onViewClick(View v) {
        v.playSoundEffect(SoundEffectConstants.CLICK);
    }

    public static void performClickFeedback(View v) {
        onViewClick(v);
    }

    // --- files and bitmaps

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    public static boolean copyFile(File from, File to) {
        try {
            File dir = to.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            try {
                copyStream(in, out);
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Decodes the image file, sampled down until it has at most maxPixels pixels. */
    public static Bitmap decodeBitmap(String path, int maxPixels) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (maxPixels > 0 && (long) (opts.outWidth / sample) * (opts.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean compressBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        return saveBitmap(bitmap, file, format, quality);
    }
}
