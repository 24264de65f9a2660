/*
 * Holds app constants and small helpers: label arrays, external picture and camera directories
 * created when the class loads, level icon ids, the server URL, a name validator and a field
 * parser. getCachePath builds BitmapManager's disk cache path from AppStorage's images directory
 * and the encoded URL.
 */
package oms.mmc.xiuxingzhe.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

import oms.mmc.codec.FileNameEncoder;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.core.AppStorage;
import oms.mmc.xiuxingzhe.http.RequestManager;

@SuppressLint("NewApi")
public class Constants {

    public final static String[] reminderLabels = new String[]{"提醒一次", "每天重复", "每周重复"};

    public final static String[] categoryNames = new String[]{"js_yuanwen", "js_zhouyu", "chan", "lifo"};

    public enum PopupMenu {
        ADD_ZAO(1),
        ADD_WAN(2);

        public static final int ADD_ZAOKE = 1;
        public static final int ADD_WANKE = 2;
        private final int menu;

        PopupMenu(int menu) {
            this.menu = menu;
        }

        public int getMenu() {
            return menu;
        }

        public static Boolean VISIABLE = true;
        public static Boolean INVISIABLE = false;
    }

    public static long timestamp = 0;

    public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String picturesDir = (NetworkUtil.supportsPicturesDirectory() ? externalDir + "/" + Environment.DIRECTORY_PICTURES
        : externalDir + "/Pictures");

    public static final String cameraDir = externalDir + "/XiuXingZhe/Camera/";

    static {
        ensureDirectory(picturesDir);
        ensureDirectory(cameraDir);
    }

    //用户等级的图标
    public static final Integer[] levelIcons = new Integer[]{R.drawable.lv1, R.drawable.lv2, R.drawable.lv3, R.drawable.lv4, R.drawable.lv5,
        R.drawable.lv6, R.drawable.lv7, R.drawable.lv8, R.drawable.lv9, R.drawable.lv10};

    /**
     * Copied once from RequestManager.baseUrl when this class loads; later changes to either field
     * don't carry over.
     */
    public static String serverUrl = RequestManager.baseUrl;

    public static final ColorDrawable placeholderDrawable() {
        return new ColorDrawable(0xffeeeeee);
    }

    public static final String getCachePath(Context context, String url) {
        String name = encodeName(url);
        return new File(AppStorage.getImagesDir(), name).getAbsolutePath();
    }

    static void ensureDirectory(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    //验证姓名
    public final static int validateName(String name) {
        if (NetworkUtil.isEmpty(name)) {
            return -1;
        }
        if (name.toLowerCase().startsWith("xx")) {
            return -2;
        }
        if (NetworkUtil.isForbidden(name)) {
            return -3;
        }
        if (!Pattern.compile("^[\\x{4e00}-\\x{9fa5}A-Za-z0-9_]+$").matcher(name).matches()) {
            return -4;
        }
        return 0;
    }

    /**
     * Takes the text between each full-width colon and the next full-width comma and returns the
     * first slice made only of digits. For "x：ab，y：123，" it skips "ab" and returns "123". An empty
     * slice also matches [0-9]*, and a colon with no comma after it ends the search with null.
     */
    public final static String extractNumberField(String info) {
        final Pattern pattern = Pattern.compile("[0-9]*");

        int cursor = 0;

        while ((cursor = info.indexOf("：", cursor)) != -1) {
            cursor++;
            int indexOfSep = info.indexOf("，", cursor);
            if (indexOfSep == -1) {
                break;
            }
            String parsedString = info.substring(cursor, indexOfSep);
            if (pattern.matcher(parsedString).matches()) {
                return parsedString;
            }
        }

        return null;
    }

    public final static String encodeName(String name) {
        return FileNameEncoder.encode(name);
    }
}
