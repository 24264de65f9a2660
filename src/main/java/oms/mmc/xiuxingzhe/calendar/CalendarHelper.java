package oms.mmc.xiuxingzhe.calendar;

import java.util.Calendar;

/**
 * a helper class to do some calendar calculations
 */
public class CalendarHelper {
    private int daysInMonth = 0;
    private int firstWeekday = 0;

    public CalendarHelper() {
    }
    /**
     * get the weekday of the first day (0 = Sunday)
     */
    public int getFirstWeekday(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        this.firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return this.firstWeekday;
    }

    /**
     * Get the days in the specific month; an unknown month returns the last computed value
     */
    public int getDaysInMonth(boolean isLeap, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                this.daysInMonth = 31;
                break;
            case 2:
                this.daysInMonth = (isLeap ? 29 : 28);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                this.daysInMonth = 30;
        }
        return this.daysInMonth;
    }

    public boolean isLeapYear(int year) {
        return (year % 100 == 0) && (year % 400 == 0) ? true : (year % 100 != 0) && (year % 4 == 0);
    }
}
