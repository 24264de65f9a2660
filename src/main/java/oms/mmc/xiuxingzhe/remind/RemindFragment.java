/*
 * Shows a month calendar grid inside a ViewFlipper, with daily reminder entries, two push
 * checkboxes and the personal schedules of a tapped day. onCreate parses today into year, month
 * and day. onViewCreated must build the adapter and grid (initCalendar) before initViews, which
 * puts that grid into the flipper and reads the adapter for the header. Flings, the today button
 * and onStart each build a fresh grid and adapter, add it to the flipper and drop the old one, so
 * the flipper holds one grid between swaps. Tapping a day lists its schedules, and each row is
 * tagged with its ScheduleVo so it can open ScheduleInfoActivity.
 */
package oms.mmc.xiuxingzhe.remind;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.ScheduleVo;
import oms.mmc.xiuxingzhe.calendar.LunarCalendar;
import oms.mmc.xiuxingzhe.database.ScheduleRepository;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.view.FoLiScrollView;
import oms.mmc.xiuxingzhe.view.YueLiGridView;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

@SuppressLint("ResourceAsColor")
public class RemindFragment extends BaseFragment implements GestureDetector.OnGestureListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	 
	private FoLiScrollView scrollView;
	private ViewFlipper flipper = null;
	private GestureDetector gestureDetector = null;
	private CalendarAdapter adapter = null;
	private YueLiGridView calendarGrid = null;
	private LinearLayout scheduleList;// 个人日程容器
	private CheckBox liuzairiCheck;// 六在日复选框
	private CheckBox fodanCheck;// 佛教节日复选框
	private ScheduleVo currentSchedule;
	/**
	 * This is static, so the offset survives across instances of this fragment. It is passed to
	 * each new CalendarAdapter and zeroed by resetToToday.
	 */
	private static int yearOffset = 0;
	private static int monthOffset = 0;
	/**
	 * Holds the ids returned for the last tapped day; each one is looked up again to build a
	 * schedule row.
	 */
	private String[] scheduleIds;// 日程添加id集合
	/** 早课提醒 */
	private View zaokeLayout;
	/** 晚课提醒 */
	private View wankeLayout;
	/** 礼佛提醒 */
	private View lifoLayout;
	/** 禅坐提醒 */
	private View chanzuoLayout;
	private TextView topText = null;
	private TextView zaokeText;// 早课提醒文本
	private TextView wankeText;// 晚课提醒文本
	private TextView foyearText;// 佛教纪年文本
	/**
	 * The date handed to every CalendarAdapter, set from todayDate in onCreate and in
	 * resetToToday.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;
	/**
	 * Today as formatted in onCreate with pattern yyyy-M-d: month and day have no leading zero,
	 * and splitting on '-' yields three numeric parts.
	 */
	private String todayDate = "";
	private ScheduleRepository scheduleDao = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.xiuxing_remind, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// The grid and adapter must exist before initViews, which adds the grid to the flipper and
		// reads the adapter's year and month.
		initCalendar();
		initViews();
		int foYear = LunarCalendar.getFoYear(Integer
				.valueOf(adapter.getYear()));
		
		foyearText.setText(String.format(getActivity().getString(
				R.string.xiuxing_foli_foyear), foYear));
	}

	private void initGrid() {

		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// A new grid is created on every call, so nextMonth, previousMonth and resetToToday can
		// keep the outgoing and incoming grids in the flipper at once.
		calendarGrid = new YueLiGridView(getActivity());
		calendarGrid.setNumColumns(7);
		calendarGrid.setVerticalScrollBarEnabled(false);
		calendarGrid.setGravity(Gravity.CENTER);
		calendarGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		calendarGrid.setBackgroundColor(getResources().getColor(
				R.color.nothing));
		calendarGrid.setLayoutParams(lay);
		calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						adapter.notifyDataSetChanged();// 点击时的选中状态
						int startPosition = adapter.getLeadingDays();
						int endPosition = adapter.getLastIndex();
						// Only positions from getLeadingDays() to getLastIndex() inclusive load
						// schedules; a tap on any other cell returns after the first refresh.
						if (startPosition <= position
								&& position <= endPosition) {
						} else {
							return;
						}
						adapter.notifyDataSetChanged();

						// The day number comes from a static lookup on the position, while year
						// and month come from the current adapter; all three are parsed as ints
						// below.
						String iDay = CalendarAdapter
								.getDayLabel(position);// 日程的天

						String iYear = adapter.getYear();// 日程的年
						String iMonth = adapter.getMonth();// 日程的月
						TextView iTextView = (TextView) view
								.findViewById(R.id.xiuxing_rili_grid_item_text);

						// The selected index is stored statically in CalendarAdapter, and
						// ScheduleInfoActivity later reads it to compute the remaining days.
						CalendarAdapter.setSelectedIndex(position);
						iTextView.setTextColor(Color.WHITE);
						scheduleIds = scheduleDao.queryScheduleIds(Integer.parseInt(iYear),
								Integer.parseInt(iMonth), Integer.parseInt(iDay));
						// Rows of the previously tapped day are cleared first, so the list shows
						// only this day and stays empty when no ids come back.
						scheduleList.removeAllViews();
						if (scheduleIds != null && scheduleIds.length > 0) {
							LayoutInflater inflater = getActivity()
									.getLayoutInflater();
							ScheduleRepository scheduleDao = new ScheduleRepository(
									getActivity());

							for (int i = 0; i < scheduleIds.length; i++) {
								View itemView = inflater.inflate(
										R.layout.xiuxing_remind_custtom_item,
										null);
								View itemLayout = itemView
										.findViewById(R.id.xiuxing_remind_cusstom_item_layout);
								TextView title = (TextView) itemView
										.findViewById(R.id.xiuxing_remind_custtom_item_title);

								currentSchedule = scheduleDao.getSchedule(
										getActivity(),
										Integer.parseInt(scheduleIds[i]));
								// The time is stored as hours:minutes and each part is
								// zero-padded, so 7:5 becomes 07:05; the title then appends the
								// type id after three spaces. A time without two numeric parts
								// throws here.
								String[] time = currentSchedule.getTime().split(
										":");
								title.setText(String.format("%02d:%02d",
										Integer.valueOf(time[0]),
										Integer.valueOf(time[1]))
										+ "   "
										+ currentSchedule.getScheduleTypeID());
								// The ScheduleVo travels as the row's tag and is read back in
								// onClick to open the detail screen.
								itemLayout.setTag(currentSchedule);
								scheduleList.addView(itemView);
								itemLayout.setOnClickListener(RemindFragment.this);
							}
						}
					}
				});
	}

	public void initViews() {

		gestureDetector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.xiuxing_remind_flipper);
		scrollView = (FoLiScrollView) findViewById(R.id.xiuxing_calendar_scrollview);
		findViewById(R.id.xiuxing_remind_head_right_btn).setOnClickListener(
				this);
		findViewById(R.id.xiuxing_today_btn).setOnClickListener(this);
		topText = (TextView) findViewById(R.id.xiuxing_remind_toptext);// 日程顶部当前时间
		scheduleList = (LinearLayout) findViewById(R.id.xiuxing_remind_custtom_list);
		liuzairiCheck = (CheckBox) findViewById(R.id.xiuxing_remind_liuzairi_setting);
		fodanCheck = (CheckBox) findViewById(R.id.xiuxing_remind_fodan_setting);
		zaokeText = (TextView) findViewById(R.id.xiuxing_remind_zaoke_text);
		wankeText = (TextView) findViewById(R.id.xiuxing_remind_wanke_text);
		foyearText = (TextView) findViewById(R.id.xiuxing_remind_foyear_text);
		// Listeners are attached before the saved states are applied below, so any setChecked that
		// changes a box also runs onCheckedChanged.
		liuzairiCheck.setOnCheckedChangeListener(this);
		fodanCheck.setOnCheckedChangeListener(this);

		// Touches in the scroll view go to this fragment's GestureDetector, which reports flings
		// to onFling.
		scrollView.setGestureDetector(gestureDetector);
		zaokeLayout = findViewById(R.id.xiuxing_remind_zaoke_layout);
		wankeLayout = findViewById(R.id.xiuxing_remind_wanke_layout);
		lifoLayout = findViewById(R.id.xiuxing_remind_lifo_layout);
		chanzuoLayout = findViewById(R.id.xiuxing_remind_chanzuo_layout);
		updateRemindViews();
		zaokeLayout.setOnClickListener(this);
		wankeLayout.setOnClickListener(this);
		lifoLayout.setOnClickListener(this);
		chanzuoLayout.setOnClickListener(this);
		liuzairiCheck.setChecked(PreferenceStore.isPushLiuzairiEnabled(getActivity()));
		fodanCheck.setChecked(PreferenceStore.isPushFodanEnabled(getActivity()));
		// The flipper starts with exactly the grid built in initCalendar, at index 0.
		flipper.removeAllViews();
		flipper.addView(calendarGrid, 0);
		showTopText(topText);
		showFoYear();
	}

	/**
	 * 显示当前日历的年月
	 */
	public void showTopText(TextView viewText) {

		// The header is the adapter's year, then 年, then its month, then 月, followed by a tab.
		viewText.setText(new StringBuffer().append(adapter.getYear()).append("年")
				.append(adapter.getMonth()).append("月").append("\t"));
	}

	/**
	 * 第一次初始化日历
	 */
	public void initCalendar() {

		adapter = new CalendarAdapter(getActivity(), getResources(),
				yearOffset, monthOffset, year, month, day);
		initGrid();
		calendarGrid.setAdapter(adapter);
	}

	/*
	 * 日历的滑动动画，往左动，下一个月日历
	 */
	public void nextMonth() {
		initGrid();
		// Moves forward one step by incrementing yearOffset, then builds a new adapter with the
		// unchanged year, month and day.
		yearOffset++;
		adapter = new CalendarAdapter(getActivity(), getResources(),
				yearOffset, monthOffset, year, month, day);
		calendarGrid.setAdapter(adapter);
		showTopText(topText);
		showFoYear();
		// The new grid goes in at index 1 and showNext brings it in with the left-push animations;
		// the old grid at index 0 is then removed, leaving one child.
		flipper.addView(calendarGrid, 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_left_out));
		flipper.showNext();
		flipper.removeViewAt(0);
	}

	/*
	 * 日历的滑动动画 ,往右动，上一个月的日历
	 */
	public void previousMonth() {

		initGrid();
		// Mirrors nextMonth: it decrements yearOffset and brings the new grid in with the
		// right-push animations before removing the old one.
		yearOffset--;
		adapter = new CalendarAdapter(getActivity(), getResources(),
				yearOffset, monthOffset, year, month, day);
		calendarGrid.setAdapter(adapter);
		showTopText(topText);
		showFoYear();
		flipper.addView(calendarGrid, 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_right_out));
		flipper.showPrevious();
		flipper.removeViewAt(0);
	}

	/**
	 * 带动画回到今天
	 */
	public void backToToday() {
		// The offsets are saved before resetToToday zeroes them, because they decide the slide
		// direction.
		int tempYearOffset = yearOffset;
		int tempMonthOffset = monthOffset;
		resetToToday();
		flipper.addView(calendarGrid, 1);
		// When both offsets were already zero, the new grid replaces the old one with no
		// transition.
		if ((tempYearOffset == 0 && tempMonthOffset == 0)
				|| tempYearOffset == 0 && tempMonthOffset == 0) {

		} else if (tempMonthOffset == 0 && tempYearOffset > 0
				|| tempMonthOffset > 0) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.push_left_out));
			flipper.showNext();
		} else {
			flipper.setInAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.push_right_out));
			flipper.showPrevious();
		}
		flipper.removeViewAt(0);

	}

	/**
	 * 日程今天按钮
	 */
	public void resetToToday() {

		yearOffset = 0;
		monthOffset = 0;
		initGrid();
		// Reparses todayDate rather than reading the clock, so this returns to the date captured
		// in onCreate.
		year = Integer.parseInt(todayDate.split("-")[0]);
		month = Integer.parseInt(todayDate.split("-")[1]);
		day = Integer.parseInt(todayDate.split("-")[2]);
		adapter = new CalendarAdapter(getActivity(), getResources(),
				yearOffset, monthOffset, year, month, day);
		calendarGrid.setAdapter(adapter);
		showTopText(topText);
		showFoYear();
	}

	/**
	 * 佛教纪年
	 */
	public void showFoYear() {

		int foYear = LunarCalendar.getFoYear(Integer
				.valueOf(adapter.getYear()));
		String foYearText = String.format(getActivity().getString(
				R.string.xiuxing_foli_foyear), foYear);
		foyearText.setText(foYearText);
	}

	/**
	 * 更新各提醒的显示状态
	 */
	public void updateRemindViews() {

		// When their push setting is off, the zaoke and wanke texts become INVISIBLE and keep
		// their space. The lifo and chanzuo layouts become GONE instead and drop out of the
		// layout.
		if (PreferenceStore.isPushZaokeEnabled(getActivity())) {
			zaokeText.setVisibility(View.VISIBLE);
		} else {
			zaokeText.setVisibility(View.INVISIBLE);
		}
		if (PreferenceStore.isPushWankeEnabled(getActivity())) {
			wankeText.setVisibility(View.VISIBLE);
		} else {
			wankeText.setVisibility(View.INVISIBLE);
		}

		// 礼佛的Layout
		if (PreferenceStore.isPushLifoEnabled(getActivity())) {
			lifoLayout.setVisibility(View.VISIBLE);
		} else {
			lifoLayout.setVisibility(View.GONE);
		}
		if (PreferenceStore.isPushChanzuoEnabled(getActivity())) {
			chanzuoLayout.setVisibility(View.VISIBLE);
		} else {
			chanzuoLayout.setVisibility(View.GONE);
		}

	}

	// 六在日关闭提示框
	public void showLiuzairiCloseDialog() {
		// The positive button stores the push as disabled. Any other button re-checks the box,
		// which runs onCheckedChanged with true and stores the push as enabled again.
		DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					PreferenceStore.setPushLiuzairiEnabled(getActivity(), false);

				} else {
					liuzairiCheck.setChecked(true);
				}
			}
		};
		new CustomDialog.Builder(getActivity())
				.setMessage(R.string.xiuxing_richeng_liuzairi_close_tip)
				.setPositiveButton(R.string.xiuxing_confirm, li)
				.setNegativeButton(R.string.xiuxing_cancel, li).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				li.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
	}

	public void showFodanCloseDialog() {
		// Same flow as showLiuzairiCloseDialog, for the Buddhist festival push setting and
		// fodanCheck.
		DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					PreferenceStore.setPushFodanEnabled(getActivity(), false);

				} else {
					fodanCheck.setChecked(true);
				}
			}
		};
		new CustomDialog.Builder(getActivity())
				.setMessage(R.string.xiuxing_richeng_fodan_close_tip)
				.setPositiveButton(R.string.xiuxing_confirm, li)
				.setNegativeButton(R.string.xiuxing_cancel, li).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				li.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Date now = new Date();
		// Pattern yyyy-M-d writes month and day without leading zeros; the three parts are then
		// parsed into year, month and day.
		todayDate = new SimpleDateFormat("yyyy-M-d").format(now);

		year = Integer.parseInt(todayDate.split("-")[0]);
		month = Integer.parseInt(todayDate.split("-")[1]);
		day = Integer.parseInt(todayDate.split("-")[2]);
		scheduleDao = new ScheduleRepository(getActivity());
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A vertical travel over 150 px is consumed without paging. A fling that starts below the
		// grid's visible bottom (grid bottom minus scroll offset) is ignored. Otherwise a leftward
		// travel over 50 px pages forward and a rightward one pages back; for example, x going
		// from 300 to 200 gives 100 and calls nextMonth.
		if (Math.abs(e1.getY() - e2.getY()) > 150) {
			return true;
		} else {
			if (e1.getY() > (calendarGrid.getBottom() - scrollView
					.getScrollY())) {
				return true;
			} else if (e1.getX() - e2.getX() > 50) {
				nextMonth();
			} else if (e1.getX() - e2.getX() < -50) {
				previousMonth();
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onResume() {

		super.onResume();
		// Refreshes after returning from the add, edit or setting screens: the grid is redrawn and
		// the reminder rows re-read their preferences.
		adapter.notifyDataSetChanged();
		updateRemindViews();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public void onStart() {

		super.onStart();
		int tempYearOffset = yearOffset;
		int tempMonthOffset = monthOffset;
		// Every start returns to today and swaps the rebuilt grid into the flipper without
		// animation, leaving one child.
		resetToToday();
		flipper.addView(calendarGrid, 1);
		flipper.removeViewAt(0);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (buttonView.getId() == R.id.xiuxing_remind_liuzairi_setting) {// 六在日提醒选项的状态变化
			// Checking enables the push at once and logs an event. Unchecking leaves the stored
			// value alone until the dialog is confirmed.
			if (isChecked) {
				MobclickAgent.onEvent(getActivity(), "calendar", "六斋日提醒");
				PreferenceStore.setPushLiuzairiEnabled(getActivity(), true);
			} else {
				showLiuzairiCloseDialog();
			}
		} else if (buttonView.getId() == R.id.xiuxing_remind_fodan_setting) {// 佛教节日提醒选项的状态变化
			if (isChecked) {
				MobclickAgent.onEvent(getActivity(), "calendar", " 佛教节日提醒");
				PreferenceStore.setPushFodanEnabled(getActivity(), true);
			} else {
				showFodanCloseDialog();
			}
		}

	}

	@Override
	public void onClick(View v) {

		Intent intent = null;
		// Schedule rows pass their tagged ScheduleVo as the extra scheduleVO, which
		// ScheduleInfoActivity reads with getSerializable, then return early.
		if (v.getId() == R.id.xiuxing_remind_cusstom_item_layout) {// 自定义日程的条目
			ScheduleVo tempScheduleVO = (ScheduleVo) v.getTag();
			intent = new Intent();
			intent.setClass(getActivity(), ScheduleInfoActivity.class);
			intent.putExtra("scheduleVO", tempScheduleVO);
			startActivity(intent);
			return;
		} else if (v.getId() == R.id.xiuxing_remind_head_right_btn) {
			MobclickAgent.onEvent(getActivity(), "calendar", "提醒");
			intent = new Intent(getActivity(), ScheduleAddActivity.class);
			intent.putExtra("isAdd", true);
		} else if (v.getId() == R.id.xiuxing_remind_zaoke_layout) {// 早课提醒
			MobclickAgent.onEvent(getActivity(), "calendar", "早课提醒");
			intent = new Intent(getActivity(), RemindSettingActivity.class);
			// remind_flags tells RemindSettingActivity which reminder to edit: 0 lifo, 1 chanzuo,
			// 2 zaoke, 3 wanke.
			intent.putExtra("remind_flags", 2);
		} else if (v.getId() == R.id.xiuxing_remind_wanke_layout) {// 晚课提醒
			MobclickAgent.onEvent(getActivity(), "calendar", "晚课提醒");
			intent = new Intent(getActivity(), RemindSettingActivity.class);
			intent.putExtra("remind_flags", 3);
		} else if (v.getId() == R.id.xiuxing_remind_lifo_layout) {// 每日礼佛提醒
			MobclickAgent.onEvent(getActivity(), "calendar", "每日礼佛");
			intent = new Intent(getActivity(), RemindSettingActivity.class);
			intent.putExtra("remind_flags", 0);
		} else if (v.getId() == R.id.xiuxing_remind_chanzuo_layout) {// 禅坐提醒
			MobclickAgent.onEvent(getActivity(), "calendar", "坐禅提醒");
			intent = new Intent(getActivity(), RemindSettingActivity.class);
			intent.putExtra("remind_flags", 1);
		} else {
			// Only the today button acts here; other views return without starting an activity.
			if (v.getId() == R.id.xiuxing_today_btn) {
				backToToday();
				MobclickAgent.onEvent(getActivity(), "calendar", "今天");
			}
			return;
		}
		startActivity(intent);
	}
}
