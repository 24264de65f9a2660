/*
 * Checks LunarCalendar against fixed dates: conversion from solar to lunar dates, the labels shown
 * in the grid, and the rules for the nth weekday of a month. solarToLunar returns lunar year,
 * month, day and a leap flag, compared as text through Arrays.toString. getLunarDay returns a
 * label, then '#', then a flag that is 1 for festival labels and 0 for day numbers and month
 * names.
 */
package oms.mmc.xiuxingzhe.calendar;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.*;

/** The lunar calendar behind the calendar page and the fast-day reminders. */
public class MediaLunarCalendarTest {

    @Test
    public void solarDatesConvertAcrossLeapMonthsAndYearEnds() {
        // The fourth element is the leap flag; here it is 0 for the first day of month 1 of 2024.
        assertEquals("[2024, 1, 1, 0]", Arrays.toString(LunarCalendar.solarToLunar(2024, 2, 10)));
        // 2023 has a leap second month: the 22nd of March opens it with flag 1, while the day
        // before is day 30 of the ordinary second month.
        assertEquals("[2023, 2, 1, 1]", Arrays.toString(LunarCalendar.solarToLunar(2023, 3, 22)));
        assertEquals("[2023, 2, 30, 0]", Arrays.toString(LunarCalendar.solarToLunar(2023, 3, 21)));
        assertEquals("[2020, 4, 1, 1]", Arrays.toString(LunarCalendar.solarToLunar(2020, 5, 23)));
        // Late January 2025 still falls in lunar year 2024, month 12.
        assertEquals("[2024, 12, 29, 0]", Arrays.toString(LunarCalendar.solarToLunar(2025, 1, 28)));
        // month 0 is December of the year before, as the calendar grid passes it
        assertEquals("[2023, 10, 19, 0]", Arrays.toString(LunarCalendar.solarToLunar(2024, 0, 1)));
        // This date gives null rather than an array, so callers must check for it.
        assertNull(LunarCalendar.solarToLunar(1900, 1, 30));
        // Index 2 holds the lunar day.
        assertEquals(15, LunarCalendar.solarToLunar(2024, 2, 24)[2]);
    }

    @Test
    public void gridLabelsShowFestivalsMonthStartsAndDays() {
        LunarCalendar calendar = new LunarCalendar();
        assertEquals("春节#1", calendar.getLunarDay(2024, 2, 10, false));
        // With the last argument true, the same date is labelled with its month name instead of
        // the festival.
        assertEquals("正月#0", calendar.getLunarDay(2024, 2, 10, true));
        assertEquals("除夕#1", calendar.getLunarDay(2025, 1, 28, false));
        assertEquals("闰二月#0", calendar.getLunarDay(2023, 3, 22, false));
        // After the 2023 lookup, the leapMonth field holds 2.
        assertEquals(2, calendar.leapMonth);
        assertEquals("浴佛节#1", calendar.getLunarDay(2024, 5, 15, false));
        assertEquals("初十#0", calendar.getLunarDay(2024, 2, 19, false));
        assertEquals("廿一#0", calendar.getLunarDay(2024, 3, 1, false));
        assertEquals("国庆节#1", calendar.getLunarDay(2024, 10, 1, false));
        assertEquals("甲辰年", calendar.getLunarYear(2024));
        assertEquals("龙年", calendar.getSolarTerm(2024));
        // The Buddhist year runs 544 ahead: 2024 + 544 = 2568.
        assertEquals(2568, LunarCalendar.getFoYear(2024));
    }

    @Test
    public void weekRulesMatchTheNthWeekdayOfTheMonth() {
        // Mother's day: the second Sunday of May
        assertTrue(LunarCalendar.matchesWeekRule(2024, 5, 12, 5, 2, Calendar.SUNDAY));
        assertFalse(LunarCalendar.matchesWeekRule(2024, 5, 5, 5, 2, Calendar.SUNDAY));
        assertFalse(LunarCalendar.matchesWeekRule(2024, 6, 9, 5, 2, Calendar.SUNDAY));
        // Father's day: the third Sunday of June
        assertTrue(LunarCalendar.matchesWeekRule(2024, 6, 16, 6, 3, Calendar.SUNDAY));
    }
}
