package oms.mmc.xiuxingzhe.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers for campaign dates and offering time limits (limits are given in hours).
 */
public class TimeUtil {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final long MINUTE = 60 * 1000L;

    /** Formats milliseconds as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static long hoursToMillis(int hours) {
        return hours * HOUR;
    }

    /** Whole hours from start to end. */
    public static int hoursBetween(long start, long end) {
        return (int) ((end - start) / HOUR);
    }

    /** The minutes part (0-59) of the time from start to end. */
    public static int minutesBetween(long start, long end) {
        return (int) (((end - start) / MINUTE) % 60);
    }
}
