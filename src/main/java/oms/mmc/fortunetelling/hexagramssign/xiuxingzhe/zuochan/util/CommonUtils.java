/*
 * Static helpers for an Android app: shared date format patterns, string and collection checks,
 * duration and interval text, days of a month, airplane-mode and ringer settings, and dp-to-pixel
 * conversion. Each method stands alone and keeps no state between calls; the only link between
 * them is that formatDuration uses padTwoDigits and formatSecondsInterval delegates to
 * formatTimeInterval. The interval text takes its unit words from string resources, so it follows
 * the app's locale.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.R;

public class CommonUtils {
	/*** 年-月-日 */
	public static DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	/*** 年月日 */
	public static DateFormat compactDayFormat = new SimpleDateFormat("yyyyMMdd");
	/*** 中文年月日 */
	public static DateFormat chineseDayFormat = new SimpleDateFormat("yyyy年MM月dd日");
	/*** 年月日 时分秒 */
	public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/*** 中文年月日 时分秒 星期*/
	public static DateFormat weekDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 E HH:mm:ss");
	/*** 年月日 时分 */
	public static DateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/*** 短中文 年月日 时分 */
	public static DateFormat shortChineseFormat = new SimpleDateFormat("yy年MM月dd日  HH:mm");
	/*** 年 */
	public static DateFormat yearFormat = new SimpleDateFormat("yyyy");
	/*** 年-月份 */
	public static DateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
	/*** 时分秒 */
	public static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public static String text="";

	static StringBuffer buffer = new StringBuffer();
	public static final SimpleDateFormat dateTimeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat defaultFormat = new SimpleDateFormat();
	/**
	 * The literal text "null" also counts as empty.
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || "".equals(str) || "null".equals(str);
	}

	public static boolean isCollectionEmpty(Collection<?> col) {
		return col == null || col.isEmpty();
	}

	/**
	 * Pads only 0 to 9, e.g. 7 gives "07"; 10 stays "10" and -5 stays "-5".
	 */
	public static String padTwoDigits(int value) {
		if (value >= 0 && value < 10) {
			return "0" + Integer.toString(value);
		} else {
			return "" + value;
		}
	}

	/**
	 * 获取当前月的天数
	 * 
	 * @return
	 */
	public static int getDaysInCurrentMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Rolling the day back from 1 wraps to the month's last day without changing the month, so
		// a 30-day month gives 30; add would step into the previous month instead.
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取指定时间所在月的天数
	 * 
	 * @param date
	 * @return
	 */
	public static int getDaysInMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Collects one Date per day of the given month, starting from day 1 and keeping the input's
	 * time of day, so the list has 28 to 31 entries.
	 */
	public static List<Date> getDatesOfMonth(Date date) {
		List<Date> result = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int currentMonth = calendar.get(Calendar.MONTH);
		// Keeps adding one day until the month field changes, which is when the loop stops.
		while (true) {
			if (calendar.get(Calendar.MONTH) == currentMonth) {
				result.add(calendar.getTime());
			} else {
				break;
			}
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return result;
	}

	/**
	 * 秒数格式化为 mm:ss 或 HH:mm:ss，最大 99:59:59
	 * 
	 * @param second
	 * @return
	 */
	public static String formatDuration(int second) {
		// Zero and negative input both give "00:00".
		if (second <= 0) {
			return "00:00";
		}
		String result = "";
		// Under an hour gives mm:ss, e.g. 125 s gives minutes 2, seconds 5, "02:05".
		int minutes = second / 60;
		if (minutes < 60) {
			int seconds = second % 60;
			result = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
		} else {
			int hours = minutes / 60;
			// From 360000 s (100 hours) up, the text is capped at "99:59:59".
			if (hours > 99) {
				result = "99:59:59";
			} else {
				minutes = minutes % 60;
				// Example: 3725 s gives minutes 62, hours 1, minutes 2 and seconds
				// 3725-3600-120=5, so "01:02:05".
				int seconds = second - hours * 3600 - minutes * 60;
				result = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
			}
		}
		return result;
	}

	/**
	 * 
	 * @param start
	 *            毫秒数
	 * @param end
	 *            毫秒数
	 * @return
	 */
	public static String formatTimeInterval(long start, long end, Context context) {
		String result = "";
		long interval;
		// Order of the two times does not matter; only the absolute difference is used.
		if (start > end) {
			interval = start - end;
		} else {
			interval = end - start;
		}
		// Whole days, leftover hours, minutes and seconds are each derived by removing the larger
		// units already counted.
		long days = interval / (24 * 60 * 60 * 1000);
		long hours = (interval / (60 * 60 * 1000) - days * 24);
		long minutes = ((interval / (60 * 1000)) - days * 24 * 60 - hours * 60);
		long second = (interval / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);
		String hour = context.getString(R.string.hour);
		String minute = context.getString(R.string.minute);
		String secondUnit = context.getString(R.string.second);

		// Days are folded into hours: 90061000 ms is 1 day 1 h 1 min 1 s, shown as 25 hours, 1
		// minute and 1 second; zero minutes or seconds are left out.
		if (days > 0) {
			if (hours > 0) {
				result = days * 24 + hours + hour;
			} else {
				result = days * 24 + hour;
			}
			if (minutes > 0) {
				result = result + minutes + minute;
			}
			if (second > 0) {
				result = result + second + secondUnit;
			}
		} else {
			if (hours > 0) {
				result = hours + hour;
				if (minutes > 0) {
					result = result + minutes + minute;
				}
				if (second > 0) {
					result = result + second + secondUnit;
				}
			} else if (minutes > 0) {
				result = minutes + minute;
				if (second > 0) {
					result = result + second + secondUnit;
				}
			} else if (second >= 0) {
				result = result + second + secondUnit;
			}
		}
		return result;
	}

	public static String formatSecondsInterval(long seconds, Context context) {
		// Turns seconds into milliseconds and measures them from 0.
		return formatTimeInterval(seconds * 1000, 0, context);
	}

	/**
	 * 设置飞行模式
	 * 
	 * @param isOpen
	 *            true,开启飞行模式；false,关闭飞行模式
	 */
	public static void setAirplaneMode(Context context, boolean isOpen) {
		// Writes 1 or 0 to the system airplane-mode setting, then broadcasts the change with the
		// new state in the "state" extra.
		Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, isOpen ? 1 : 0);

		// 广播飞行模式信号的改变，让相应的程序可以处理。
		// 不广播为无效
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", isOpen);
		context.sendBroadcast(intent);
	}

	/**
	 * 查看是否飞行模式
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAirplaneModeOn(Context context) {
		// A setting that is missing counts as 0, i.e. off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * 设置响铃模式
	 * 
	 * @param context
	 */
	public static void muteRinger(Context context) {
		// Sets the ringer to silent; the music-stream volumes are only read for the log.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

		// 关闭系统声音

		DebugLog.log("closeVoice", "系统音量 max=" + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + " current="
				+ audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * 判断字符串是否全部是数字
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isNumeric(String string) {
		// An empty string has no characters to fail, so it returns true; Character.isDigit also
		// accepts non-ASCII digits.
		for (int i = 0; i < string.length(); i++) {
			if (!Character.isDigit(string.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 设置系统打开声音
	 * 
	 * @param context
	 */
	public static void openVoice(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// 获取最大音量和当前音量
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		DebugLog.log("openVoice", "设置前系统音量 max=" + maxVolume + " current=" + currentVolume);
		// 最大音量的一半，只用于日志
		int half = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
		int temp = half;
		DebugLog.log("PushDemoActivity", "不需设置 current=" + currentVolume);
		// Writes back the volume just read, with no UI flag, so the music volume stays as it was.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		DebugLog.log("openVoice", "设置后音量 max=" + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + " current="
				+ audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " temp=" + temp);

	}

	public static void showFlightModeTip(Context context) {
		boolean isAirplaneOn = CommonUtils.isAirplaneModeOn(context);
		String msg = null;
		// Picks the tip text from the current airplane-mode state, shows it, then opens the system
		// Settings screen.
		if (isAirplaneOn) {
			msg = context.getResources().getString(R.string.need_close_flight_mode_self);
		} else {
			msg = context.getResources().getString(R.string.need_open_flight_mode_self);
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

		Intent settings = new Intent(Settings.ACTION_SETTINGS);
		context.startActivity(settings);
	}
	
	public static boolean isRingerSilent(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// 获取最大音量和当前音量
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 判断当前系统音量并作相应处理
		int silent;
		silent = audioManager.getRingerMode();
		boolean IsSilent = true;
		// Only the normal ringer mode counts as not silent, so vibrate mode returns true as well.
		if (silent == AudioManager.RINGER_MODE_NORMAL) {

			// RINGER_MODE_NORMAL == 2

			IsSilent = false;
			DebugLog.log("PushDemoActivity", "getIsSilent " + "系统音量 max=" + maxVolume + " current=" + currentVolume + " slient=" + audioManager.getRingerMode()
					+ " IsSilent=" + IsSilent);
		} else {

			// RINGER_MODE_VIBRATE == 1
			// RINGER_MODE_SILENT == 0

			DebugLog.log("PushDemoActivity", "getIsSilent " + "系统音量 max=" + maxVolume + " current=" + currentVolume + " slient=" + audioManager.getRingerMode()
					+ " IsSilent=" + IsSilent);
		}

		return IsSilent;
	}
	
	public static int dpToPx(Context context,float data){
		float scale=context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results, e.g. density 1.5 and 3 dp gives
		// 4.5+0.5, so 5 px.
		return (int)(scale*data+0.5f);
	}
}
