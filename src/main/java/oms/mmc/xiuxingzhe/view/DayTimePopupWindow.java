/*
 * Wraps a DayTimeView in a focusable, full-width popup that closes on an outside touch. The picked
 * time reaches the caller's listener only through the confirm path.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

/**
 * A popup holding a DayTimeView. Confirm hands the picked hour and minute to the listener and
 * closes it; cancel only closes it.
 */
public class DayTimePopupWindow extends PopupWindow {

	public DayTimePopupWindow(Context context, final DayTimeView.OnTimeSetListener listener) {
		super(context);
		DayTimeView timeView = new DayTimeView(context);
		timeView.setOnTimeSetListener(new DayTimeView.OnTimeSetListener() {
			@Override
			public void onTimeSet(DayTimeView view, int hourOfDay, int minute) {
				// The popup is dismissed before the caller's listener runs, so it is already gone
				// when the listener acts.
				dismiss();
				listener.onTimeSet(view, hourOfDay, minute);
			}
		});
		View cancel = timeView.findViewById(R.id.time_cancel_btn);
		// The cancel button is optional in the view's layout; without it the popup closes only by
		// an outside touch or a confirm.
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		setContentView(timeView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is needed for outside touches to dismiss the popup; a transparent
		// one keeps the view's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void show(View parent, int gravity, int x, int y) {
		showAtLocation(parent, gravity, x, y);
	}
}
