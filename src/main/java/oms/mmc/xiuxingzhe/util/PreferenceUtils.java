/*
 * Keeps one string and one timestamp in the private "search_cache" preferences. getSearchSessionId
 * reads the same key that saveSearchKeyword writes, so the two form a pair.
 */
package oms.mmc.xiuxingzhe.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cached home data of the wish tab (saved as the "search keyword") and the time it was saved.
 */
public class PreferenceUtils {

    private static final String SHARED_NAME = "search_cache";
    private static final String SEARCH_KEYWORD = "search_keyword";
    private static final String SEARCH_TIME = "search_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public static String getSearchSessionId(Context context) {
        // Before anything is saved this gives an empty string, and getSearchTime gives 0.
        return prefs(context).getString(SEARCH_KEYWORD, "");
    }

    public static void saveSearchKeyword(Context context, String keyword) {
        // apply() writes to disk in the background, but the next read already sees the new value.
        prefs(context).edit().putString(SEARCH_KEYWORD, keyword).apply();
    }

    public static long getSearchTime(Context context) {
        return prefs(context).getLong(SEARCH_TIME, 0);
    }

    public static void saveSearchTime(Context context, long time) {
        prefs(context).edit().putLong(SEARCH_TIME, time).apply();
    }
}
