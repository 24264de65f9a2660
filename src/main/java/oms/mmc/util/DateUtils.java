/*
 * Formats dates as text: the current date as yyyyMMdd, or a given year, month and day as
 * zero-padded yyyy-MM-dd.
 */
package oms.mmc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String getCurrentDateCompact() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String strDate = null;
        try {
            strDate = dateFormat.format(curDate);
        } catch (Exception e) {// 格式转换异常，直接返回null
        }
        return strDate;
    }

    /**
     * 效果类似于：2016-10-23
     */
    public static String formatDate(int year, int month, int day) {
        // Values go in as given with no month shift: (7, 3, 5) gives "0007-03-05".
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
    }
}
