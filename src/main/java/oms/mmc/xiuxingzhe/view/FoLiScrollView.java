/*
 * ScrollView that passes every touch event to an externally supplied GestureDetector while keeping
 * its normal scrolling.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FoLiScrollView extends ScrollView {

	GestureDetector gestureDetector;

	public FoLiScrollView(Context context) {
		super(context);
	}

	public FoLiScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoLiScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// setGestureDetector must be called before any touch arrives, since gestureDetector is not
		// null-checked.
		gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		// Always true, so the view claims each gesture even when super did not handle it.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		// Reports the detector's result rather than ScrollView's own.
		return gestureDetector.onTouchEvent(ev);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

}
