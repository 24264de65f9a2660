/*
 * Runs on a repeating time-step broadcast and posts local reminders for the categories the user
 * has switched on in PreferenceStore. onReceive stores the last handled minute through
 * setAlarmTime, so checkAndNotify runs only when the current minute differs from the stored one.
 * Each notify method then checks whether today is a matching solar or lunar date and whether the
 * current hour and minute equal a configured "HH:mm" push time, and if so posts through
 * sendNotification. The static lunar field is set in onReceive before checkAndNotify and is read
 * by notifyLiuZaiRi, so that order matters. For a logged-in user onReceive also fetches the latest
 * message at most every 30 minutes, and any other broadcast re-arms the alarm.
 */
package oms.mmc.xiuxingzhe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Calendar;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.numerology.Lunar;
import oms.mmc.numerology.LunarUtils;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.util.RandomUtil;
import oms.mmc.xiuxingzhe.LifoActivity;
import oms.mmc.xiuxingzhe.MainActivity;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.calendar.LunarCalendar;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.messaging.NotificationHelper;
import oms.mmc.xiuxingzhe.remind.AlarmHelper;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.zuochan.ZuoChanMainActivity;

public class XiuXingNotifyReceiver extends BroadcastReceiver {
	private final static boolean debug = Logger.DEBUG;
	/**
	 * Held as a float equal to 86,400,000; the long differences in the daily-gate checks are
	 * promoted to float before being compared with it.
	 */
	public static float MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
	// 农历六灾日
	public static int[] liuZaiDays = new int[] { 1, 8, 14, 15, 18, 23, 24, 28,
			29, 30 };
	// 农历
	static Lunar lunar;

