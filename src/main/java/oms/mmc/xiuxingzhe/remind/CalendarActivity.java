/*
 * Month calendar screen: a ViewFlipper holds one seven-column GridView whose CalendarAdapter is
 * built from today's year, month and day plus a month offset. Each move between months builds a
 * fresh grid and adapter and adds it at index 1, then removes index 0 so that one grid stays. This
 * happens for the arrow buttons, a horizontal fling, the today button and a restart, and only some
 * of these animate. The title is read back from the adapter. Two check boxes turn push reminders
 * on at once, but turning one off goes through a confirmation dialog. Four reminder views are
 * shown or hidden from PreferenceStore and open RemindSettingActivity with a flag from 0 to 3.
 */
package oms.mmc.xiuxingzhe.remind;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.xiuxingzhe.database.ScheduleRepository;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.bean.ScheduleVo;

public class CalendarActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	// 日历主体
	private ViewFlipper viewFlipper = null;// 装载日历的容器
	GestureDetector gestureDetector = null;// 用户手势解析对象
	CalendarAdapter adapter = null;
	private GridView gridView = null;// 日历对象
	private TextView titleText = null;// 日历表头，显示年月
	// 日历月份，用于确定该月份的切换动画
	private static int monthOffset = 0;
	private static int dayOffset = 0;
	// 当前的日期信息
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private String todayDate = "";
	// 控制
	private Button closeButton;
	private Button addScheduleButton;
	private Button todayButton;
	LinearLayout headerLayout;
	CheckBox liuYiCheckBox;
	CheckBox foCheckBox;

	private TextView liuYiStatusText;
	private TextView foStatusText;

	private View remindFlag2View;
	private View remindFlag3View;
	private View remindFlag1View;
	private View remindFlag0View;
	private Button prevButton;
	private Button nextButton;

	private Drawable drawable = null;
	ScheduleVo scheduleVO;
	ScheduleRepository scheduleManager = null;
	String[] dateParts;

	/**
	 * todayDate and the year, month and day fields are fixed once, when the instance is built. The
	 * format writes month and day without a leading zero, and splitting on "-" gives the three
	 * parts. Later returns to today parse this same string again instead of reading the clock.
	 */
	public CalendarActivity() {
		// 得到当前的日期信息
		Date date = new Date();
		todayDate = (new SimpleDateFormat("yyyy-M-d")).format(date);
		year = Integer.parseInt(todayDate.split("-")[0]);
		month = Integer.parseInt(todayDate.split("-")[1]);
		day = Integer.parseInt(todayDate.split("-")[2]);
		scheduleManager = new ScheduleRepository(this);
	}

	// 初始化应用信息
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.af);

		// Reset because values left by an earlier instance in these static fields would otherwise
		// open the first grid on a month other than today's.
		monthOffset = 0;
		dayOffset = 0;
		Resources res = getResources();
		adapter = new CalendarAdapter(this, res, CalendarActivity.monthOffset,
				0, year, month, day);
		// setupGrid replaces gridView with a new GridView, so it must run before setAdapter.
		setupGrid();

		gridView.setAdapter(adapter);
		gestureDetector = new GestureDetector(this);
		viewFlipper = (ViewFlipper) this.findViewById(R.id.du);
		prevButton = (Button) this.findViewById(R.id.dJ);
		nextButton = (Button) this.findViewById(R.id.dK);
		closeButton = (Button) this.findViewById(R.id.dw);
		addScheduleButton = (Button) this.findViewById(R.id.dx);
		todayButton = (Button) this.findViewById(R.id.et);
		titleText = (TextView) this.findViewById(R.id.dQ);
		headerLayout = (LinearLayout) this.findViewById(R.id.dt);
		liuYiCheckBox = (CheckBox) findViewById(R.id.dI);
		foCheckBox = (CheckBox) findViewById(R.id.dv);
		liuYiStatusText = (TextView) findViewById(R.id.dU);
		foStatusText = (TextView) findViewById(R.id.dS);

		liuYiCheckBox.setOnCheckedChangeListener(this);
		foCheckBox.setOnCheckedChangeListener(this);
		remindFlag2View = findViewById(R.id.dT);
		remindFlag3View = findViewById(R.id.dR);
		remindFlag0View = findViewById(R.id.dH);
		remindFlag1View = findViewById(R.id.do_);

		// Runs after all four views are found, since it changes the visibility of each.
		updateRemindVisibility();

		remindFlag2View.setOnClickListener(this);
		remindFlag3View.setOnClickListener(this);
		todayButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		addScheduleButton.setOnClickListener(this);
		remindFlag0View.setOnClickListener(this);
		remindFlag1View.setOnClickListener(this);

		// The change listeners are already attached. So if the stored value differs from the box's
		// current state, onCheckedChanged runs: true logs an analytics event and stores true
		// again, while false opens the turn-off dialog.
		liuYiCheckBox.setChecked(PreferenceStore.isPushLiuzairiEnabled(this));
		foCheckBox.setChecked(PreferenceStore.isPushFodanEnabled(this));

		// Leaves exactly one child at index 0, which the month-switching code relies on.
		viewFlipper.removeAllViews();
		viewFlipper.addView(gridView, 0);

		updateTitle(this.titleText);
	}

	/** 上个月 */
	private void showPreviousMonth() {
		// The fresh grid is made first, so the outgoing grid still at index 0 keeps its old month
		// during the animation.
		setupGrid();
		CalendarActivity.monthOffset--;
		Resources res = getResources();
		adapter = new CalendarAdapter(this, res, CalendarActivity.monthOffset,
				0, year, month, day);
		this.gridView.setAdapter(adapter);
		updateTitle(this.titleText);
		// With two children, showPrevious from index 0 wraps around to the new grid at index 1.
		// removeViewAt(0) then drops the old grid, so the new one becomes the only child.
		viewFlipper.addView(gridView, 1);
		this.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.e));
		this.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.f));
		this.viewFlipper.showPrevious();
		this.viewFlipper.removeViewAt(0);
	}

	/** 下个月 */
	private void showNextMonth() {
		setupGrid();
		CalendarActivity.monthOffset++;
		Resources res = getResources();
		adapter = new CalendarAdapter(this, res, CalendarActivity.monthOffset,
				0, year, month, day);
		this.gridView.setAdapter(adapter);
		updateTitle(this.titleText);

		viewFlipper.addView(gridView, 1);
		this.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.c));
		this.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.d));
		// From index 0, showNext moves to the new grid at index 1 before the old one is removed.
		this.viewFlipper.showNext();
		this.viewFlipper.removeViewAt(0);
	}

	/** 更新标题 */
	private void updateTitle(TextView tv) {
		// Year and month come from the adapter, not from the fields. The fields keep today, while
		// the adapter has already applied monthOffset. The trailing tab is part of the shown text.
		StringBuffer textDate = new StringBuffer();
		textDate.append(adapter.getYear()).append("年")
				.append(adapter.getMonth()).append("月\t");
		tv.setText(textDate);
	}

	// 日历
	private void setupGrid() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// 取得屏幕的宽度和高度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		gridView = new GridView(this);
		gridView.setNumColumns(7);
		gridView.setColumnWidth(60);
		gridView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setVerticalSpacing(1);
		gridView.setBackgroundColor(getResources().getColor(R.color.a));

		// Touches on the grid go to GestureTouchListener and taps on cells go to
		// DayItemClickListener, both built with this activity.
		gridView.setOnTouchListener(new GestureTouchListener(this));
		gridView.setOnItemClickListener(new DayItemClickListener(this));
		gridView.setLayoutParams(lp);
	}

	// 手势解析
	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isFling = false;
		// Only horizontal travel counts and velocity is ignored. A finger moving from x=300 to
		// x=220 gives 80, above 50, so the next month shows. From 220 to 300 gives -80, so the
		// previous month shows. A move of 40 either way returns false.
		if (e1.getX() - e2.getX() > 50) {
			// 向左滑动
			this.showNextMonth();
			isFling = true;
		} else if (e1.getX() - e2.getX() < -50) {
			// 向右滑动
			this.showPreviousMonth();
			isFling = true;
		}

		return isFling;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself go to the detector, whose onFling does the month
		// switching.
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onRestart() {

		int lastMonthOffset = monthOffset;
		int lastDayOffset = dayOffset;
		// Returns the grid to today's month on every restart; unlike the today button, it swaps
		// grids with no animation.
		monthOffset = 0;
		dayOffset = 0;
		setupGrid();
		year = Integer.parseInt(todayDate.split("-")[0]);
		month = Integer.parseInt(todayDate.split("-")[1]);
		day = Integer.parseInt(todayDate.split("-")[2]);
		Resources res = getResources();
		adapter = new CalendarAdapter(this, res, monthOffset, 0, year,
				month, day);
		this.gridView.setAdapter(adapter);
		updateTitle(this.titleText);
		viewFlipper.addView(gridView, 1);
		viewFlipper.removeViewAt(0);
		super.onRestart();
	}

	private void updateRemindVisibility() {
		// Each view follows its own PreferenceStore flag, not the check boxes. The two status
		// texts follow the zaoke and wanke flags, and the two flag views follow the lifo and
		// chanzuo flags.
		if (PreferenceStore.isPushZaokeEnabled(this)) {
			liuYiStatusText.setVisibility(View.VISIBLE);
		} else {
			liuYiStatusText.setVisibility(View.GONE);
		}

		if (PreferenceStore.isPushWankeEnabled(this)) {
			foStatusText.setVisibility(View.VISIBLE);
		} else {
			foStatusText.setVisibility(View.GONE);
		}

		if (PreferenceStore.isPushLifoEnabled(this)) {
			remindFlag0View.setVisibility(View.VISIBLE);
		} else {
			remindFlag0View.setVisibility(View.GONE);
		}

		if (PreferenceStore.isPushChanzuoEnabled(this)) {
			remindFlag1View.setVisibility(View.VISIBLE);
		} else {
			remindFlag1View.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate has set the adapter. It
		// makes the grid redraw its cells, and the visibility update shows any flag changes made
		// on other screens.
		adapter.notifyDataSetChanged();
		updateRemindVisibility();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking stores true at once. Unchecking stores nothing here; the box stays unchecked
		// while the dialog's yes and no listeners decide the outcome.
		if (buttonView.getId() == R.id.dI) {
			if (isChecked) {
				MobclickAgent.onEvent(this, "richeng", "六斋日提醒");
				PreferenceStore.setPushLiuzairiEnabled(this, true);
			} else {
				final Dialog dialog = new Dialog(this, R.style.d);
				dialog.setContentView(R.layout.s);

				Button yesButton = (Button) dialog.findViewById(R.id.bh);
				Button noButton = (Button) dialog.findViewById(R.id.bi);
				TextView tipTextView = (TextView) dialog.findViewById(R.id.bj);
				tipTextView.setText(getString(R.string.aP));
				noButton.setOnClickListener(new LiuYiRemindCancelListener(
						this, dialog));
				yesButton.setOnClickListener(new LiuYiRemindConfirmListener(
						this, dialog));
				recheckOnCancel(dialog, liuYiCheckBox);
				dialog.show();
			}
		} else if (buttonView.getId() == R.id.dv) {
			if (isChecked) {
				MobclickAgent.onEvent(this, "richeng", "佛诞提醒");
				PreferenceStore.setPushFodanEnabled(this, true);
			} else {
				final Dialog dialog = new Dialog(this, R.style.d);
				dialog.setContentView(R.layout.s);

				Button yesButton = (Button) dialog.findViewById(R.id.bh);
				Button noButton = (Button) dialog.findViewById(R.id.bi);
				TextView tipTextView = (TextView) dialog.findViewById(R.id.bj);
				tipTextView.setText(getString(R.string.aO));
				noButton.setOnClickListener(new FoRemindCancelListener(this,
						dialog));
				yesButton.setOnClickListener(new FoRemindConfirmListener(this,
						dialog));
				recheckOnCancel(dialog, foCheckBox);
				dialog.show();
			}
		}

	}

	/** A turn-off dialog closed with back leaves the reminder on: its box is checked again quietly. */
	private void recheckOnCancel(Dialog dialog, final CheckBox box) {
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// The listener is detached while rechecking. Otherwise setChecked(true) would run
				// the enable branch of onCheckedChanged, log an analytics event and write the
				// preference again.
				box.setOnCheckedChangeListener(null);
				box.setChecked(true);
				box.setOnCheckedChangeListener(CalendarActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dq) {
			// A view with this id must carry a ScheduleVo tag. Any other tag type throws
			// ClassCastException here.
			ScheduleVo bean = (ScheduleVo) v.getTag();
			Intent intent = new Intent();
			intent.setClass(this, ScheduleInfoView.class);
			intent.putExtra("scheduleVO", bean);
			startActivity(intent);
		} else if (v.getId() == R.id.dJ) {
			showPreviousMonth();
		} else if (v.getId() == R.id.dK) {
			showNextMonth();
		} else if (v.getId() == R.id.dw) {
			finish();
		} else if (v.getId() == R.id.dx) {
			MobclickAgent.onEvent(this, "richeng", "添加日程");
			Intent intent = new Intent(this, ScheduleAddActivity.class);
			intent.putExtra("isAdd", true);
			startActivity(intent);
		} else if (v.getId() == R.id.dT) {
			Intent intent = new Intent(this, RemindSettingActivity.class);
			// The four reminder views send flags 2, 3, 0 and 1 in this order, each opening the
			// same settings activity.
			intent.putExtra("remind_flags", 2);
			startActivity(intent);
		} else if (v.getId() == R.id.dR) {
			Intent intent = new Intent(this, RemindSettingActivity.class);
			intent.putExtra("remind_flags", 3);
			startActivity(intent);
		} else if (v.getId() == R.id.dH) {
			Intent intent = new Intent(this, RemindSettingActivity.class);
			intent.putExtra("remind_flags", 0);
			startActivity(intent);
		} else if (v.getId() == R.id.do_) {
			Intent intent = new Intent(this, RemindSettingActivity.class);
			intent.putExtra("remind_flags", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.et) {
			// The old offsets are kept only to choose the slide direction once they have been
			// reset.
			int lastMonthOffset = monthOffset;
			int lastDayOffset = dayOffset;
			monthOffset = 0;
			dayOffset = 0;
			setupGrid();
			year = Integer.parseInt(todayDate.split("-")[0]);
			month = Integer.parseInt(todayDate.split("-")[1]);
			day = Integer.parseInt(todayDate.split("-")[2]);
			Resources res = getResources();
			adapter = new CalendarAdapter(this, res, monthOffset,
					0, year, month, day);
			this.gridView.setAdapter(adapter);
			updateTitle(this.titleText);
			viewFlipper.addView(gridView, 1);
			// No slide happens when both old offsets were already 0. A positive offset, such as
			// monthOffset 2 after two next-month steps, slides like showNextMonth. A negative
			// offset, such as -1, slides like showPreviousMonth. In every case removeViewAt(0)
			// then drops the old grid.
			if (lastMonthOffset != 0 || lastDayOffset != 0) {
				if ((lastDayOffset == 0 && lastMonthOffset > 0)
						|| lastDayOffset > 0) {
					this.viewFlipper.setInAnimation(AnimationUtils
							.loadAnimation(this, R.anim.c));
					this.viewFlipper.setOutAnimation(AnimationUtils
							.loadAnimation(this, R.anim.d));
					this.viewFlipper.showNext();
				} else {
					this.viewFlipper.setInAnimation(AnimationUtils
							.loadAnimation(this, R.anim.e));
					this.viewFlipper.setOutAnimation(AnimationUtils
							.loadAnimation(this, R.anim.f));
					this.viewFlipper.showPrevious();
				}
			}
			viewFlipper.removeViewAt(0);
		}
	}

}
