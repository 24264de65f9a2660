/*
 * Fills a 42-cell month grid for a GridView, giving each cell a solar day number, a lunar label
 * and a flag, with the leading cells taken from the end of the previous month and the trailing
 * cells numbered from 1. The constructor turns a month offset from a base date into a target year
 * and month and calls loadMonth. loadMonth asks CalendarHelper for the month's length and first
 * weekday, then fillDays queries LunarCalendar for each cell and ScheduleRepository for tagged
 * days. getView colours each cell by whether it lies inside the month, is selected, or is today.
 * The cell arrays and the selected index are static, so all instances share them and the month
 * loaded last wins.
 */
package oms.mmc.xiuxingzhe.remind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.bean.ScheduleDateTag;
import oms.mmc.xiuxingzhe.calendar.CalendarHelper;
import oms.mmc.xiuxingzhe.calendar.LunarCalendar;
import oms.mmc.xiuxingzhe.database.ScheduleRepository;

/**
 * 日历gridview的适配器
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;
	
	private CalendarHelper calendarMath = null;// 闰年辅助类
	private ScheduleRepository scheduleRepository = null;

	private Resources resources = null;
	private String yearValue = "";
	private String monthValue = "";
	private String dayValue = "";
	/**
	 * The pattern has no zero padding, so today's month and day strings match String.valueOf of
	 * the loop's ints, e.g. March 5 gives "3" and "5", not "03" and "05".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
	private String lookupResult;// 查询结果
	private int daysInMonth = 0;// 记录某月中有多少天
	private int leadingDays = 0;// 前导日期
	private int prevMonthDays = 0;// 保存上个月天数
	private boolean leapYear = false;// 是否为闰年
	/**
	 * Cell index of today's date; while it stays -1, getView never draws the today style.
	 */
	private int todayIndex = -1; // 今天在这个月中的位置

	/**
	 * Cell indices of days that have a schedule tag, filled in day order by fillDays; stays null
	 * when the repository returns no tags.
	 */
	private int[] scheduleIndices = null;

	// 一下变量是日历界面顶部的信息，如公历 农历 节气等，开发者，根据自己项目的需求，需要哪个项目，实现set，get方法。
	private String year = "";
	private String month = "";
	private String lunarYear = "";
	private String leapMonth = "";// 闰哪一个月
	private String solarTerm = "";// 节气

	private static int selectedIndex = -1; // 选中的位置
	/**
	 * These arrays are static and hold 42 cells (six rows of seven), so every instance shares them
	 * and each loadMonth overwrites what another adapter showed.
	 */
	private static String[] dayLabels = new String[42]; // 一个gridview中的日期存入此数组中
	private static String[] lunarLabels = new String[42]; // 存放农历
	/**
	 * Per-cell number parsed from the text after '#' in the lunar lookup; getView treats the value
	 * 1 as a cue for the alternate lunar text colour.
	 */
	private static int[] festivalFlags = new int[42];

	private String today = "";// 今天的日期
	private String todayYear = "";
	private String todayMonth = "";
	private String todayDay = "";

	private LayoutInflater inflater;
	private LunarCalendar lunarCalendar = null;

	/**
	 * Captures today's year, month and day as strings once; the full constructor chains here first
	 * so that today detection works.
	 */
	public CalendarAdapter() {
		Date date = new Date();//取时间
		today = dateFormat.format(date);
		todayYear = today.split("-")[0];
		todayMonth = today.split("-")[1];
		todayDay = today.split("-")[2];
	}

	public CalendarAdapter(Context context, Resources r, int month, int year,
			int year_c, int month_c, int day_c) {
		this();
		this.context = context;
		calendarMath = new CalendarHelper();// 获取日历辅助类
		lunarCalendar = new LunarCalendar();// 获取农历相关的东西
		this.resources = r;//获取资源文件，在这里，主要用来设置不同色彩
		inflater = LayoutInflater.from(this.context);//将要使用的相关布局文件，加载到内存中，来使用
		
		// Adds the offset to the base month and brings the result back into 1..12, moving the year
		// as needed. For example, base 11 plus offset 3 gives 14, remainder 2, so the year goes up
		// by 1 and the month is 2. A sum of 12 has remainder 0, so the year changes by 12/12-1=0
		// and the month is 12.
		int stepYear = year_c;
        int stepMonth = month_c + month;
        if (stepMonth > 0) {
            int remainder = stepMonth % 12;
            if (remainder == 0) {
                stepYear += ((int) (stepMonth / 12)) - 1;
                stepMonth = 12;
            } else {
                stepYear += (int) (stepMonth / 12);
                stepMonth = remainder;
            }
        } else {
            // Zero or negative sums roll back a year: a sum of 0 gives year-1 and month 12; -3
            // gives year-1 and month 12+(-3)=9; -12 gives year-2 and month 12.
            stepYear = stepYear - 1 + stepMonth / 12;

            stepMonth = 12 + stepMonth % 12;

            int remainder = stepMonth % 12;
        }


        this.yearValue = String.valueOf(stepYear);
        this.monthValue = String.valueOf(stepMonth);
        this.dayValue = String.valueOf(day_c);

        loadMonth(Integer.parseInt(yearValue), Integer.parseInt(monthValue));//加载即将显示的月份

	}

	// 设置选中项
	public static void setSelectedIndex(int selectedIndex) {
		CalendarAdapter.selectedIndex = selectedIndex;
	}

	// 返回被选中项的值
	public static int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Reads the shared array, so it reports the month loaded most recently by any instance;
	 * position must be in 0..41.
	 */
	public static String getDayLabel(int position) {
		return dayLabels[position];
	}

	// 填充日期
	private void fillDays(int year, int month) {

		long s = System.currentTimeMillis();
		// 查询当月是否有闹钟 标记
		scheduleRepository = new ScheduleRepository(context);
		// The index array is sized to the tag count, which caps how many matching days can be
		// recorded.
		ArrayList<ScheduleDateTag> dates = scheduleRepository.getScheduleTags(year,
				month);
		if (dates != null && dates.size() > 0) {
			scheduleIndices = new int[dates.size()];
		}
		
		int scheduleIndex = 0;
		int showDay_num = 1;// 记录日期专用
		for (int i = 0; i < dayLabels.length; i++) {// 填充日期
			if (i < leadingDays) {
				// 空出的地方添加上个月的尾巴
				int v = (prevMonthDays - leadingDays + 1) + i;
				dayLabels[i] = "" + v;
				lookupResult = lunarCalendar.getLunarDay(year, month - 1, v, false);
				// The lookup returns "label#flag"; the text before '#' goes to the lunar array and
				// the number after it to the flag array.
				lunarLabels[i] = lookupResult.split("#")[0];
				festivalFlags[i] = Integer.valueOf(lookupResult.split("#")[1]);
			} else if (i < leadingDays + daysInMonth) {// 显示当月的天
				String day = String.valueOf(i - leadingDays + 1);
				dayLabels[i] = "" + (i - leadingDays + 1);
				lookupResult = lunarCalendar.getLunarDay(year, month, i - leadingDays + 1,
						false);
				lunarLabels[i] = lookupResult.split("#")[0];
				festivalFlags[i] = Integer.valueOf(lookupResult.split("#")[1]);
				// Comparing strings works here only because of the unpadded date pattern.
				if (todayYear.equals(String.valueOf(year))
						&& todayMonth.equals(String.valueOf(month))
						&& todayDay.equals(day)) {
					todayIndex = i;
				}
				if (dates != null && dates.size() > 0) {
					for (int j = 0; j < dates.size(); j++) {
						ScheduleDateTag scheduleDate = dates.get(j);
						int scheduleYear = scheduleDate.getYear();
						int scheduleMonth = scheduleDate.getMonth();
						int scheduleDay = scheduleDate.getDay();

						// Each tag matching this cell's date records the cell index, so two tags
						// on the same day record the cell twice.
						if (scheduleYear == year && scheduleMonth == month
								&& scheduleDay == Integer.parseInt(day)) {
							scheduleIndices[scheduleIndex] = i;
							scheduleIndex++;
						}
					}
				}
				// The header values are rewritten for each in-month day with the same results; the
				// last write stands.
				setYear(String.valueOf(year));
				setMonth(String.valueOf(month));
				setLunarYear(lunarCalendar.getLunarYear((year)));
				setLeapMonth(lunarCalendar.leapMonth == 0 ? ""
						: String.valueOf(lunarCalendar.leapMonth));
				setSolarTerm(lunarCalendar.getSolarTerm(year));

			} else {// 空出来的地方添加本月的欠债
				// Trailing cells count up from 1 through showDay_num as the first days of the next
				// month.
				lookupResult = lunarCalendar.getLunarDay(year, month + 1, showDay_num, false);
				lunarLabels[i] = lookupResult.split("#")[0];
				festivalFlags[i] = Integer.valueOf(lookupResult.split("#")[1]);
				dayLabels[i] = "" + showDay_num;
				showDay_num++;
			}
		}
		Logger.d("calendar--> time:" + (System.currentTimeMillis() - s));
	}

	// 得到当月第一天的位置
	public int getLeadingDays() {
		return leadingDays;
	}

	// 加载某年某月的日历数据
	public void loadMonth(int year, int month) {

		// The month length, first weekday and previous month length must be set before fillDays
		// runs, since it reads all three.
		leapYear = calendarMath.isLeapYear(year);
		daysInMonth = calendarMath.getDaysInMonth(leapYear, month);
		leadingDays = calendarMath.getFirstWeekday(year, month);
		prevMonthDays = calendarMath.getDaysInMonth(leapYear, month - 1);
		fillDays(year, month);
	}

	// 得到最后一天的位置
	public int getLastIndex() {

		// Index of the month's last cell; for example, 3 leading cells and 31 days give 33.
		return (leadingDays + daysInMonth - 1);
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getYear() {

		return year;
	}

	public void setLunarYear(String lunarYear) {
		this.lunarYear = lunarYear;
	}

	public String getMonth() {

		return month;
	}

	public void setLeapMonth(String leapMonth) {
		this.leapMonth = leapMonth;
	}

	public void setSolarTerm(String solarTerm) {
		this.solarTerm = solarTerm;
	}

	@Override
	public int getCount() {
		return dayLabels.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is just the position; callers read the cell text through getDayLabel.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.xiuxing_rili_grid_item, null);
			holder = new ViewHolder();
			holder.dayText = (TextView) convertView
					.findViewById(R.id.xiuxing_rili_grid_item_text);
			holder.lunarText = (TextView) convertView
					.findViewById(R.id.xiuxing_rili_grid_item_lunar_text);
			// The layout's default text colours are kept in each holder so that a recycled view
			// can be restored when it shows an out-of-month cell.
			holder.dayDefaultColors = holder.dayText.getTextColors();
			holder.lunarDefaultColors = holder.lunarText.getTextColors();
			holder.layout = (View) convertView
					.findViewById(R.id.xiuxing_reli_grid_item_layout);
			holder.background = (ImageView) convertView
					.findViewById(R.id.xiuxing_reli_grid_item_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String day = dayLabels[position];
		holder.dayText.setText(day);
		String lunarDay = lunarLabels[position];
		// Labels of five or more characters are cut to four characters plus "..", so a
		// six-character label shows only its first four.
		if (lunarDay.length() >= 5) {
			lunarDay = lunarDay.substring(0, 4) + "..";
		}
		holder.lunarText.setText(lunarDay);

		int height = holder.layout.getHeight();
		int width = holder.layout.getWidth();

		if (position >= leadingDays && position < (daysInMonth + leadingDays)) {
			holder.dayText.setTextColor(resources
					.getColor(R.color.xiuxing_calendar_day_color));
			if (festivalFlags[position] == 1) {
				holder.lunarText.setTextColor(resources
						.getColor(R.color.xiuxing_claendar_yeah_date_color));
			} else {
				holder.lunarText.setTextColor(resources
						.getColor(R.color.xiuxing_calendar_lunar_day_color));
			}

		} else {
			holder.dayText.setTextColor(holder.dayDefaultColors);
			holder.lunarText.setTextColor(holder.lunarDefaultColors);
		}
		if (position == selectedIndex) {
			// An unmeasured view has zero size, so the selection image appears only after the cell
			// is laid out; until then the background keeps its earlier visibility.
			if (height > 0 && width > 0) {
					holder.background.setVisibility(View.VISIBLE);
					holder.background.setImageResource(R.drawable.xiuxing_calendar_select_bg);
			}
		} else {
			holder.background.setVisibility(View.INVISIBLE);
		}

		if (scheduleIndices != null && scheduleIndices.length > 0) {

			for (int i = 0; i < scheduleIndices.length; i++) {
				int scheduleIndex = scheduleIndices[i];
			}

		}
		// Runs last so that the today image and colour override the selection image and the
		// in-month colours.
		if (todayIndex == position) {
			holder.background.setVisibility(View.VISIBLE);
			holder.background
			.setImageResource(R.drawable.xiuxing_calendar_today);
			holder.lunarText.setTextColor(resources
					.getColor(R.color.xiuxing_calendar_today_color));
			holder.dayText.setTextColor(resources
					.getColor(R.color.xiuxing_calendar_today_color));
		}
		return convertView;
	}

	class ViewHolder {
		TextView dayText;// 显示哪一天文本
		TextView lunarText;// 显示农历
		ColorStateList dayDefaultColors;
		ColorStateList lunarDefaultColors;
		View layout;
		 ImageView background;
	}
}
