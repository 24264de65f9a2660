/*
 * Shows a month calendar grid with reminder switches and festival icons, and moves between months.
 * Each month change builds a fresh GridView and CalendarAdapter from the shared offset jumpMonth
 * plus today's year, month and day. It swaps that grid into the ViewFlipper with a slide animation
 * and refreshes both title lines. Flings, the previous/next buttons and the back-to-today button
 * all feed this same path. PreferenceStore values drive the checkbox states and which festival
 * icons are visible, and clicks open the schedule, add-schedule and reminder-setting screens
 * through intents.
 */
package oms.mmc.xiuxingzhe.remind;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.xiuxingzhe.bean.ScheduleVo;
import oms.mmc.xiuxingzhe.calendar.LunarCalendar;
import oms.mmc.xiuxingzhe.database.ScheduleRepository;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.widget.dialog.DialogBuilder;

/**
 * The fragment is itself the gesture, click and checked-change listener, so each handler tells its
 * sources apart by view id.
 */
public class CalendarFragment extends BaseFragment implements GestureDetector.OnGestureListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ViewFlipper flipper = null;
	GestureDetector gestureDetector = null;
	CalendarAdapter calV = null;
	private GridView gridView = null;
	private TextView topText = null;
	/**
	 * Static, so the offset is shared by every instance in the process and outlives a recreated
	 * fragment; showNextMonth adds one, showPreviousMonth subtracts one, and resetToToday sets it
	 * back to 0.
	 */
	private static int jumpMonth = 0;
	private static int jumpDay = 0;
	/**
	 * Today's date parsed from currentDate; every adapter receives these together with the offset,
	 * never the month being displayed.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	/**
	 * Captured once in onCreate; resetToToday parses this same string again, so "today" stays the
	 * day the fragment was created even if the date rolls over while it lives.
	 */
	private String currentDate = "";
	
	LinearLayout reminderLayout;
	CheckBox remindSixBox;
	CheckBox remindBuddhaBox;
	private TextView festivalTextFirst;
	private TextView festivalTextSecond;
	private View festivalFlagIconZero;
	private View festivalFlagIconOne;
	private View festival_flag_icon_two;
	private View festival_flag_icon_three;

	ScheduleVo schedule;
	String[] days;
	ScheduleRepository scheduleDao = null;

	private TextView mTitleChineseYear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.be, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Date date = new Date();
		// The pattern has no zero padding and uses '-' separators, so split("-") yields exactly
		// three numeric parts for parseInt.
		DateFormat df = new SimpleDateFormat("yyyy-M-d");
		currentDate = df.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		scheduleDao = new ScheduleRepository(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		calV = new CalendarAdapter(getActivity(), getResources(),
				jumpMonth, 0, year_c, month_c, day_c);
		addGridView();
		gridView.setAdapter(calV);
		// addGridView's touch listener reads this field on every touch event, so it must be set
		// before the user can touch the grid.
		gestureDetector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.gX);
		findViewById(R.id.hm).setOnClickListener(this);
		findViewById(R.id.hn).setOnClickListener(this);
		findViewById(R.id.ha).setOnClickListener(this);
		findViewById(R.id.iH).setOnClickListener(this);
		topText = (TextView) findViewById(R.id.ht);

		reminderLayout = (LinearLayout) findViewById(R.id.gW);
		remindSixBox = (CheckBox) findViewById(R.id.hl);
		remindBuddhaBox = (CheckBox) findViewById(R.id.gY);
		festivalTextFirst = (TextView) findViewById(R.id.hx);
		festivalTextSecond = (TextView) findViewById(R.id.hv);
		mTitleChineseYear = (TextView) findViewById(R.id.gZ);
		remindSixBox.setOnCheckedChangeListener(this);
		remindBuddhaBox.setOnCheckedChangeListener(this);

		festival_flag_icon_two = findViewById(R.id.hw);
		festival_flag_icon_three = findViewById(R.id.hu);
		festivalFlagIconZero = findViewById(R.id.hk);
		festivalFlagIconOne = findViewById(R.id.gR);
		updateFestivalVisibility();

		festival_flag_icon_two.setOnClickListener(this);
		festival_flag_icon_three.setOnClickListener(this);
		festivalFlagIconZero.setOnClickListener(this);
		festivalFlagIconOne.setOnClickListener(this);

		// The listeners were attached above, so setChecked(true) fires onCheckedChanged and logs
		// the event and writes true again; setChecked(false) on an unchecked box causes no change
		// and fires nothing.
		remindSixBox.setChecked(PreferenceStore.isPushLiuzairiEnabled(getActivity()));
		remindBuddhaBox.setChecked(PreferenceStore.isPushFodanEnabled(getActivity()));
		// Clearing first leaves the flipper holding only this grid, which the swap code relies on
		// when it adds at index 1 and removes index 0.
		flipper.removeAllViews();
		flipper.addView(gridView, 0);
		updateTitle(topText);
		updateStartDateForMonth();
		// This sets the same Buddhist-era year that updateStartDateForMonth has just shown.
		int cYear = LunarCalendar.getFoYear(Integer.valueOf(calV.getYear()));
		mTitleChineseYear.setText(String.format(getActivity().getString(R.string.bs), cYear));

	}

	/**
	 * Builds a new grid on each call instead of reusing one, because old and new grids sit in the
	 * flipper together during a slide; the caller must then set an adapter and add the grid to the
	 * flipper.
	 */
	private void addGridView() {
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		WindowManager manager = getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay();
		display.getWidth();
		display.getHeight();

		gridView = new GridView(getActivity());
		gridView.setNumColumns(7);
		gridView.setColumnWidth(60);
		gridView.setGravity(Gravity.CENTER);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(1);
		gridView.setBackgroundColor(getResources().getColor(R.color.a));
		// Touches go to the gesture detector; when it reports false, the grid's own touch handling
		// still runs, so cell taps reach the item click listener.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return CalendarFragment.this.gestureDetector
						.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new CalendarItemClickListener(this));
		gridView.setLayoutParams(params);
	}

	// Shows the Buddhist-era year of the displayed month in the title line.
	private void updateStartDateForMonth() {
		int cYear = LunarCalendar.getFoYear(Integer.valueOf(calV.getYear()));
		String title = String.format(getActivity().getString(R.string.bs), cYear);
		mTitleChineseYear.setText(title);
	}

	/**
	 * For an adapter reporting year Y and month M the text is Y年M月 followed by a tab.
	 */
	private void updateTitle(TextView title) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getYear()).append("年").append(calV.getMonth())
				.append("月").append("\t");
		title.setText(textDate);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isFling = false;
		// A horizontal travel of more than 50 pixels counts: starting at x=300 and ending at x=200
		// gives 100, a leftward swipe, so the next month shows; the reverse gives -100 and the
		// previous month.
		if (e1.getX() - e2.getX() > 50) {
			showNextMonth();
			isFling = true;
		} else if (e1.getX() - e2.getX() < -50) {
			showPreviousMonth();
			isFling = true;
		}
		return isFling;
	}

	/**
	 * The offset is incremented before the adapter is built so the adapter sees the new month; the
	 * new grid goes in at index 1, showNext slides to it, and removing index 0 drops the old grid
	 * so one child remains.
	 */
	private void showNextMonth() {
		addGridView();
		jumpMonth++;
		calV = new CalendarAdapter(getActivity(), getResources(),
				jumpMonth, 0, year_c, month_c, day_c);
		gridView.setAdapter(calV);
		updateTitle(topText);
		updateStartDateForMonth();
		flipper.addView(gridView, 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.d));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.e));
		flipper.showNext();
		flipper.removeViewAt(0);
	}

	/**
	 * Mirrors showNextMonth with the offset decremented, the reverse animations and showPrevious.
	 */
	private void showPreviousMonth() {
		addGridView();
		jumpMonth--;

		calV = new CalendarAdapter(getActivity(), getResources(),
				jumpMonth, 0, year_c, month_c, day_c);
		gridView.setAdapter(calV);
		updateTitle(topText);
		updateStartDateForMonth();
		flipper.addView(gridView, 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.f));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.g));
		flipper.showPrevious();
		flipper.removeViewAt(0);
	}

	/**
	 * Only onFling acts on gestures; this and the remaining callbacks do nothing and report the
	 * event as unhandled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must hold a ScheduleVo; it travels under the key scheduleVO,
		// which ScheduleInfoView reads back.
		if (v.getId() == R.id.gT) {
			ScheduleVo tempVo = (ScheduleVo) v.getTag();
			Intent intent = new Intent();
			intent.setClass(getActivity(), ScheduleInfoView.class);
			intent.putExtra("scheduleVO", tempVo);
			startActivity(intent);
		} else if (v.getId() == R.id.hm) {
			showPreviousMonth();
		} else if (v.getId() == R.id.hn) {
			showNextMonth();
		} else if (v.getId() == R.id.ha) {
			MobclickAgent.onEvent(getActivity(),
					"richeng", "添加日程");
			Intent intent = new Intent(getActivity(), ScheduleAddActivity.class);
			intent.putExtra("isAdd", true);
			startActivity(intent);
		} else if (v.getId() == R.id.hw) {
			Intent intent = new Intent(getActivity(), RemindSettingActivity.class);
			intent.putExtra("remind_flags", 2);
			startActivity(intent);
		} else if (v.getId() == R.id.hu) {
			Intent intent = new Intent(getActivity(), RemindSettingActivity.class);
			intent.putExtra("remind_flags", 3);
			startActivity(intent);
		} else if (v.getId() == R.id.hk) {
			Intent intent = new Intent(getActivity(), RemindSettingActivity.class);
			intent.putExtra("remind_flags", 0);
			startActivity(intent);
		} else if (v.getId() == R.id.gR) {
			Intent intent = new Intent(getActivity(), RemindSettingActivity.class);
			intent.putExtra("remind_flags", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.iH) {
			// The offsets are read before resetToToday zeroes them, because they choose the slide
			// direction below.
			int yearOffset = jumpMonth;
			int monthOffset = jumpDay;
			resetToToday();
			flipper.addView(gridView, 1);
			// With both offsets at 0 the new grid replaces the old one without a slide.
			if(yearOffset != 0 || monthOffset != 0) {
				// Example: jumpMonth 3 and jumpDay 0 slide forward as showNextMonth does;
				// jumpMonth -2 slides backward as showPreviousMonth does.
				if((monthOffset == 0 && yearOffset > 0) || monthOffset > 0) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.d));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.e));
					flipper.showNext();
				} else {
					flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.f));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.g));
					flipper.showPrevious();
				}
			}
			flipper.removeViewAt(0);
		}
	}

	/**
	 * Rebuilds grid, adapter and titles for today's month but leaves the flipper alone; each
	 * caller adds the new grid and removes the old one itself.
	 */
	private void resetToToday() {
		jumpMonth = 0;
		jumpDay = 0;
		addGridView();
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		calV = new CalendarAdapter(getActivity(), getResources(),
				jumpMonth, 0, year_c, month_c, day_c);
		gridView.setAdapter(calV);
		updateTitle(topText);
		updateStartDateForMonth();
	}

	/**
	 * Each time the fragment starts, the calendar returns to today's month, and the grid built in
	 * onViewCreated is replaced so the flipper still holds one child.
	 */
	@Override
	public void onStart() {
		super.onStart();
		resetToToday();
		flipper.addView(gridView, 1);
		flipper.removeViewAt(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the cells and re-reads the reminder preferences so the grid and icons match the
		// stored values whenever the fragment returns to the front.
		calV.notifyDataSetChanged();
		updateFestivalVisibility();
	}

	/**
	 * Four preferences map one-to-one onto two festival texts and two flag icons: zaoke, wanke,
	 * lifo and chanzuo in that order; GONE removes the view from the layout instead of leaving a
	 * gap.
	 */
	private void updateFestivalVisibility() {
		if (PreferenceStore.isPushZaokeEnabled(getActivity()))
			festivalTextFirst.setVisibility(View.VISIBLE);
		else
			festivalTextFirst.setVisibility(View.GONE);

		if (PreferenceStore.isPushWankeEnabled(getActivity()))
			festivalTextSecond.setVisibility(View.VISIBLE);
		else
			festivalTextSecond.setVisibility(View.GONE);
		
		if (PreferenceStore.isPushLifoEnabled(getActivity()))
			festivalFlagIconZero.setVisibility(View.VISIBLE);
		else
			festivalFlagIconZero.setVisibility(View.GONE);
		
		if (PreferenceStore.isPushChanzuoEnabled(getActivity()))
			festivalFlagIconOne.setVisibility(View.VISIBLE);
		else
			festivalFlagIconOne.setVisibility(View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking takes effect at once with an analytics event; unchecking only opens a
		// confirmation dialog, and the dialog listener, not this method, receives the user's
		// choice.
		if (buttonView.getId() == R.id.hl) {
			if (isChecked) {
				MobclickAgent.onEvent(getActivity(),
						"richeng", "六斋日提醒");
				PreferenceStore.setPushLiuzairiEnabled(getActivity(), true);

			} else {
				SixDayReminderListener listener = new SixDayReminderListener(this);
				new DialogBuilder(getActivity())
						.setMessage(R.string.ea)
						.setPositiveButton(R.string.aO, listener)
						.setNegativeButton(R.string.ao, listener).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing the dialog with back or an outside tap is passed to the
						// listener as the negative button, so a cancel is handled like a "no".
						listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
		} else if (buttonView.getId() == R.id.gY) {
			if (isChecked) {
				MobclickAgent.onEvent(getActivity(),
						"richeng", "佛诞提醒");
				PreferenceStore.setPushFodanEnabled(getActivity(), true);
			} else {
				BuddhaReminderListener listener = new BuddhaReminderListener(this);
				new DialogBuilder(getActivity())
						.setMessage(R.string.dZ)
						.setPositiveButton(R.string.aO, listener)
						.setNegativeButton(R.string.ao, listener).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Same cancel-as-negative routing as the six-day box, here for the
						// Buddha-day reminder.
						listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
		}
	}

}
