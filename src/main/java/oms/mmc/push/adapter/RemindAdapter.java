/*
 * Runs one push-reminder cycle inside SystemUpdateService: after a random delay it loads the
 * PushAdapter subclass named in the start intent, runs remindPush, then finishes the service. The
 * cycle locks and loads the per-plugin PushData store and registers the device on first use.
 * Between 10:00 and 22:00, when the stored fetch mark is far enough from now, it fetches a notice,
 * and it posts that notice once its send time has passed on the same day. The notice's action code
 * picks which PushAdapter hook builds the PendingIntent.
 */
package oms.mmc.push.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.SystemClock;
import android.text.format.Time;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Iterator;

import oms.mmc.R;
import oms.mmc.util.DeviceIdUtil;
import oms.mmc.util.Logger;
import oms.mmc.util.RandomUtil;
import oms.mmc.push.SystemUpdateService;
import oms.mmc.push.TrendsAdapter;
import oms.mmc.push.data.HttpPostData;
import oms.mmc.push.data.PushData;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * pushAdapter is assigned on the worker thread in onStart before remindPush runs. startIntent is
 * kept so remindPush can read the "push_icon_res" extra.
 */
public class RemindAdapter extends TrendsAdapter<SystemUpdateService> {
	public static final String TAG = "[push] RemindAdapter";
	private PushAdapter pushAdapter;
	private Intent startIntent;

	/**
	 * Posts the notification with a custom two-line layout. id[0] is the app-name string used as
	 * ticker, id[1] the icon shown in both the status bar and the layout, id[2] the notify id, and
	 * id[3] the defaults bits. Because the notify id comes from id[2], a later call with the same
	 * id replaces the shown notification.
	 */
	private static void getNotification(Context context, int[] id, PendingIntent contentIntent, String[] title) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		StringBuffer appName = new StringBuffer(context.getResources().getString(id[0]));
		long currMillis = System.currentTimeMillis();
		Notification dropNotification = new Notification(id[1], appName.toString(), currMillis);
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		dropNotification.flags = Notification.FLAG_AUTO_CANCEL;
		dropNotification.defaults = id[3];

		dropNotification.contentIntent = contentIntent;

