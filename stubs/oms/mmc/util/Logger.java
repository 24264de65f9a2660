// Stand-in for the maker's utility library (oms.mmc.util): logcat logging behind one debug switch.
package oms.mmc.util;

import android.util.Log;

/**
 * Writes to logcat through one private write method: debug and info calls are dropped unless any
 * of the five public switch fields is true, while warnings and errors are written regardless of
 * the switch. setDebug sets all five at once; a null tag falls back to "MMC", and a throwable's
 * stack trace is appended to the message. The format-taking log skips formatting when the switch
 * is off.
 */
public class Logger {
    private static final String TAG = "MMC";

    /** The debug switch under its several names; setDebug sets them all. Off by default. */
    public static boolean DEBUG = false;
    public static boolean DEBUG_ENABLED = false;
    public static boolean debug = false;
    public static boolean debugEnabled = false;
    public static boolean enabled = false;

    public static void setDebug(boolean on) {
        DEBUG = DEBUG_ENABLED = debug = debugEnabled = enabled = on;
    }

    private static boolean on() {
        return DEBUG || DEBUG_ENABLED || debug || debugEnabled || enabled;
    }

    private static void write(int level, Object tag, Object msg, Throwable tr) {
        if (!on() && level < Log.WARN) {
            return;
        }
        String text = String.valueOf(msg);
        if (tr != null) {
            text += '\n' + Log.getStackTraceString(tr);
        }
        Log.println(level, tag == null ? TAG : String.valueOf(tag), text);
    }

    public static void d(String msg) {
        write(Log.DEBUG, TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String msg) {
        write(Log.INFO, TAG, msg, null);
    }

    public static void info(String msg) {
        write(Log.INFO, TAG, msg, null);
    }

    public static void info(Object tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void print(String msg) {
        write(Log.INFO, TAG, msg, null);
    }

    public static void print(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void log(String msg) {
        write(Log.DEBUG, TAG, msg, null);
    }

    public static void log(Object tag, Object msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void log(String msg, Throwable tr) {
        write(Log.DEBUG, TAG, msg, tr);
    }

    public static void log(String tag, String format, Object... args) {
        if (on()) {
            write(Log.DEBUG, tag, String.format(format, args), null);
        }
    }

    public static void logFormat(String tag, String format, Object... args) {
        log(tag, format, args);
    }

    public static void warn(String msg) {
        write(Log.WARN, TAG, msg, null);
    }

    public static void e(String msg) {
        write(Log.ERROR, TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void error(String msg) {
        write(Log.ERROR, TAG, msg, null);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String msg, Throwable tr) {
        write(Log.ERROR, TAG, msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    /** A byte as two hex digits, e.g. "0f". */
    public static String formatByte(byte b) {
        return String.format("%02x", b & 0xff);
    }
}
