/*
 * Shows a cover-flow strip of calendar days, starting with the current month, and for the chosen
 * day shows how many sessions and how much total time RecordDao holds, plus a tip line. When the
 * strip reaches either end, it adds a whole month of days on that side. Each MyDate's
 * isHaveZuochan flag is filled in by runnables posted to the handler, and those runnables then
 * send message 74 so the adapter redraws. onCreate must run initViews before initData, because
 * initData uses the adapter, the buttons and topRightText that initViews creates. The start date
 * of practice is kept in prefs and limits how far back the count of missed days goes.
 */
package oms.mmc.xiuxingzhe.zuochan;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oms.mmc.util.Logger;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.media.PlayerUtils;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.media.MusicPlayer;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.bean.MyDate;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.app.AppState;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.ui.adapter.DateGalleryAdapter;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.CommonUtils;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.DebugLog;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.dao.RecordDao;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.widget.coverflow.FancyCoverFlowBackup;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.remind.RemindSettingActivity;
import oms.mmc.xiuxingzhe.util.ShareUtil;

/**
 * 坐禅首页
 */
public class ZuoChanMainActivity extends BaseZuoChanActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * View references are bound in initViews; none of them is valid until that runs.
	 */
	TextView dateText, timesText, totalTimeText, tipsText, recordText, topRightText;
	Button startButton;
	FancyCoverFlowBackup coverFlow;
	DateGalleryAdapter adapter;
	MusicPlayer sessionManager;
	RecordDao recordDao;
	/**
	 * Index of today in dayList, not the day of the month; loadPreviousMonth shifts it each time
	 * days are added in front.
	 */
	int todayIndex;
	Button baseButton, shareButton;
	String todayDate, startDate;
	List<MyDate> dayList = new ArrayList<MyDate>(), extraDayList = new ArrayList<MyDate>();
	/**
	 * Message 74 redraws the strip and 99 closes the screen; this handler is also passed to the
	 * adapter and to PlayerUtils in initViews.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 74:
				adapter.notifyDataSetChanged();
				break;
			case 99:
				finish();
				break;
			default:
				break;
			}
		}
	};
	List<View> views = new ArrayList<View>();
	/**
	 * selectedIndex is -1 until a day is picked, and onResume replays it. The month counters give
	 * how many months away the next loaded month lies, so each load reaches one month further out.
	 */
	int selectedIndex = -1, previousMonthCount = 1, nextMonthCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuochan_main);
		initViews();
		initData();
	}

	/**
	 * Requires position to be a valid dayList index; clears every other selection so exactly one
	 * day is marked, then refreshes the texts for it.
	 */
	private void selectItem(int position) {
		selectedIndex = position;
		for (int i = 0; i < dayList.size(); i++) {
			dayList.get(i).isSelect = false;
		}
		MyDate date = dayList.get(position);
		date.isSelect = true;
		adapter.notifyDataSetChanged();
		showDate(date.date, position);
	}

	/**
	 * 显示数据
	 * 
	 * @param dateStr
	 * @param index
	 *            选中的index，从0开始
	 */
	private void showDate(String dateStr, int index) {
		dateText.setText(dateStr);
		int times = recordDao.getTimesByDate(dateStr);
		int timeTotal = recordDao.getTotalByDate(dateStr);
		if (times > 0) {
			timesText.setText(getString(R.string.zuochan_times) + times);
		} else {
			if (index <= todayIndex) {
				timesText.setText(R.string.zuochan_times_no);
			} else {
				timesText.setText(getString(R.string.zuochan_times_no));
			}
		}
		if (timeTotal > 0) {
			totalTimeText.setText(getString(R.string.totaltime) + CommonUtils.formatSecondsInterval(timeTotal, this));
		} else {
			if (index > todayIndex) {
				totalTimeText.setText(getString(R.string.totaltime_no_furture));
			} else {
				totalTimeText.setText(getString(R.string.totaltime_no));
			}
		}
		// The tip that counts missed days is computed only for today with no sessions; any other
		// day gets the generic encouragement text.
		if (index == todayIndex) {
			if (times <= 0) {
				int noZuochanCnt = 0;
				// Walks back from today and stops at the start date or at the first day with a
				// session. It never looks at index 0. Example: start date two days ago and no
				// sessions since gives 1, 2, then a break at the start date, so count 2. If
				// yesterday had a session, the count goes 1 then 0, which shows the plain
				// no-session-today text.
				for (int i = index; i > 0; i--) {
					MyDate date = dayList.get(i);
					DebugLog.log("BaseActivity", "date0.date=" + date.date + " startDate=" + startDate);
					if (date.date.equals(startDate)) {
						if (date.isHaveZuochan) {
							noZuochanCnt--;
						}
						break;
					} else {
						if (!date.isHaveZuochan) {
							noZuochanCnt++;
						} else {
							noZuochanCnt--;
							break;
						}
					}
				}
				DebugLog.log("BaseActivity", "noZuochanCnt=" + noZuochanCnt);
				if (noZuochanCnt == 0) {
					tipsText.setText(R.string.today_no_zuochan);
				} else {
					String tips = String.format(getString(R.string.no_zuochan_day), noZuochanCnt);
					tipsText.setText(tips);
				}
			} else {
				tipsText.setText(getString(R.string.today_have_zuochan));
			}
		} else {
			tipsText.setText(getString(R.string.insist_zuochan));
		}
	}

	private void initData() {
		// The first launch stores today as the start date, so later missed-day counts never reach
		// back before first use.
		startDate = prefs.getString("zuochan_start_date");
		if (CommonUtils.isNullOrEmpty(startDate)) {
			startDate = CommonUtils.dayFormat.format(new Date());
			prefs.putString("zuochan_start_date", startDate);
		}
		DebugLog.log("BaseActivity", "ZUOCHAN_START_DATE=" + startDate);
		Date nowDate = new Date();
		int daysInMonth = CommonUtils.getDaysInCurrentMonth();
		List<Date> dateList = CommonUtils.getDatesOfMonth(nowDate);
		// Holds the day of the month only briefly; the loop further down replaces it with today's
		// list index.
		todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		todayDate = CommonUtils.dayFormat.format(new Date());
		System.out.println("今天的日期: " + CommonUtils.dayFormat.format(nowDate) + "今天号数是＝" + todayIndex + " curDate=" + todayDate + " 总天数=" + daysInMonth
				+ " startDate=" + startDate);

		// Walks the month from its last day to its first, inserting each at the front, so dayList
		// ends in ascending order with day 1 at index 0.
		for (int i = daysInMonth; i > 0; i--) {
			String dateStr = CommonUtils.dayFormat.format(dateList.get(i - 1));
			MyDate myDate = new MyDate();
			myDate.day = i;
			if (todayDate.equals(dateStr)) {
				myDate.isToday = true;
			}
			myDate.date = dateStr;
			dayList.add(0, myDate);
		}

		// For a 30-day month with today on the 12th, this finds index 11.
		for (int i = 0; i < dayList.size(); i++) {
			if (dayList.get(i).isToday) {
				todayIndex = i;
				break;
			}
		}
		adapter.setDates(dayList);
		adapter.notifyDataSetChanged();
		// Must exist before the onClick call below, which reaches showDate and queries the DAO.
		recordDao = new RecordDao(this);
		initDisplay();
		// Selects and shows today on startup, the same as tapping the top-right label.
		onClick(topRightText);
		RefreshRecordsTask task = new RefreshRecordsTask();
		// Posted rather than run inline, so the session flags are filled in on a later pass of the
		// main thread's queue, which then sends message 74.
		handler.post(task);
		// Sharing is offered only after records exist for more than six days.
		if (recordDao.getTotalDay() > 6) {
			shareButton.setVisibility(View.VISIBLE);
			DebugLog.log("BaseActivity", "总天数=" + daysInMonth);
		} else {
			shareButton.setVisibility(View.GONE);
		}
	}

	private void initDisplay() {
		int count = dayList.size();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
	}

	private void initViews() {
		titleView.setText(getString(R.string.zuochan));
		topRightText = (TextView) findViewById(R.id.tv_top_right);
		topRightText.setVisibility(View.VISIBLE);
		topRightText.setOnClickListener(this);
		rightText.setVisibility(View.GONE);

		findViewById(R.id.back).setOnClickListener(this);
		notifyIcon.setImageResource(R.drawable.notification_nor);
		notifyIcon.setOnClickListener(this);

		adapter = new DateGalleryAdapter(this, handler);
		coverFlow = (FancyCoverFlowBackup) findViewById(R.id.Gallery01);
		// Selection callbacks wait until a fling settles, so month loading is not triggered by
		// every item the strip passes.
		coverFlow.setCallbackDuringFling(false);
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// At the first item, a previous month is put in front, and pos moves to where the
				// old first item now sits. Example: 31 items, a 30-day month added, pos becomes
				// 30. At the last item, the next month is appended and indexes stay the same.
				if (pos == 0) {
					int oldSize = dayList.size();
					loadPreviousMonth();
					pos = dayList.size() - oldSize;
				} else if (pos == dayList.size() - 1) {
					loadNextMonth();
				}
				selectItem(pos);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		coverFlow.setUnselectedAlpha(1.0f);
		coverFlow.setUnselectedSaturation(1.0f);
		coverFlow.setUnselectedScale(0.4f);
		coverFlow.setActionDistance(Integer.MAX_VALUE);
		coverFlow.setAdapter(adapter);

		// Runs before the peekInstance call below.
		AppState.getInstance(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float density = dm.density;
		int densityDpi = dm.densityDpi;
		// Screen width and height are stored in AppState.userIndex and dayIndex.
		AppState.userIndex = width;
		AppState.dayIndex = height;
		AppState.peekInstance().vibrationEnabled = true;
		// Wires the media helper to this screen's handler.
		PlayerUtils.initialize(this, handler);

		dateText = (TextView) findViewById(R.id.tv_date);
		timesText = (TextView) findViewById(R.id.tv_times);
		totalTimeText = (TextView) findViewById(R.id.tv_total_time);
		tipsText = (TextView) findViewById(R.id.tv_tips);
		startButton = (Button) findViewById(R.id.rl_start);
		startButton.setOnClickListener(this);
		recordText = (TextView) findViewById(R.id.tv_record);
		recordText.setOnClickListener(this);
		baseButton = (Button) findViewById(R.id.base_btn);
		baseButton.setVisibility(View.VISIBLE);
		baseButton.setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);
	}

	/**
	 * Recomputes the flag for every day in dayList from the DAO, then asks the handler to redraw
	 * the strip.
	 */
	class RefreshRecordsTask implements Runnable {

		@Override
		public void run() {
			for (int i = 0; i < dayList.size(); i++) {
				MyDate myDate = dayList.get(i);
				int times = recordDao.getTimesByDate(myDate.date);
				if (times > 0) {
					myDate.isHaveZuochan = true;
				} else {
					myDate.isHaveZuochan = false;
				}
			}
			handler.sendEmptyMessage(74);
		}

	}

	/**
	 * Builds the earlier month in ascending order and prepends it. It shifts todayIndex by the
	 * number of added days and moves the strip's selection so the same day stays in view. Flags
	 * for the new days are filled in by a posted runnable.
	 */
	private void loadPreviousMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -previousMonthCount);
		previousMonthCount++;
		int daysInMonth = CommonUtils.getDaysInMonth(calendar.getTime());
		List<Date> dateList = CommonUtils.getDatesOfMonth(calendar.getTime());
		DebugLog.log("BaseActivity",
				"上月日期＝" + CommonUtils.dayFormat.format(calendar.getTime()) + "上月天数=" + CommonUtils.getDaysInMonth(calendar.getTime()));
		final List<MyDate> beforeDayList = new ArrayList<MyDate>();
		for (int i = daysInMonth; i > 0; i--) {
			String dateStr = CommonUtils.dayFormat.format(dateList.get(i - 1));
			MyDate myDate = new MyDate();
			myDate.day = i;
			myDate.date = dateStr;
			beforeDayList.add(0, myDate);
		}
		dayList.addAll(0, beforeDayList);
		// Without this shift, todayIndex would point at a day in the prepended month.
		todayIndex = beforeDayList.size() + todayIndex;
		adapter.setDates(dayList);
		Runnable run = new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < beforeDayList.size(); i++) {
					MyDate myDate = beforeDayList.get(i);
					int times = recordDao.getTimesByDate(myDate.date);
					if (times > 0) {
						myDate.isHaveZuochan = true;
					} else {
						myDate.isHaveZuochan = false;
					}
				}
				handler.sendEmptyMessage(74);
			}
		};
		handler.post(run);
		coverFlow.setSelection(beforeDayList.size(), true);
	}

	/**
	 * Appends the following month; existing indexes, including todayIndex, stay valid, so only
	 * flags for the new days are loaded.
	 */
	private void loadNextMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, nextMonthCount);
		nextMonthCount++;
		int daysInMonth = CommonUtils.getDaysInMonth(calendar.getTime());
		List<Date> dateList = CommonUtils.getDatesOfMonth(calendar.getTime());
		DebugLog.log("BaseActivity",
				"下月日期＝" + CommonUtils.dayFormat.format(calendar.getTime()) + "下月天数=" + CommonUtils.getDaysInMonth(calendar.getTime()));
		final List<MyDate> nextDayList = new ArrayList<MyDate>();
		for (int i = 1; i <= daysInMonth; i++) {
			MyDate myDate = new MyDate();
			myDate.day = i;
			myDate.date = CommonUtils.dayFormat.format(dateList.get(i - 1));
			nextDayList.add(myDate);
		}
		dayList.addAll(nextDayList);
		adapter.setDates(dayList);

		Runnable run = new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < nextDayList.size(); i++) {
					MyDate myDate = nextDayList.get(i);
					int times = recordDao.getTimesByDate(myDate.date);
					if (times > 0) {
						myDate.isHaveZuochan = true;
					} else {
						myDate.isHaveZuochan = false;
					}
				}
				handler.sendEmptyMessage(74);
			}
		};
		handler.post(run);
	}

	/**
	 * Looks at the base activity of the top running task. If that is the app's main activity, it
	 * sets result code 200 with an extra instead of opening main again; otherwise it opens main
	 * through Navigator. Every caller finishes this activity right after.
	 */
	public void returnToMain() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// 获取当前运行的activities
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null) {
			String baseActivityClassName = list.get(0).baseActivity.getClassName();
			Logger.d("baseActivityClassName= " + baseActivityClassName);
			if ("oms.mmc.xiuxingzhe.MainActivity".equalsIgnoreCase(baseActivityClassName)) {
				Intent result = new Intent();
				result.putExtra("ext_flag", "param_xiuxing");
				setResult(200, result);
				return;
			}
		}
		Navigator.openMain(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_record) {
			openActivity(ZuoChanRecordActivity.class);
		} else if (id == R.id.rl_start) {
			// Disabled to stop a double tap from opening two session screens; onResume turns it
			// back on.
			startButton.setClickable(false);
			openActivity(ZuoChanProcessActivity.class);
			MobclickAgent.onEvent(this, "chanzuo", "开始坐禅");
		} else if (id == R.id.base_iv) {
			MobclickAgent.onEvent(this, "chanzuo", "提醒");
			Intent intent = new Intent(this, RemindSettingActivity.class);
			intent.putExtra("remind_flags", 1);
			startActivity(intent);
		} else if (id == R.id.tv_top_right) {
			MobclickAgent.onEvent(this, "chanzuo", "今天");
			for (int i = 0; i < dayList.size(); i++) {
				dayList.get(i).isSelect = false;
			}
			dayList.get(todayIndex).isSelect = true;
			coverFlow.setSelection(todayIndex, true);
			adapter.notifyDataSetChanged();
			showDate(todayDate, todayIndex);
		} else if (id == R.id.back) {
			returnToMain();
			finish();
		} else if (id == R.id.btn_share || id == R.id.base_btn) {
			MobclickAgent.onEvent(this, "chanzuo", "禅坐分享");
			ShareUtil.share(this, ShareUtil.getShareTitle(this), getString(R.string.xiuxing_share_chanzuo_popup_window), getString(R.string.xiuxing_share_url_2));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After returnToMain and finish, the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToMain();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startButton.setClickable(true);
		// Stops any audio from the session screen on return.
		sessionManager = MusicPlayer.getInstance(this);
		if (sessionManager != null) {
			sessionManager.stop();
		}
		// Rechecks only today's flag, since the session screen that was just closed can have added
		// a record for today.
		if (!CommonUtils.isCollectionEmpty(dayList)) {
			MyDate date = dayList.get(todayIndex);
			int times = recordDao.getTimesByDate(date.date);
			if (times > 0) {
				date.isHaveZuochan = true;
			} else {
				date.isHaveZuochan = false;
			}
			handler.sendEmptyMessage(74);
		}
		// Replays the last selection so its counts and tip reflect any new record.
		if (selectedIndex > -1) {
			selectItem(selectedIndex);
		}
	}

}
