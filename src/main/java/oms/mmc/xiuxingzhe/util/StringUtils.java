package oms.mmc.xiuxingzhe.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import oms.mmc.util.TextConverter;
import oms.mmc.xiuxingzhe.core.AppContext;

/**
 * Text helpers: empty checks, dates of the server's Unix-second strings, and the
 * simplified/traditional text of the app's language mode (AppContext.getNetworkMode, 0 = simplified).
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Server times are Unix seconds as text; shown as "yyyy-MM-dd HH:mm".
     */
    public static String formatDate(String seconds) {
        long time = toMillis(seconds);
        if (time <= 0) {
            return seconds == null ? "" : seconds;
        }
        return TimeUtil.formatTime(time);
    }

    /**
     * "刚刚", "N分钟前", "N小时前", "N天前", else the date.
     */
    public static String friendlyTime(String seconds) {
        long time = toMillis(seconds);
        if (time <= 0) {
            return formatDate(seconds);
        }
        long diff = (System.currentTimeMillis() - time) / 1000L;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 86400) {
            return diff / 3600 + "小时前";
        } else if (diff < 86400 * 7) {
            return diff / 86400 + "天前";
        }
        return formatDate(seconds);
    }

    /**
     * "yyyy-MM-dd" and "H:m" (as the date and time pickers give them) to milliseconds; 0 if unreadable.
     */
    public static long toTimeMillis(String date, String time) {
        if (isEmpty(date)) {
            return 0;
        }
        String text = isEmpty(time) ? date + " 0:0" : date + " " + time;
        try {
            return new SimpleDateFormat("yyyy-MM-dd H:m", Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long toTimestamp(String date, String time) {
        return toTimeMillis(date, time);
    }

    /**
     * The text in the app's language mode: as given for simplified Chinese, else traditional.
     */
    public static String convertText(Context context, String text) {
        if (text == null) {
            return null;
        }
        AppContext app = (AppContext) context.getApplicationContext();
        return app.getNetworkMode() == 0 ? text : TextConverter.convert(text);
    }

    public static String formatText(Context context, String text) {
        return convertText(context, text);
    }

    /**
     * A lesson text in the language mode, the part before the first "：" (its heading) coloured.
     */
    public static SpannableStringBuilder formatLesson(Context context, String lesson) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(convertText(context, lesson));
        int end = ssb.toString().indexOf('：');
        if (end > 0) {
            ssb.setSpan(new ForegroundColorSpan(0xffc49975), 0, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * A string array as it reads in the given locale, whatever the device's language.
     */
    public static String[] getLocalizedStringArray(Locale locale, int arrayId, Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.locale = locale;
        String[] items = context.createConfigurationContext(config).getResources().getStringArray(arrayId);
        return items;
    }

    private static long toMillis(String seconds) {
        try {
            return Long.parseLong(seconds.trim()) * 1000L;
        } catch (Exception e) {
            return 0;
        }
    }
}
