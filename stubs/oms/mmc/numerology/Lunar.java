// Stand-in for the maker's numerology library (oms.mmc.numerology): a Chinese lunar date.
package oms.mmc.numerology;

import java.util.Calendar;

public class Lunar {
    private final int lunarMonth;
    private final int lunarDay;

    Lunar(int lunarMonth, int lunarDay) {
        this.lunarMonth = lunarMonth;
        this.lunarDay = lunarDay;
    }

    /** Today's lunar date. */
    public static Lunar getInstance() {
        return LunarUtils.solarToLunar(Calendar.getInstance());
    }

    /** 1 to 12. */
    public int getLunarMonth() {
        return lunarMonth;
    }

    /** 1 to 30. */
    public int getLunarDay() {
        return lunarDay;
    }
}