		// 自定义一个通知布局
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.oms_mmc_push_remind_info);
		remoteView.setTextViewText(R.id.push_remindText1, title[0]);
		remoteView.setTextViewText(R.id.push_remindText2, title[1]);
		remoteView.setImageViewResource(R.id.push_remindImage, id[1]);

		dropNotification.contentView = remoteView;
		notificationManager.notify(id[2], dropNotification);
	}

	/**
	 * @param id
	 *            R.string.app_name, 图标, 通知id, 通知的defaults
	 * @param title
	 *            title有2条，表明有两行，第一条为通知标题，第二条为通知内容
	 * */

	private static void getNotification(Context context, int[] id, Intent intent, String[] title) {

		// The target intent is not launched directly; it travels as the "enter_intent" extra of a
		// service intent prepared by PushRedirectAdapter, so a tap goes through that service
		// first.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only intents without data get one built from the notify id, e.g. "181", so
		// caller-supplied data is kept.
		if (intent.getData() == null)
			intent.setData(Uri.parse("" + id[2]));

		Intent postIntent = new Intent();
		PushRedirectAdapter.setPostIntent(context, postIntent);

		postIntent.putExtra("enter_intent", intent);

		// Request code 0 with FLAG_UPDATE_CURRENT means each call reuses the same PendingIntent
		// and overwrites its extras.
		getNotification(context, id, PendingIntent.getService(context, 0, postIntent, PendingIntent.FLAG_UPDATE_CURRENT), title);

	}

	private static void getNotification(Context context, int[] id, Class classClass, String[] title) {

		// Builds a launcher-style intent for the given activity class before handing it to the
		// Intent overload.
		Intent intent = new Intent(context, classClass);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		getNotification(context, id, intent, title);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getNotification(context, id, contentIntent, title);

	}

	/**
	 * 方法：处理各种类型的提醒，并拼接相应的intent与用户交互
	 * */
	private void remindPush(Context context) {
		// Both clocks are read once, so the hour-window check and every millisecond offset below
		// use the same instant.
		final Time nowTime = new Time();
		long nowTimeMillis = System.currentTimeMillis();
		nowTime.setToNow();

		PushData pushData = new PushData(pushAdapter.getPluginId(context));
		// PushData is closed and unlocked either here on init failure or in the finally block; the
		// lock is released on the failure branch as well.
		if (pushData.lock()) {
			try {
				pushData.init();
			} catch (Exception e) {
				e.printStackTrace();
				pushData.close();
				pushData.unlock();
				return;
			}
			try {

			// 如果是第一次使用,则初始化本地数据
			if (pushData.isFirstUse()) {
				// On first use the last-notification time is back-dated by 24 hours and any cached
				// title and content are cleared.
				long lastGetDataMinute = nowTimeMillis - 24 * 60 * 60 * 1000;
				pushData.setLastNotificationTime(lastGetDataMinute);
				pushData.setTitle(null);
				pushData.setNotificationContent(null);
			}

			pushData.setLanguage(context.getResources().getInteger(R.integer.oms_mmc_push_language));

			if (pushData != null) {
				HttpPostData postData = new HttpPostData();
				String mobileid = DeviceIdUtil.getImei(getTrendsComponent(), true);

				// 如果是第一次使用
				if (pushData.isFirstUse()) {
					// setFirstUse(false) only runs when the server answers status 1, so a failed
					// or unparsable registration is retried on the next cycle.
					try {
						// 上传设备id
						JSONObject uploadData = new JSONObject();
						uploadData.put("pluginId", pushAdapter.getPluginId(context));
						uploadData.put("mobileid", mobileid);
						String result = postData.getData(new BasicNameValuePair("secretKey", "AndroidNotice_addPush"), new BasicNameValuePair("data", uploadData.toString()),
								new BasicNameValuePair("action", "AndroidNotice_addPush"));

						JSONObject jo = new JSONObject(result);

						Logger.info((Object) TAG, "[AndroidNotice_addPush]uploaddata:" + uploadData.toString() + "  result=" + result);

						if (jo.getInt("status") == 1) {
							Logger.info((Object) TAG, "[AndroidNotice_addPush] status= sucess");
							pushData.setFirstUse(false);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 从服务器获取提醒信息
				int getDataHour = nowTime.hour;

				String pluginId = pushAdapter.getPluginId(context);

				if (Logger.enabled)
					Logger.info((Object) TAG, "pluginId=" + pluginId);

				// Positive offset means the stored fetch mark lies in the past. Example: mark
				// 15:00 yesterday, now 16:00 today gives 25 h, so isOverDay is true; a mark more
				// than 12 h ahead of now sets isHalfDay.
				long getDataOffetTime = nowTimeMillis - pushData.getLastGetDataTime();
				boolean isOverDay = getDataOffetTime > 24 * 60 * 60 * 1000;
				boolean isHalfDay = getDataOffetTime < -12 * 60 * 60 * 1000;

				Logger.info((Object) TAG, " isOverDay:" + isOverDay + " isHalfDay:" + isHalfDay + "  getDataOffetTime:" + getDataOffetTime);
				// 如果10~22点之间并且距上次获取超过24小时或者早于12小时以上。
				if ((getDataHour >= 10 && getDataHour < 22) && (isOverDay || isHalfDay)) {
					try {
						JSONObject uploadData = new JSONObject();
						uploadData.put("pluginId", pluginId);
						uploadData.put("mobileid", mobileid);

						String result = postData.getData(new BasicNameValuePair("secretKey", "AndroidNotice_getNotice"), new BasicNameValuePair("data", uploadData.toString()),
								new BasicNameValuePair("action", "AndroidNotice_getNotice"));
						JSONObject jo = new JSONObject(result);
						Logger.info((Object) TAG, "[AndroidNotice_getNotice] upload data" + uploadData.toString() + " result=" + result);

						// The title is cleared before parsing, so a non-1 status or a skipped
						// package leaves nothing to notify.
						pushData.setTitle(null);

						if (jo.getInt("status") == 1) {

							String content = jo.getString("content");

							JSONObject contentJsonObj = new JSONObject(content);
							String packageName = contentJsonObj.optString("packageName");
							int versionCode = contentJsonObj.optInt("versionCode");

							PackageInfo packageInfo = null;
							try {
								packageInfo = context.getPackageManager().getPackageInfo(packageName, 16384);
							} catch (PackageManager.NameNotFoundException e) {
								Logger.debug(TAG, "找不到push相关应用");
							}

							// The notice is stored only when the named package is missing or
							// older. Example: versionCode 20 with installed 18 is stored,
							// installed 20 is skipped.
							if (packageInfo == null || packageInfo.versionCode < versionCode) {
								String title = contentJsonObj.optString("title", null);
								String action = contentJsonObj.optString("action", null);
								String actioncontent = contentJsonObj.optString("actioncontent", null);

								String alert = contentJsonObj.optString("alert", null);
								String sound = contentJsonObj.optString("sound", null);
								int id = contentJsonObj.optInt("id", -1);
								// sendtime arrives in seconds; a missing value becomes 0, which
								// later selects the default hour.
								long sendTime = contentJsonObj.optLong("sendtime") * 1000;

								pushData.getSendTime();

								pushData.setTitle(title);
								pushData.setNotificationContent(alert);
								pushData.setAction(action);
								pushData.setActionContent(actioncontent);

								pushData.setSendTime(sendTime);
								// Any sound value except "0" becomes 1, which is passed as the
								// notification defaults and equals Notification.DEFAULT_SOUND.
								pushData.setSoundSort(!"0".equals(sound) ? 1 : 0);
								pushData.setPushId(id);

							}
						}

						// Only the hour is set, so minutes come from now. Example: at 14:37 the
						// mark becomes today 10:37 plus 0–12 h. It is set whatever the status, but
						// not when an exception occurs earlier, so a failed fetch is retried next
						// run.
						Calendar today = Calendar.getInstance();
						// 把从服务器获取数据的标识往后推迟--date：时
						today.set(Calendar.HOUR_OF_DAY, 10);

						// 设定下次数据的获取时间：当天10点后再随机推迟 0 - 12小时
						long nextTime = today.getTimeInMillis() + RandomUtil.random(0L, 12 * 60 * 60 * 1000L);
						// Setting this mark is what keeps the fetch from repeating on every cycle
						// of the same day.
						pushData.setLastGetDataTime(nextTime);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// With no send time the notice is due today at 18:00 (minutes from now); otherwise
				// it is due at the stored send time.
				Calendar time = Calendar.getInstance();

				if (pushData.getSendTime() == 0) {
					// 把通知提醒延迟--date：时
					time.set(Calendar.HOUR_OF_DAY, 18);
				} else {
					// 把通知提醒延时
					time.setTimeInMillis(pushData.getSendTime());
				}

				// 删除过期的「已推送的提醒」信息
				pushData.deletePushedTitle(nowTimeMillis - 24 * 60 * 60 * 1000, nowTimeMillis + 12 * 60 * 60 * 1000);

				String notificationTitle = pushData.getTitle();
				Logger.debug(TAG, "before push,notifyTime=" + time.getTime());

				// A notice goes out only after its due time and before 23:59 of the due day.
				// Example: due yesterday 20:00 and now 09:00 today gives a limit of yesterday
				// 23:59, so nothing is shown.
				if (nowTimeMillis > time.getTimeInMillis() && (notificationTitle != null)) {
					time.set(Calendar.HOUR_OF_DAY, 23);
					time.set(Calendar.MINUTE, 59);
					if (nowTimeMillis < time.getTimeInMillis()) {
						Logger.debug(TAG, "push time coincides with now time");
						// The literal "null" title and titles already recorded as pushed are
						// skipped, but the title is still cleared at the end of this block.
						if (!notificationTitle.equals("null") && !pushData.isPushedTitle()) {
							Logger.debug(TAG, "prepare to push");
							pushData.setLastNotificationTime(nowTimeMillis);

							String[] push_title = { notificationTitle, pushData.getNotificationContent() };

							// A drawable array id passed as "push_icon_res" yields a random icon
							// from it; a 0 extra, an empty array or a missing resource keeps the
							// default icon.
							int pushIconRes = R.drawable.oms_mmc_push_icon;
							try {
								int drawablesId = startIntent.getIntExtra("push_icon_res", 0);
								if (drawablesId != 0) {
									TypedArray icons = context.getResources().obtainTypedArray(drawablesId);
									if (icons != null && icons.length() > 0) {
										int len = RandomUtil.random(icons.length());
										pushIconRes = icons.getResourceId(len, pushIconRes);
									}
									if (icons != null)
										icons.recycle();
								}
							} catch (Resources.NotFoundException e) {
								Logger.debug(TAG, "push使用默认图标");
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The fixed notify id 181 makes each new notice replace the previous
							// one.
							int[] remind_id = new int[] {//
							R.string.oms_mmc_push_app_name, pushIconRes,//
									181, // 唯一的通知id
									pushData.getSoundSort() };

							// These extras are carried into the intent of every action branch.
							Intent intent = new Intent();
							intent.putExtra("push_title", pushData.getTitle());
							intent.putExtra("action_content", pushData.getActionContent());

							intent.putExtra("push_id", pushData.getPushId());

							intent.putExtra("pluginId", pushData.getPluginId());

							PendingIntent pendingIntent = null;
							// 动作一：开启APP
							if ("1".equals(pushData.getAction())) {
								// Action 1 reuses this package's launch intent with the extras
								// copied onto it, then lets pushAdapter.action1 wrap it.
								Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
								i.putExtras(intent);
								i.setAction(Intent.ACTION_MAIN);
								i.addCategory(Intent.CATEGORY_LAUNCHER);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

								pendingIntent = pushAdapter.action1(i, context);
								getNotification(context, remind_id, pendingIntent, push_title);
							}
							// 动作二：打开网页
							else if ("2".equals(pushData.getAction())) {

								// Action 2 opens actioncontent as a URI and pins the first
								// activity that matches it, so no chooser is shown.
								Uri uri = Uri.parse(pushData.getActionContent());
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(uri);
								Iterator<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).iterator();
								if (apps.hasNext()) {
									intent.setPackage(apps.next().activityInfo.packageName);
								}
								pendingIntent = pushAdapter.action2(intent, context);
								getNotification(context, remind_id, pendingIntent, push_title);

							}
							// 动作三：交给pushAdapter处理
							else if ("3".equals(pushData.getAction())) {

								// Actions 3 to 5 give the intent the notify id as data before the
								// matching PushAdapter hook builds the PendingIntent.
								intent.setData(Uri.parse("" + remind_id[2]));
								pendingIntent = pushAdapter.action3(intent, context);
								getNotification(context, remind_id, pendingIntent, push_title);

							}
							// 动作四：交给pushAdapter处理
							else if ("4".equals(pushData.getAction())) {
								intent.setData(Uri.parse("" + remind_id[2]));
								pendingIntent = pushAdapter.action4(intent, context);
								getNotification(context, remind_id, pendingIntent, push_title);

							}
							// 动作五：交给pushAdapter处理
							else if ("5".equals(pushData.getAction())) {
								intent.setData(Uri.parse("" + remind_id[2]));
								pendingIntent = pushAdapter.action5(intent, context);
								getNotification(context, remind_id, pendingIntent, push_title);

							}
							// Recording the title makes isPushedTitle true on later cycles, so the
							// same notice is not shown again.
							pushData.addOrUpdatePushTitle();
						}
						pushData.setTitle(null);
					}
				}

			}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after init succeeded, whether or not the cycle threw, so state is saved and
				// the lock released.
				pushData.savePushData();
				pushData.close();
				pushData.unlock();
			}

		} else {
			Logger.debug(TAG, "获取文件锁失败！");
			pushData.unlock();
		}
	}

	public static void setPostIntent(Context context, Intent intent) {
		// The "class_name" extra names this adapter before the shared TrendsAdapter setup fills in
		// the rest.
		intent.putExtra("class_name", RemindAdapter.class.getName());
		TrendsAdapter.setPostIntent(context, intent);
	}

	@Override
	public void onStart() {
		startIntent = (Intent) getData("intent");
		// superOnStart runs on the calling thread; the network and notification work is moved to a
		// separate thread.
		getTrendsComponent().superOnStart(startIntent, (Integer) getData("startId"));
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Waits 100 ms plus RandomUtil.random(10000) ms before doing any work.
				SystemClock.sleep(100 + RandomUtil.random(10 * 1000));

				// Locking on the service component makes cycles started in this process run one
				// after another, not overlap.
				synchronized (getTrendsComponent()) {
					try {
						// A missing or unloadable class name, or a failed instantiation or cast,
						// falls back to the base PushAdapter.
						String className = startIntent.getStringExtra("pushAdapter");
						Logger.info((Object) TAG, "[push] pushAdapter为" + className);
						Class<?> pushClass = getTrendsComponent().getClassLoader().loadClass(className);
						pushAdapter = (PushAdapter) pushClass.newInstance();

					} catch (Exception e) {
						pushAdapter = new PushAdapter();
						e.printStackTrace();

					}
					remindPush(getTrendsComponent());
					// The service is finished after every cycle, including one where the lock
					// could not be taken.
					getTrendsComponent().finish();
				}
			}
		}).start();

	}

}
