package oms.mmc.xiuxingzhe.remind;

import android.view.MotionEvent;
import android.view.View;

/** Hands the old calendar grid's touches to the screen's gesture detector, so swipes change the month. */
class GestureTouchListener implements View.OnTouchListener {
	private final CalendarActivity activity;

	GestureTouchListener(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}
}
