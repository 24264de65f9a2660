package oms.mmc.xiuxingzhe.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Chinese lunar calendar for the solar dates 1900-01-31 to 2100-12-31, worked out from a table of
 * lunar year data, with the lunar and Buddhist festivals the calendar page marks.
 */
public class LunarCalendar {

	/**
	 * Leap month (1-12) of the lunar year of the date last passed to getLunarDay, 0 when that year
	 * has none.
	 */
	public int leapMonth = 0;

	/**
	 * One entry per lunar year from 1900. Bits 0-3: the leap month (0 for none); bits 15 down to 4:
	 * months 1 to 12, set when the month has 30 days instead of 29; bit 16: set when the leap
	 * month has 30 days. Lunar 1900-01-01 is solar 1900-01-31.
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
			0x0d520 }; // 2100

	private static final int FIRST_YEAR = 1900;

	private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** Solar festivals, "MMdd" and label. */
	private static final String[][] SOLAR_FESTIVALS = { { "0101", "元旦" }, { "0501", "劳动节" }, { "1001", "国庆节" } };

	/** Lunar festivals and Buddhist holy days, "MMdd" of the lunar date and label. */
	private static final String[][] LUNAR_FESTIVALS = { { "0101", "春节" }, { "0115", "元宵" }, { "0208", "佛出家" },
			{ "0215", "佛涅槃" }, { "0219", "观音诞" }, { "0221", "普贤诞" }, { "0404", "文殊诞" }, { "0408", "浴佛节" },
			{ "0505", "端午" }, { "0619", "观音成道" }, { "0707", "七夕" }, { "0713", "势至诞" }, { "0715", "盂兰盆" },
			{ "0815", "中秋" }, { "0909", "重阳" }, { "0919", "观音出家" }, { "0930", "药师诞" }, { "1117", "弥陀诞" },
			{ "1208", "腊八" } };

	public LunarCalendar() {
	}

	private static int info(int year) {
		return LUNAR_INFO[year - FIRST_YEAR];
	}

	/** Leap month of a lunar year, 0 when it has none. */
	private static int leapMonthOf(int year) {
		return info(year) & 0xf;
	}

	private static int leapDays(int year) {
		if (leapMonthOf(year) == 0) {
			return 0;
		}
		return (info(year) & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int year, int month) {
		return (info(year) & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	private static int yearDays(int year) {
		int days = 0;
		for (int month = 1; month <= 12; month++) {
			days += monthDays(year, month);
		}
		return days + leapDays(year);
	}

	/** Days since 1970-01-01 of a proleptic Gregorian date. */
	private static long dayNumber(int year, int month, int day) {
		long y = month <= 2 ? year - 1 : year;
		long era = (y >= 0 ? y : y - 399) / 400;
		long yoe = y - era * 400;
		long doy = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
		long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		return era * 146097 + doe - 719468;
	}

	/**
	 * Converts a solar date to the lunar one. Month may be 0 or 13 for the neighbouring years, and
	 * the day may run past the month's end. Returns {year, month, day, 1 if leap month else 0}, or
	 * null outside 1900-01-31 to 2100-12-31.
	 */
	public static int[] solarToLunar(int year, int month, int day) {
		if (month < 1) {
			month += 12;
			year--;
		} else if (month > 12) {
			month -= 12;
			year++;
		}
		long offset = dayNumber(year, month, day) - dayNumber(1900, 1, 31);
		if (offset < 0) {
			return null;
		}
		int lunarYear = FIRST_YEAR;
		while (offset >= yearDays(lunarYear)) {
			offset -= yearDays(lunarYear);
			lunarYear++;
			if (lunarYear - FIRST_YEAR >= LUNAR_INFO.length) {
				return null;
			}
		}
		int leap = leapMonthOf(lunarYear);
		int lunarMonth = 1;
		boolean isLeap = false;
		while (true) {
			int days = isLeap ? leapDays(lunarYear) : monthDays(lunarYear, lunarMonth);
			if (offset < days) {
				break;
			}
			offset -= days;
			// The leap month follows the month of the same number.
			if (!isLeap && lunarMonth == leap) {
				isLeap = true;
			} else {
				isLeap = false;
				lunarMonth++;
			}
		}
		return new int[] { lunarYear, lunarMonth, (int) offset + 1, isLeap ? 1 : 0 };
	}

	private static String dayName(int day) {
		if (day == 10) {
			return "初十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 30) {
			return "三十";
		}
		return DAY_TENS[day / 10] + DIGITS[(day - 1) % 10];
	}

	/**
	 * Label of a solar date for the calendar grid, as "label#flag". The label is the festival of
	 * the day with flag 1 (unless isDay is true), else the lunar month name on the first day of a
	 * month ("正月", "闰四月") or the lunar day ("初二", "廿一") with flag 0. Month may be 0 or 13.
	 */
	public String getLunarDay(int year, int month, int day, boolean isDay) {
		int[] lunar = solarToLunar(year, month, day);
		if (lunar == null) {
			leapMonth = 0;
			return "#0";
		}
		leapMonth = leapMonthOf(lunar[0]);
		if (!isDay) {
			int solarMonth = month < 1 ? month + 12 : (month > 12 ? month - 12 : month);
			String solarKey = String.format("%02d%02d", solarMonth, day);
			for (String[] festival : SOLAR_FESTIVALS) {
				if (festival[0].equals(solarKey)) {
					return festival[1] + "#1";
				}
			}
			if (lunar[3] == 0) {
				String lunarKey = String.format("%02d%02d", lunar[1], lunar[2]);
				for (String[] festival : LUNAR_FESTIVALS) {
					if (festival[0].equals(lunarKey)) {
						return festival[1] + "#1";
					}
				}
				if (lunar[1] == 12 && lunar[2] == monthDays(lunar[0], 12)) {
					return "除夕#1";
				}
			}
		}
		if (lunar[2] == 1) {
			return (lunar[3] == 1 ? "闰" : "") + MONTH_NAMES[lunar[1] - 1] + "月#0";
		}
		return dayName(lunar[2]) + "#0";
	}

	/** The sexagenary name of a year, e.g. "甲辰年" for 2024. */
	public String getLunarYear(int year) {
		int index = ((year - 4) % 60 + 60) % 60;
		return GAN[index % 10] + ZHI[index % 12] + "年";
	}

	/** The year's animal sign for the calendar header, e.g. "龙年" for 2024. */
	public String getSolarTerm(int year) {
		return ANIMALS[((year - 4) % 12 + 12) % 12] + "年";
	}

	/** Year of the Buddhist era used in Chinese Buddhism: 2024 is 2568. */
	public static int getFoYear(int year) {
		return year + 544;
	}

	/**
	 * True when year-month-day is the weekNo-th given weekday (Calendar.SUNDAY to SATURDAY) of the
	 * given month, e.g. month 5, week 2, Sunday for the second Sunday in May.
	 */
	public static boolean matchesWeekRule(int year, int month, int day, int ruleMonth, int weekNo, int weekday) {
		if (month != ruleMonth) {
			return false;
		}
		Calendar calendar = new GregorianCalendar(year, month - 1, day);
		return calendar.get(Calendar.DAY_OF_WEEK) == weekday && (day - 1) / 7 + 1 == weekNo;
	}
}
