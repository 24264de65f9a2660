/*
 * Wraps android.util.Log behind one static switch. The four verbose methods write only after
 * setDebug(true), while warn and both error overloads write on every call. The switch is
 * process-wide, so one setDebug call changes logging for every caller.
 */
package oms.mmc.pay.util;

import android.util.Log;

/**
 * 支付模块的日志，debug 关闭时只输出 warn 和 error
 */
public class PayLog {
    /**
     * Starts false, so verbose output stays off until setDebug(true) is called.
     */
    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void debug(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        if (debug) Log.i(tag, msg);
    }

    public static void print(String tag, String msg) {
        if (debug) Log.v(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
