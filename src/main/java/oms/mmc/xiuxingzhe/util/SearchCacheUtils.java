/*
 * Manages cached search state. The keyword and search time live in PreferenceUtils, while result
 * items sit in an ObjectBox box with a separate save timestamp in PreferenceStore. Saving a
 * keyword stamps the current time, and isSearchExpired treats anything older than two hours as
 * stale. Stored items are returned only during an active search or within two hours of the last
 * replaceSearchItems.
 */
package oms.mmc.xiuxingzhe.util;

import android.content.Context;

import io.objectbox.Box;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oms.mmc.xiuxingzhe.bean.SearchDisplayItem;
import oms.mmc.xiuxingzhe.bean.TempleData;
import oms.mmc.xiuxingzhe.core.AppContext;

public class SearchCacheUtils {

    public static String getSearchSessionId(Context context) {
        String sessionId = PreferenceUtils.getSearchSessionId(context);
        return sessionId;
    }

    public static List<SearchDisplayItem> getSearchDisplayItems(Context context, boolean isSearching) {
        if (!isSearching && !isRecentlyUpdated(context)) {
            // Outside a search, items older than two hours are hidden but stay in the box.
            return Collections.emptyList();
        }
        return AppContext.getBoxStore().boxFor(SearchDisplayItem.class).getAll();
    }

    public static void clearSearchCache() {
        // Empties the TempleData box; the SearchDisplayItem box is left untouched.
        AppContext.getBoxStore().boxFor(TempleData.class).removeAll();
    }

    public static void setSearchTime(Context context, long time) {
        PreferenceUtils.saveSearchTime(context, time);
    }

    public static void saveSearchKeyword(Context context,String key) {
        PreferenceUtils.saveSearchKeyword(context,key);
        long curTime = Calendar.getInstance().getTimeInMillis();
        setSearchTime(context,curTime);
    }

    public static void replaceSearchItems(Context context, List<SearchDisplayItem> data) {
        Box<SearchDisplayItem> box = AppContext.getBoxStore().boxFor(SearchDisplayItem.class);
        // Old items are removed first, so the box holds exactly the new list, stamped with the
        // time of this replacement.
        box.removeAll();
        PreferenceStore.setSearchDisplayItemData(context,System.currentTimeMillis());
        box.put(data);
    }

    public static boolean isSearchExpired(Context context) {
        long lastTime = PreferenceUtils.getSearchTime(context);

        // 0 means no saved search, which resetSearchCache also produces, so it always counts as
        // expired.
        if (lastTime == 0) {
            return true;
        }

        Calendar cal = Calendar.getInstance();
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(lastTime);
        lastCal.add(Calendar.HOUR_OF_DAY, 2); // 2小时过期

        // Expired once two hours have passed; a search saved at 10:00 counts as expired from 12:00
        // on.
        return cal.compareTo(lastCal) >= 0;
    }

    public static void resetSearchCache(Context context) {
        PreferenceUtils.saveSearchTime(context, 0);
        PreferenceUtils.saveSearchKeyword(context, "");
    }

    private static boolean isRecentlyUpdated(Context context) {
        // Strictly less than two hours since the items were stored; a timestamp never set reads as
        // whatever PreferenceStore returns by default.
        return (System.currentTimeMillis() - PreferenceStore.getSearchDisplayItemData(context)) < searchExpiryMillis;
    }

    private static final long searchExpiryMillis = TimeUnit.HOURS.toMillis(2);
    private static final long searchCacheDuration = TimeUnit.HOURS.toMillis(2);


}