	/**
	 * Each category is gated by its own switch, except that the liuzairi switch also covers
	 * Guanyin days and the life switch covers both the fixed-date and the week-rule holidays. Each
	 * notify method still checks the exact push minute itself, so calling this at any other minute
	 * posts nothing.
	 */
	public static void checkAndNotify(Context context) {
		if (PreferenceStore.isPushFodanEnabled(context)) {
			notifyHoliday(context);
		}

		if (PreferenceStore.isPushZaokeEnabled(context)) {
			notifyEarlyClass(context);
		}

		if (PreferenceStore.isPushWankeEnabled(context)) {
			notifyEveningClass(context);
		}

		if (PreferenceStore.isPushLifoEnabled(context)) {
			notifyLifo(context);
		}

		if (PreferenceStore.isPushChanzuoEnabled(context)) {
			notifyZuoChan(context);
		}
		if (PreferenceStore.isPushLiuzairiEnabled(context)) {
			// 农历六灾日
			notifyLiuZaiRi(context);
			// 观音斋
			notifyGuanyinDay(context);
		}
		if (PreferenceStore.isPushLifeEnabled(context)) {
			// 生活节日
			notifyLifeHoliday(context);

			// 生活节日（按周计算）
			notifyLifeWeekHoliday(context);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (debug) {
			Logger.debug("[localpush] received notify action: " + action);
		}
		// The equals check alone decides this branch; only the exact time-step action gets here,
		// and the empty and "null" tests cannot change the result.
		if (!TextUtils.isEmpty(action) && !"null".equals(action)
				&& "oms.mmc.xiuxingzhe.ACTION_TIME_SETP".equals(action)) {
			Calendar calendar = null;
			long timeNow = System.currentTimeMillis();
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Refreshes the shared lunar date from the current time before any path reaches
			// checkAndNotify.
			lunar = LunarUtils.solarToLunar(calendar);
			long alarmTime = PreferenceStore.getAlarmTime(context);
			// Zero means no minute has been recorded yet, so the first time-step stores now and
			// runs the checks unconditionally.
			if (0 == alarmTime) {
				PreferenceStore.setAlarmTime(context, timeNow);
				checkAndNotify(context);
			} else {

				int currentYear = calendar.get(Calendar.YEAR);
				int currentMonth = calendar.get(Calendar.MONTH) + 1;
				int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				int currentmin = calendar.get(Calendar.MINUTE);

				// The same Calendar is reused for the stored time, which is why the current fields
				// are read out first.
				calendar.setTimeInMillis(alarmTime);

				int alarmYear = calendar.get(Calendar.YEAR);
				int alarmMonth = calendar.get(Calendar.MONTH) + 1;
				int alarmDay = calendar.get(Calendar.DAY_OF_MONTH);
				int alarmHour = calendar.get(Calendar.HOUR_OF_DAY);
				int alarmmin = calendar.get(Calendar.MINUTE);

				// 系统当前时间、和记录的最后的时间是否相同
				if ((currentYear != alarmYear || currentMonth != alarmMonth
						|| currentDay != alarmDay || currentHour != alarmHour
						|| currentmin != alarmmin)) {
					// Fields are compared down to the minute, so repeated broadcasts within one
					// minute run the checks once: with 08:30:05 stored, a broadcast at 08:30:50 is
					// skipped and one at 08:31:02 runs them and stores the new time.
					PreferenceStore.setAlarmTime(context, timeNow);
					checkAndNotify(context);
				}

				// The login gate only affects the message fetch below; reminders for this minute
				// have already been handled.
				if (!AppContext.getInstance().isLoggedIn()) {
					return;
				}

				long alarmNotice = PreferenceStore.getAlarmNotice(context);
				// 30 * 60 * 1000 is 1,800,000 ms. The stamp is written only when the listener
				// reports back, so until a callback arrives every later time-step passes this
				// check again.
				if (alarmNotice == 0L
						|| System.currentTimeMillis() - alarmNotice >= 30 * 60 * 1000) {
					AppContext.getInstance().fetchLatestMessage(
							new SelectionListener<BaseEntity>() {
								@Override
								public void onItemSelected(BaseEntity item) {
									saveAlarmTime();
								}

								@Override
								public void onItemChanged(int id) {
									saveAlarmTime();
								}

								public void saveAlarmTime() {
									PreferenceStore.setAlarmNotice(context,
											System.currentTimeMillis());
								}
							});
					return;
				}
			}

		} else {
			// Any other action, including the action-less broadcast from sendTimeStep, only
			// re-arms the time-step alarm through AlarmHelper.
			AlarmHelper.startTimeStepAlarm(context);
		}
	}

	/**
	 * Every category passes the same fixed value 53 together with the push-time string to
	 * NotificationHelper.
	 */
	private static void sendNotification(Context context, String content,
			String time, Intent intent) {
		if (debug)
			Logger.debug("[localpush] Push message.Content=" + content);
		NotificationHelper.postNotification(context, content, time, intent,
				53);
	}

	/**
	 * Explicit intent with no action, so onReceive handles it in its else branch and restarts the
	 * time-step alarm.
	 */
	public static void sendTimeStep(Context context) {
		Intent intent = new Intent(context, XiuXingNotifyReceiver.class);
		context.sendBroadcast(intent);
	}

	/**
	 * Matches today's solar date against year-specific entries, so a holiday only fires in the
	 * year encoded in its entry. The text shown comes from the content array at the same index, so
	 * both arrays must stay aligned.
	 */
	private static void notifyHoliday(Context context) {
		if (debug)
			Logger.debug("[localpush] 佛教节日");
		Calendar calendar = Calendar.getInstance();
		String[] holidayTxts = context.getResources().getStringArray(
				R.array.xiuxing_holiday_content);
		// 日期以 yyyyMMdd 形式的整数保存
		int[] holidays = context.getResources().getIntArray(
				R.array.xiuxing_holiday_year);

		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		if (debug)
			Logger.info("[localpush] currentYear=" + currentYear
					+ ", currentMonth=" + currentMonth + ", currentDay="
					+ currentDay);
		for (int i = 0; i < holidays.length; i++) {
			// Decodes yyyyMMdd arithmetically: for 20240515, /10000 gives 2024, /100 % 100 gives
			// 5, and % 100 gives 15.
			int holidayYear = (int) (holidays[i] / 10000);
			int holidayMonth = (int) ((holidays[i] / 100) % 100);
			int holidayDay = (int) (holidays[i] % 100);

			if (holidayYear == currentYear && holidayMonth == currentMonth) {
				if (holidayDay == currentDay) {
					int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
					int currentmin = calendar.get(Calendar.MINUTE);
					String pushTime = PreferenceStore
							.getPushFodanTime(context);
					// The stored push time must contain a colon; without one, pushT[1] throws
					// ArrayIndexOutOfBoundsException. Integer.valueOf turns "08" into 8, so
					// leading zeros do not matter.
					String[] pushT = pushTime.split(":");
					int Th = Integer.valueOf(pushT[0]);
					int Tm = Integer.valueOf(pushT[1]);
					if (debug)
						Logger.debug("[localpush] Hava notifaction today. Now hour="
								+ currentHour
								+ ", minuter="
								+ currentmin
								+ ", Target hour="
								+ Th + ", minuter=" + Tm);

					// Fires only in the exact configured minute, so it depends on a time-step
					// broadcast arriving during that minute.
					if (currentHour == Th && currentmin == Tm) {
						String title = context.getString(
								R.string.xiuxing_holiday_remind_txt,
								holidayTxts[i]);
						Intent intent = new Intent(context, MainActivity.class);
						intent.putExtra("param_display", 2);
						sendNotification(context, title, pushTime, intent);
					}
				}
			}
		}
	}

	/**
	 * Uses the shared lunar field rather than computing a new date, and reuses the MainActivity
	 * target with param_display 2 that the Buddhist holidays use.
	 */
	private static void notifyLiuZaiRi(Context context) {
		String[] holidayTxts = context.getResources().getStringArray(
				R.array.xiuxing_liuzairi_notify);
		Calendar calendar = Calendar.getInstance();
		int currentHour = 0;
		int currentmin = 0;
		for (int i = 0; i < liuZaiDays.length; i++) {
			// 农历判断当前日期是否在六灾内
			int liuZhai = liuZaiDays[i];
			// Reads the lunar day on each pass, but it is the same value for the whole loop.
			int lunarDay = lunar.getLunarDay();
			if (liuZhai == lunarDay) {
				currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				currentmin = calendar.get(Calendar.MINUTE);
				String pushTime = PreferenceStore.getPushLiuzairiTime(context);
				String[] pushT = pushTime.split(":");
				int Th = Integer.valueOf(pushT[0]);
				int Tm = Integer.valueOf(pushT[1]);
				if (currentHour == Th && currentmin == Tm) {
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("param_display", 2);
					// The text is picked by the index RandomUtil.nextRandom(9) returns, so the
					// liuzairi array must have an entry at any index it can return.
					sendNotification(context, holidayTxts[RandomUtil.nextRandom(9)],
							pushTime, intent);
				}
			}
		}
	}

	/**
	 * Before the minute check, requires more than one day since the stored morning-class
	 * last-notify time. A stored 0 always passes because the gap is the whole epoch time.
	 */
	private static void notifyEarlyClass(Context context) {
		String[] earlyTxts = context.getResources().getStringArray(
				R.array.xiuxing_zaoke_notify);
		Calendar calendar = Calendar.getInstance();
		int currentHour = 0;
		int currentmin = 0;
		long timeNow = calendar.getTimeInMillis();
		long dateNow = calendar.getTimeInMillis();

		long timeLastNoti = PreferenceStore.getZaokeLastNotifyTime(context);
		// 距上次提醒需超过一天
		if (dateNow - timeLastNoti > MILLIS_PER_DAY) {
			currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			currentmin = calendar.get(Calendar.MINUTE);
			String pushTime = PreferenceStore.getPushZaokeTime(context);
			String[] pushT = pushTime.split(":");
			int Th = Integer.valueOf(pushT[0]);
			int Tm = Integer.valueOf(pushT[1]);
			// Opens SongKeActivity, the same target the evening reminder uses.
			if (currentHour == Th && currentmin == Tm) {
				Intent intent = new Intent(context, SongKeActivity.class);
				sendNotification(context, earlyTxts[RandomUtil.nextRandom(3)],
						pushTime, intent);
			}
		}
	}

	/**
	 * Same daily gate and minute match as notifyEarlyClass, but with the wanke last-notify time,
	 * push time and texts.
	 */
	private static void notifyEveningClass(Context context) {
		String[] eveningTxts = context.getResources().getStringArray(
				R.array.xiuxing_wanke_notify);
		Calendar calendar = Calendar.getInstance();
		int currentHour = 0;
		int currentmin = 0;
		long timeNow = calendar.getTimeInMillis();
		long dateNow = calendar.getTimeInMillis();

		long timeLastNoti = PreferenceStore.getWankeLastNotifyTime(context);
		// 距上次提醒需超过一天
		if (dateNow - timeLastNoti > MILLIS_PER_DAY) {
			currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			currentmin = calendar.get(Calendar.MINUTE);
			String pushTime = PreferenceStore.getPushWankeTime(context);
			String[] pushT = pushTime.split(":");
			int Th = Integer.valueOf(pushT[0]);
			int Tm = Integer.valueOf(pushT[1]);
			if (currentHour == Th && currentmin == Tm) {
				Intent intent = new Intent(context, SongKeActivity.class);
				sendNotification(context, eveningTxts[RandomUtil.nextRandom(3)],
						pushTime, intent);
			}
		}
	}

	/**
	 * Same daily gate and minute match, using the lifo preferences and texts, and opens
	 * LifoActivity.
	 */
	private static void notifyLifo(Context context) {
		String[] lifoTxts = context.getResources().getStringArray(
				R.array.xiuxing_lifo_notify);
		Calendar calendar = Calendar.getInstance();
		int currentHour = 0;
		int currentmin = 0;
		long timeNow = calendar.getTimeInMillis();
		long dateNow = calendar.getTimeInMillis();

		long timeLastNoti = PreferenceStore.getLifoLastNotifyTime(context);
		// 距上次提醒需超过一天
		if (dateNow - timeLastNoti > MILLIS_PER_DAY) {
			currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			currentmin = calendar.get(Calendar.MINUTE);
			String pushTime = PreferenceStore.getPushLifoTime(context);
			String[] pushT = pushTime.split(":");
			int Th = Integer.valueOf(pushT[0]);
			int Tm = Integer.valueOf(pushT[1]);
			if (currentHour == Th && currentmin == Tm) {
				Intent intent = new Intent(context, LifoActivity.class);
				// Six is passed as the bound here, so the lifo array must have an entry at any
				// index nextRandom(6) can return.
				sendNotification(context, lifoTxts[RandomUtil.nextRandom(6)],
						pushTime, intent);
			}
		}
	}

	/**
	 * Same daily gate and minute match, using the chanzuo preferences and texts, and opens
	 * ZuoChanMainActivity.
	 */
	private static void notifyZuoChan(Context context) {
		String[] zuochanTxts = context.getResources().getStringArray(
				R.array.xiuxing_chanzuo_notify);
		Calendar calendar = Calendar.getInstance();
		int currentHour = 0;
		int currentmin = 0;
		long timeNow = calendar.getTimeInMillis();
		long dateNow = calendar.getTimeInMillis();

		long timeLastNoti = PreferenceStore.getChanzuoLastNotifyTime(context);
		// 距上次提醒需超过一天
		if (dateNow - timeLastNoti > MILLIS_PER_DAY) {
			currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			currentmin = calendar.get(Calendar.MINUTE);
			String pushTime = PreferenceStore.getPushChanzuoTime(context);
			String[] pushT = pushTime.split(":");
			int Th = Integer.valueOf(pushT[0]);
			int Tm = Integer.valueOf(pushT[1]);
			if (currentHour == Th && currentmin == Tm) {
				Intent intent = new Intent(context, ZuoChanMainActivity.class);
				sendNotification(context, zuochanTxts[RandomUtil.nextRandom(3)],
						pushTime, intent);
			}
		}
	}

	/**
	 * Computes its own lunar date from Lunar.getInstance() instead of the shared field. The dates
	 * are MMdd strings, and the method shares the liuzairi push time, so both lunar reminders fire
	 * in the same minute.
	 */
	private static void notifyGuanyinDay(Context context) {
		if (debug)
			Logger.debug("[localpush] 观音斋");
		Calendar calendar = Calendar.getInstance();
		String[] guanyiniTxts = context.getResources().getStringArray(
				R.array.xiuxing_guanyinzai_notify);
		// 农历
		String[] lunars = context.getResources().getStringArray(
				R.array.xiuxing_guanyinzai_date);

		Lunar lunarDate = Lunar.getInstance();
		int currentMonth = lunarDate.getLunarMonth();
		int currentDay = lunarDate.getLunarDay();
		if (debug)
			Logger.info("[localpush] currentMonth=" + currentMonth
					+ ", currentDay=" + currentDay);
		for (int i = 0; i < lunars.length; i++) {
			// Each entry needs at least four characters or substring throws; "0305" gives lunar
			// month 3 and day 5.
			int lunarMonth = StringUtils.toInt(lunars[i].substring(0, 2));
			int lunarDay = StringUtils.toInt(lunars[i].substring(2, 4));

			if (lunarMonth == currentMonth) {
				if (lunarDay == currentDay) {
					int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
					int currentmin = calendar.get(Calendar.MINUTE);
					String pushTime = PreferenceStore
							.getPushLiuzairiTime(context);
					String[] pushT = pushTime.split(":");
					int Th = Integer.valueOf(pushT[0]);
					int Tm = Integer.valueOf(pushT[1]);
					// The title is chosen before the minute check. The bound is length - 1, so it
					// depends on what nextRandom returns for that bound whether the last text can
					// ever be chosen.
					String title = guanyiniTxts[RandomUtil.nextRandom(guanyiniTxts.length - 1)];
					if (debug)
						Logger.debug("[localpush] 观音斋 title" + title + "hour"
								+ currentHour + ", minuter=" + currentmin
								+ ", Target hour=" + Th + ", minuter=" + Tm);

					if (currentHour == Th && currentmin == Tm) {
						Intent intent = new Intent(context, MainActivity.class);
						intent.putExtra("param_display", 2);
						sendNotification(context, title, pushTime, intent);
					}
				}
			}
		}
	}

	/**
	 * Solar MMdd entries without a year, so each one fires every year. The title is taken from the
	 * same index i of the notify array rather than at random.
	 */
	private static void notifyLifeHoliday(Context context) {
		if (debug)
			Logger.debug("[localpush] 生活类节日");
		Calendar calendar = Calendar.getInstance();
		String[] holidayTxts = context.getResources().getStringArray(
				R.array.xiuxing_life_notify);
		// 日期以 MMdd 形式保存
		String[] holidays = context.getResources().getStringArray(
				R.array.xiuxing_life_date);

		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		if (debug)
			Logger.info("[localpush] currentYear=" + currentYear
					+ ", currentMonth=" + currentMonth + ", currentDay="
					+ currentDay);
		for (int i = 0; i < holidays.length; i++) {
			// "1001" gives month 10 and day 1; StringUtils.toInt parses each two-character slice.
			int holidayMonth = StringUtils.toInt(holidays[i].substring(0, 2));
			int holidayDay = StringUtils.toInt(holidays[i].substring(2, 4));

			if (holidayMonth == currentMonth) {
				if (holidayDay == currentDay) {
					int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
					int currentmin = calendar.get(Calendar.MINUTE);
					// Shares the life push time with notifyLifeWeekHoliday.
					String pushTime = PreferenceStore.getPushLifeTime(context);
					String[] pushT = pushTime.split(":");
					int Th = Integer.valueOf(pushT[0]);
					int Tm = Integer.valueOf(pushT[1]);
					if (debug)
						Logger.debug("[localpush] 生活类提醒. Now hour=" + currentHour
								+ ", minuter=" + currentmin + ", Target hour="
								+ Th + ", minuter=" + Tm);

					if (currentHour == Th && currentmin == Tm) {
						String title = holidayTxts[i];
						Intent intent = new Intent(context, MainActivity.class);
						intent.putExtra("param_display", 2);
						sendNotification(context, title, pushTime, intent);
					}
				}
			}
		}
	}

	/**
	 * Entries hold single-digit week and weekday fields, so each can only hold 0 through 9.
	 * LunarCalendar.matchesWeekRule decides whether today fits.
	 */
	private static void notifyLifeWeekHoliday(Context context) {
		if (debug)
			Logger.debug("[localpush] 生活类节日--周");
		Calendar calendar = Calendar.getInstance();
		String[] holidayTxts = context.getResources().getStringArray(
				R.array.xiuxing_life_week_notify);
		// 每项为 月(2位) + 第几周(1位) + 星期(1位)
		String[] holidays = context.getResources().getStringArray(
				R.array.xiuxing_life_week_date);

		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		if (debug)
			Logger.info("[localpush] currentYear=" + currentYear
					+ ", currentMonth=" + currentMonth + ", currentDay="
					+ currentDay);
		for (int i = 0; i < holidays.length; i++) {
			// "0521" splits into month 5, count 2 and day 1 before being passed to
			// matchesWeekRule.
			int month = StringUtils.toInt(holidays[i].substring(0, 2));
			int count = StringUtils.toInt(holidays[i].substring(2, 3));
			int day = StringUtils.toInt(holidays[i].substring(3, 4));
			if (LunarCalendar.matchesWeekRule(currentYear, currentMonth,
					currentDay, month, count, day)) {
				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				int currentmin = calendar.get(Calendar.MINUTE);
				String pushTime = PreferenceStore.getPushLifeTime(context);
				String[] pushT = pushTime.split(":");
				int Th = Integer.valueOf(pushT[0]);
				int Tm = Integer.valueOf(pushT[1]);
				if (debug)
					Logger.debug("[localpush] 生活类提醒-周. Now hour=" + currentHour
							+ ", minuter=" + currentmin + ", Target hour=" + Th
							+ ", minuter=" + Tm);

				if (currentHour == Th && currentmin == Tm) {
					// The title comes from the week-notify array at the same index, so both week
					// arrays must stay aligned.
					String title = holidayTxts[i];
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("param_display", 2);
					sendNotification(context, title, pushTime, intent);
				}
			}
		}
	}
}
