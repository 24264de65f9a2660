// Stand-in for the maker's numerology library (oms.mmc.numerology): solar to lunar dates, worked out
// by the project's oms.mmc.xiuxingzhe.calendar.LunarCalendar.
package oms.mmc.numerology;

import java.util.Calendar;

import oms.mmc.xiuxingzhe.calendar.LunarCalendar;

public class LunarUtils {
    /** Dates outside the table (1900-01-31 to 2100-12-31) give null. */
    public static Lunar solarToLunar(Calendar calendar) {
        int[] l = LunarCalendar.solarToLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        return l == null ? null : new Lunar(l[1], l[2]);
    }
}
