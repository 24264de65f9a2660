/*
 * Wraps the app's SharedPreferences files in static getters and setters, one pair per stored
 * setting. Each nested class names a file in SHARED_NAME plus the keys kept in it. Every accessor
 * opens its file in private mode on each call. Writes use apply(), which updates the in-memory
 * values at once and saves to disk in the background, so a read right after a set sees the new
 * value. Reads fall back to a default for keys never written: false for flags, 0 for most longs,
 * -1 for last-notify times, the empty string for free text, and fixed strings for push times.
 */
package oms.mmc.xiuxingzhe.util;

import android.app.Activity;
import android.content.Context;

public class PreferenceStore {
	/**
	 * Returns true for every context; the argument is not read.
	 */
	public static boolean isSupported(Context context) {
		return true;
	}

	// 消息提醒
	public static class MessagePreferences {
		/**
		 * All five message flags share the file xiuxing_notification, and each reader below
		 * defaults to false, so every switch reports off until it is first set.
		 */
		public static final String SHARED_NAME = "xiuxing_notification";
		public static final String MESSAGE_MUSIC = "message_music";
		public static final String MESSAGE_FANS = "message_fans";
		public static final String MESSAGE_PRAISE = "message_praise";
		public static final String MESSAGE_REPLY = "message_reply";
		public static final String SYSTEM_NOTIFICATION_SHOW = "notify_show";
	}
	/**
	 * Writes into the guide file declared further down in GuidePreferences; a nested class can be
	 * referenced before its declaration.
	 */
	public static void setGuideShequHome(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE)
			   .edit().putBoolean(GuidePreferences.GUIDE_SHEQU_HOME, flg).apply();
	}
	/**
	 * Each is/set pair here reads and writes one key of MessagePreferences.SHARED_NAME. Renaming a
	 * key constant leaves values saved under the old name unread.
	 */
	public static boolean isMessageReply(Context context) {
		return context.getSharedPreferences(MessagePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(MessagePreferences.MESSAGE_REPLY, false);
	}

	/**
	 * apply() returns before the disk write finishes, so a crash right after it can lose the
	 * change even though reads in this process already see it.
	 */
	public static void setMessageReply(Context context, boolean flg) {
		context.getSharedPreferences(MessagePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(MessagePreferences.MESSAGE_REPLY, flg).apply();
	}

	public static boolean isMessagePraise(Context context) {
		return context.getSharedPreferences(MessagePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(MessagePreferences.MESSAGE_PRAISE, false);
	}

	public static void setMessagePraise(Context context, boolean flg) {
		context.getSharedPreferences(MessagePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(MessagePreferences.MESSAGE_PRAISE, flg).apply();
	}

	public static boolean isMessageFans(Context context) {
		return context.getSharedPreferences(MessagePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(MessagePreferences.MESSAGE_FANS, false);
	}

	public static void setMessageFans(Context context, boolean flg) {
		context.getSharedPreferences(MessagePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(MessagePreferences.MESSAGE_FANS, flg).apply();
	}

	/**
	 * Named get rather than is, but it works the same way: a boolean read with a default of false.
	 */
	public static boolean getMessageMusic(Context context) {
		return context.getSharedPreferences(MessagePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(MessagePreferences.MESSAGE_MUSIC, false);
	}

	public static void setMessageMusic(Context context, boolean flg) {
		context.getSharedPreferences(MessagePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(MessagePreferences.MESSAGE_MUSIC, flg).apply();
	}

	/**
	 * This flag is stored under the key notify_show, the one message key whose text does not match
	 * its constant name.
	 */
	public static boolean isNotifyShow(Context context) {
		return context.getSharedPreferences(MessagePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(MessagePreferences.SYSTEM_NOTIFICATION_SHOW, false);
	}

	public static void setNotifyShow(Context context, boolean flg) {
		context.getSharedPreferences(MessagePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(MessagePreferences.SYSTEM_NOTIFICATION_SHOW, flg).apply();
	}

	// 定时提醒
	public static class AlarmPreferences {
		/**
		 * Alarm values live in their own file, alarm_notification, so they sit apart from the
		 * message and guide flags.
		 */
		public static final String SHARED_NAME = "alarm_notification";
		public static final String ALARM_TIME = "alarm_time";
		public static final String ALARM_NOTICE = "alarm_notice";
	}

	/**
	 * Returns 0 until setAlarmTime has run, so an alarm that was never set reads the same as one
	 * stored as 0.
	 */
	public static long getAlarmTime(Context context) {
		return context.getSharedPreferences(AlarmPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getLong(AlarmPreferences.ALARM_TIME, 0L);
	}

	/**
	 * Overwrites the previous value; only one alarm time is kept.
	 */
	public static void setAlarmTime(Context context, long time) {
		context.getSharedPreferences(AlarmPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putLong(AlarmPreferences.ALARM_TIME, time).apply();
	}

	/**
	 * Despite its name, ALARM_NOTICE holds a long and is read with a default of 0, just like
	 * ALARM_TIME.
	 */
	public static long getAlarmNotice(Context context) {
		return context.getSharedPreferences(AlarmPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getLong(AlarmPreferences.ALARM_NOTICE, 0L);
	}

	public static void setAlarmNotice(Context context, long time) {
		context.getSharedPreferences(AlarmPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putLong(AlarmPreferences.ALARM_NOTICE, time).apply();
	}

	public static class GuidePreferences {
		/**
		 * All thirteen guide keys below share this file, and each flag reads false until its
		 * setter stores true.
		 */
		public static final String SHARED_NAME = "guide_prefrence";

		public static final String GUIDE_POST_DETAIL = "guide_post_detail";
		public static final String GUIDE_LIFO_1 = "guide_lifo_1";
		public static final String GUIDE_LIFO_2 = "guide_lifo_2";
		public static final String GUIDE_SONGKE_1 = "guide_songke_1";
		public static final String GUIDE_SONGKE_2 = "guide_songke_2";
		public static final String GUIDE_CIRCLE = "guide_circle";
		public static final String GUIDE_MAGIC = "guide_magic";
		public static final String GUIDE_HEALTH_MAIN = "guide_health_main";
		public static final String GUIDE_HEALTH_USERCENTER = "guide_health_usercenter";

		public static final String GUIDE_POST_LIST = "guide_post_list";

		public static final String GUIDE_CAMPAIGN = "guide_campaign";

		public static final String GUIDE_SHEQU_HOME = "guide_shequ_home";

		public static final String GUIDE_DRAWER = "guide_drawer";
	}

	/**
	 * Reports false until setDrawerTipShown stores true.
	 */
	public static boolean isDrawerTipShown(Context context) {
		return context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(GuidePreferences.GUIDE_DRAWER, false);
	}

	public static void setDrawerTipShown(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(GuidePreferences.GUIDE_DRAWER, flg).apply();
	}

	/**
	 * Guide accessors use get and is prefixes for the same kind of boolean read; the prefix makes
	 * no difference to behavior.
	 */
	public static void setGuidePostDetail(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE)
			   .edit().putBoolean(GuidePreferences.GUIDE_POST_DETAIL, flg).apply();
	}

	public static boolean getGuidePostDetail(Context context) {
		return context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(GuidePreferences.GUIDE_POST_DETAIL, false);
	}

	/**
	 * Passing false puts the flag back to the same value an unset key reads as.
	 */
	public static void setGuideLifo1(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(GuidePreferences.GUIDE_LIFO_1, flg).apply();
	}

	public static void setGuideCampaign(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE)
			   .edit().putBoolean(GuidePreferences.GUIDE_CAMPAIGN, flg).apply();
	}

	public static boolean isGuideLifo1(Context context) {
		return context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(GuidePreferences.GUIDE_LIFO_1, false);
	}

	public static boolean getGuideCampaign(Context context) {
		return context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(GuidePreferences.GUIDE_CAMPAIGN, false);
	}

	public static void setGuideLifo2(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(GuidePreferences.GUIDE_LIFO_2, flg).apply();
	}

	public static boolean isGuideLifo2(Context context) {
		return context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(GuidePreferences.GUIDE_LIFO_2, false);
	}

	/**
	 * The two songke keys are written independently, so storing one leaves the other as it was.
	 */
	public static void setGuideSongke1(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(GuidePreferences.GUIDE_SONGKE_1, flg).apply();
	}

	public static void setGuideSongke2(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(GuidePreferences.GUIDE_SONGKE_2, flg).apply();
	}

	public static boolean isGuideSongke2(Context context) {
		return context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(GuidePreferences.GUIDE_SONGKE_2, false);
	}

	public static void setGuidePostList(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(GuidePreferences.GUIDE_POST_LIST, flg).apply();
	}

	public static void setGuideCircle(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(GuidePreferences.GUIDE_CIRCLE, flg).apply();
	}

	public static void setGuideMagic(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(GuidePreferences.GUIDE_MAGIC, flg).apply();
	}

	public static boolean isGuideMagic(Context context) {
		return context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(GuidePreferences.GUIDE_MAGIC, false);
	}

	/**
	 * Like the other guide setters, this writes only the one key and leaves the rest of the guide
	 * file unchanged.
	 */
	public static void setGuideHealthMain(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE)
			   .edit().putBoolean(GuidePreferences.GUIDE_HEALTH_MAIN, flg).apply();
	}

	public static void setGuideHealthUsercenter(Context context, boolean flg) {
		context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE)
			   .edit().putBoolean(GuidePreferences.GUIDE_HEALTH_USERCENTER, flg).apply();
	}

	public static boolean getGuideHealthUsercenter(Context context) {
		return context.getSharedPreferences(GuidePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(GuidePreferences.GUIDE_HEALTH_USERCENTER, false);
	}

	public static class ShouyePreferences {
		/**
		 * The file and the key inside it are both called shouye_data. They are separate
		 * namespaces, so using the same string twice does not clash.
		 */
		public static final String SHARED_NAME = "shouye_data";
		public static final String SHOUYE_DATA = "shouye_data";
		public static final String SHOUYE_TIME = "shouye_time";

	}

	/**
	 * Returns the empty string when nothing has been stored.
	 */
	public static String getShouyeData(Context context) {
		return context.getSharedPreferences(ShouyePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getString(ShouyePreferences.SHOUYE_DATA, "");
	}

	/**
	 * The parameter is named time, but it is stored as text under SHOUYE_DATA, not SHOUYE_TIME;
	 * the long timestamp goes through setShouyeTime.
	 */
	public static void setShouyeData(Context context, String time) {
		context.getSharedPreferences(ShouyePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putString(ShouyePreferences.SHOUYE_DATA, time).apply();
	}

	/**
	 * 0 means no time has been stored.
	 */
	public static long getShouyeTime(Context context) {
		return context.getSharedPreferences(ShouyePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getLong(ShouyePreferences.SHOUYE_TIME, 0);
	}

	public static void setShouyeTime(Context context, long time) {
		context.getSharedPreferences(ShouyePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putLong(ShouyePreferences.SHOUYE_TIME, time).apply();
	}

	/**
	 * app使用过程中的类似状态，字段
	 */
	public static class AppData {
		/**
		 * app_data holds three values of three types: a boolean, a string and a long. Reading a
		 * key with a getter of a different type than it was written with makes SharedPreferences
		 * throw ClassCastException.
		 */
		public static final String APP_SHARED_NAME = "app_data";
		public static final String DATA_FUDAI_STATU = "fudai_status";
		public static final String TEST_URL = "test_url";
		public static final String SEARCHDISPLAYITEM_DATA = "SearchDisplayItem_data";
	}

	public static boolean getFudaiStatus(Context context) {
		return context.getSharedPreferences(AppData.APP_SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(AppData.DATA_FUDAI_STATU, false);
	}

	public static void setFudaiStatus(Context context, boolean flg) {
		context.getSharedPreferences(AppData.APP_SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(AppData.DATA_FUDAI_STATU, flg).apply();
	}

	/**
	 * Returns the empty string when unset.
	 */
	public static String getTestUrl(Context context) {
		return context.getSharedPreferences(AppData.APP_SHARED_NAME, Activity.MODE_PRIVATE).getString(AppData.TEST_URL, "");
	}

	public static void setTestUrl(Context context, String testUrl) {
		context.getSharedPreferences(AppData.APP_SHARED_NAME, Activity.MODE_PRIVATE).edit().putString(AppData.TEST_URL, testUrl).apply();
	}

	/**
	 * Read as a long with a default of 0, even though the key name says data.
	 */
	public static long getSearchDisplayItemData(Context context) {
		return context.getSharedPreferences(AppData.APP_SHARED_NAME, Activity.MODE_PRIVATE).getLong(AppData.SEARCHDISPLAYITEM_DATA, 0);
	}

	public static void setSearchDisplayItemData(Context context, long time) {
		context.getSharedPreferences(AppData.APP_SHARED_NAME, Activity.MODE_PRIVATE).edit().putLong(AppData.SEARCHDISPLAYITEM_DATA, time).apply();
	}

	//节日修行推送
	public static class HolidayPreferences {
		/**
		 * One file serves six push kinds. Each has an enable flag and a time string, and zaoke,
		 * chanzuo, wanke and lifo also keep a last-notify timestamp.
		 */
		public static final String SHARED_NAME = "holiday_setting";

		public static final String PUSH_ZAOKE = "push_zaoke_enable";
		public static final String PUSH_ZAOKE_TIME = "push_zaoke_time";
		public static final String ZAOKE_LAST_NOTIFY_TIME = "zaoke_last_notify_time";
		/**
		 * Default times are H:mm text with no leading zero for single-digit hours, for example
		 * "8:00" rather than "08:00", so whatever parses them has to accept that form.
		 */
		public static final String ZAOKE_DEFAULT_TIME = "8:00";

		public static final String PUSH_CHANZUO = "push_chanzuo_enable";
		public static final String PUSH_CHANZUO_TIME = "push_chanzuo_time";
		public static final String CHANZUO_LAST_NOTIFY_TIME = "chanzuo_last_notify_time";
		public static final String CHANZUO_DEFAULT_TIME = "10:00";

		public static final String PUSH_WANKE = "push_wanke_enable";
		public static final String PUSH_WANKE_TIME = "push_wanke_time";
		public static final String WANKE_LAST_NOTIFY_TIME = "wanke_last_notify_time";
		public static final String WANKE_DEFAULT_TIME = "16:00";

		/**
		 * Fodan and liuzairi keep only an enable key and a time key, with no last-notify
		 * timestamp.
		 */
		public static final String PUSH_FODAN = "push_fodan_enable";
		public static final String PUSH_FODAN_TIME = "push_fodan_time";
		public static final String FODAN_DEFAULT_TIME = "10:30";

		public static final String PUSH_LIFO = "push_lifo_enable";
		public static final String PUSH_LIFO_TIME = "push_lifo_time";
		public static final String LIFO_LAST_NOTIFY_TIME = "lifo_last_notify_time";
		public static final String LIFO_DEFAULT_TIME = "9:00";

		public static final String PUSH_LIUZAIRI = "push_liuzairi_enable";
		public static final String PUSH_LIUZAIRI_TIME = "push_liuzairi_time";
		public static final String LIUZAIRI_DEFAULT_TIME = "8:00";

	}

	//生活修行推送
	public static class LifePreferences {
		/**
		 * Life push settings sit in their own file, life_setting, with one enable flag and one
		 * time.
		 */
		public static final String SHARED_NAME = "life_setting";
		public static final String PUSH_LIFE = "push_life_enable";
		public static final String PUSH_LIFE_TIME = "push_life_time";
		public static final String LIFE_DEFAULT_TIME = "10:10";
	}

	//签到
	public static class QiandaoPreferences {
		/**
		 * Only the file name is fixed here; setQiandaoValue takes each key from its caller.
		 */
		public static final String SHARED_NAME = "guide_qiandao";
	}

	//是否已显示领取礼物成功的对话框
	public static class GiftDialogPreferences {
		/**
		 * The file name itself carries the meaning; the keys inside it come from the callers of
		 * setGiftDialogShown and isGiftDialogShown.
		 */
		public static final String SHARED_NAME = "hasShowGiftReceiveSuccessDialog";
	}

	/**
	 * Returns the stored text, or "9:00" before any time is set, whether or not lifo push is
	 * enabled.
	 */
	public static String getPushLifoTime(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getString(HolidayPreferences.PUSH_LIFO_TIME, HolidayPreferences.LIFO_DEFAULT_TIME);
	}

	/**
	 * Stores the text exactly as given, with no check of its format.
	 */
	public static void setPushLifoTime(Context context, String time) {
		context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putString(HolidayPreferences.PUSH_LIFO_TIME, time).apply();

	}

	/**
	 * Enable flags default to false, so every push kind is off until its setter stores true.
	 */
	public static boolean isPushLifoEnabled(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(HolidayPreferences.PUSH_LIFO, false);
	}

	public static void setPushLifoEnabled(Context context, boolean enable) {
		context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(HolidayPreferences.PUSH_LIFO, enable).apply();
	}

	/**
	 * Reads the life_setting file, not the holiday file, so each enable key lives in a different
	 * file.
	 */
	public static boolean isPushLifeEnabled(Context context) {
		return context.getSharedPreferences(LifePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(LifePreferences.PUSH_LIFE, false);
	}

	public static void setPushLifeEnabled(Context context, boolean enable) {
		context.getSharedPreferences(LifePreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(LifePreferences.PUSH_LIFE, enable).apply();
	}

	/**
	 * Returns the stored text, or "8:00" when unset.
	 */
	public static String getPushZaokeTime(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getString(HolidayPreferences.PUSH_ZAOKE_TIME, HolidayPreferences.ZAOKE_DEFAULT_TIME);
	}

	public static void setPushZaokeTime(Context context, String time) {
		context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putString(HolidayPreferences.PUSH_ZAOKE_TIME, time).apply();

	}

	public static boolean isPushZaokeEnabled(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(HolidayPreferences.PUSH_ZAOKE, false);
	}

	public static void setPushZaokeEnabled(Context context, boolean enable) {
		context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(HolidayPreferences.PUSH_ZAOKE, enable).apply();
	}

	/**
	 * Returns "10:10" until a time has been stored under PUSH_LIFE_TIME.
	 */
	public static String getPushLifeTime(Context context) {
		return context.getSharedPreferences(LifePreferences.SHARED_NAME, Activity.MODE_PRIVATE).getString(LifePreferences.PUSH_LIFE_TIME, LifePreferences.LIFE_DEFAULT_TIME);
	}

	/**
	 * Returns "10:00" when unset.
	 */
	public static String getPushChanzuoTime(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getString(HolidayPreferences.PUSH_CHANZUO_TIME, HolidayPreferences.CHANZUO_DEFAULT_TIME);
	}

	public static void setPushChanzuoTime(Context context, String time) {
		context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putString(HolidayPreferences.PUSH_CHANZUO_TIME, time).apply();

	}

	public static boolean isPushChanzuoEnabled(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(HolidayPreferences.PUSH_CHANZUO, false);
	}

	public static void setPushChanzuoEnabled(Context context, boolean enable) {
		context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(HolidayPreferences.PUSH_CHANZUO, enable).apply();
	}

	/**
	 * Returns "16:00" when unset.
	 */
	public static String getPushWankeTime(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getString(HolidayPreferences.PUSH_WANKE_TIME, HolidayPreferences.WANKE_DEFAULT_TIME);
	}

	public static void setPushWankeTime(Context context, String time) {
		context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putString(HolidayPreferences.PUSH_WANKE_TIME, time).apply();

	}

	public static boolean isPushWankeEnabled(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(HolidayPreferences.PUSH_WANKE, false);
	}

	public static void setPushWankeEnabled(Context context, boolean enable) {
		context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(HolidayPreferences.PUSH_WANKE, enable).apply();
	}

	/**
	 * Returns "10:30" when unset.
	 */
	public static String getPushFodanTime(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getString(HolidayPreferences.PUSH_FODAN_TIME, HolidayPreferences.FODAN_DEFAULT_TIME);
	}

	public static void setPushFodanTime(Context context, String time) {
		context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putString(HolidayPreferences.PUSH_FODAN_TIME, time).apply();

	}

	public static boolean isPushFodanEnabled(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(HolidayPreferences.PUSH_FODAN, false);
	}

	public static void setPushFodanEnabled(Context context, boolean enable) {
		context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(HolidayPreferences.PUSH_FODAN, enable).apply();
	}

	/**
	 * Returns "8:00" when unset, the same default as zaoke.
	 */
	public static String getPushLiuzairiTime(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getString(HolidayPreferences.PUSH_LIUZAIRI_TIME, HolidayPreferences.LIUZAIRI_DEFAULT_TIME);
	}

	public static void setPushLiuzairiTime(Context context, String time) {
		context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putString(HolidayPreferences.PUSH_LIUZAIRI_TIME, time).apply();

	}

	public static boolean isPushLiuzairiEnabled(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(HolidayPreferences.PUSH_LIUZAIRI, false);
	}

	public static void setPushLiuzairiEnabled(Context context, boolean enable) {
		context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(HolidayPreferences.PUSH_LIUZAIRI, enable).apply();
	}

	/**
	 * Last-notify reads default to -1 rather than 0, which keeps "never notified" apart from any
	 * stored non-negative time. This class only reads these keys.
	 */
	public static long getLifoLastNotifyTime(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getLong(HolidayPreferences.LIFO_LAST_NOTIFY_TIME, -1);
	}

	/**
	 * Uses the same -1 default as the other last-notify reads.
	 */
	public static long getChanzuoLastNotifyTime(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getLong(HolidayPreferences.CHANZUO_LAST_NOTIFY_TIME, -1);
	}

	public static long getZaokeLastNotifyTime(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getLong(HolidayPreferences.ZAOKE_LAST_NOTIFY_TIME, -1);
	}

	public static long getWankeLastNotifyTime(Context context) {
		return context.getSharedPreferences(HolidayPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getLong(HolidayPreferences.WANKE_LAST_NOTIFY_TIME, -1);
	}

	/**
	 * Stores a long under any key the caller chooses in guide_qiandao; writing the same key again
	 * replaces the old value.
	 */
	public static void setQiandaoValue(Context context, String key, long value) {
		context.getSharedPreferences(QiandaoPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putLong(key, value).apply();

	}

	/**
	 * The caller chooses the key, so one file can track several dialogs, and each flag stays until
	 * it is overwritten.
	 */
	public static void setGiftDialogShown(Context context, String key, boolean shown) {
		context.getSharedPreferences(GiftDialogPreferences.SHARED_NAME, Activity.MODE_PRIVATE).edit().putBoolean(key,
																												 shown).apply();
	}

	/**
	 * Returns false for any key that was never set.
	 */
	public static boolean isGiftDialogShown(Context context, String key) {
		return context.getSharedPreferences(GiftDialogPreferences.SHARED_NAME, Activity.MODE_PRIVATE).getBoolean(key, false);
	}
}
