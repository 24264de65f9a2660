/*
 * Time picker panel inflated from a layout, with two cyclic wheels for hour and minute fed from
 * string-array resources. Values are the wheels' current item indices, so setTime and
 * getHours/getMinutes map hour and minute directly to positions in those arrays. Tapping the
 * confirm button reads both wheels and reports them to the OnTimeSetListener.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.WheelView;
import oms.mmc.widget.wheel.ArrayWheelAdapter;

public class DayTimeView extends LinearLayout implements WheelView.OnWheelScrollListener {
	private WheelView hourWheel;
	private WheelView minuteWheel;

	private ArrayWheelAdapter<String> hourAdapter;
	private ArrayWheelAdapter<String> minuteAdapter;

	private String[] hourItems;
	private String[] minuteItems;
	private Button confirmButton;
	private Button cancelButton;
	OnTimeSetListener timeSetListener;

	public DayTimeView(Context context) {
		super(context);
		init(context);
	}

	public DayTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context c) {

		// Inflating attaches the layout to this view; every findViewById call below depends on it.
		inflate(c, R.layout.xiuxing_remind_time_dialog, this);
		Resources resources = c.getResources();

		hourWheel = (WheelView) findViewById(R.id.time_hour);
		minuteWheel = (WheelView) findViewById(R.id.time_minute);
		confirmButton = (Button) findViewById(R.id.time_confirm_btn);
		cancelButton = (Button) findViewById(R.id.time_cancel_btn);

		confirmButton.setOnClickListener(onClickListener);

		hourItems = resources.getStringArray(R.array.day_hour);
		minuteItems = resources.getStringArray(R.array.day_minute);
		hourAdapter = new ArrayWheelAdapter<String>(c, hourItems);
		minuteAdapter = new ArrayWheelAdapter<String>(c, minuteItems);
		// Each wheel row uses the item layout, with its text placed in the date_text view.
		hourAdapter.setItemResource(R.layout.xiuxing_time_dialog_layout_item);
		hourAdapter.setItemTextResource(R.id.date_text);
		minuteAdapter.setItemResource(R.layout.xiuxing_time_dialog_layout_item);
		minuteAdapter.setItemTextResource(R.id.date_text);
		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.addScrollingListener(this);
		// Cyclic wheels wrap from the last item back to the first.
		hourWheel.setCyclic(true);
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.addScrollingListener(this);
		minuteWheel.setCyclic(true);

	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * init registers it.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			confirm();
		}
	};

	protected void confirm() {
		int hourOfDay = getHours();
		int minute = getMinutes();
		// setOnTimeSetListener must have been called before confirm is tapped; timeSetListener is
		// not null-checked.
		timeSetListener.onTimeSet(this, hourOfDay, minute);
	}

	public void setTime(int hourOfDay, int minute) {
		// Selects by index: setTime(8, 30) selects the ninth hour item and the thirty-first minute
		// item.
		hourWheel.setCurrentItem(hourOfDay);
		minuteWheel.setCurrentItem(minute);
	}

	/**
	 * Scroll callbacks do nothing; values are read only when confirm is tapped.
	 */
	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
	}


	public int getHours() {
		int hour = hourWheel.getCurrentItem();
		return hour;
	}

	public int getMinutes() {
		int mins = minuteWheel.getCurrentItem();
		return mins;
	}

	public WheelView getmHourView() {
		return hourWheel;
	}

	public WheelView getmMinuteView() {
		return minuteWheel;
	}

	public void setOnTimeSetListener(OnTimeSetListener listener) {
		timeSetListener = listener;
	}

	public interface OnTimeSetListener {
		public void onTimeSet(DayTimeView view, int hourOfDay, int minute);
	}

}
