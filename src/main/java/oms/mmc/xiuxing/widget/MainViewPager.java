/*
 * View pager that never responds to swipes: both touch hooks return false, so it neither
 * intercepts nor consumes touches. Pages change only through setCurrentItem, whose two overloads
 * are final and just delegate.
 */
package oms.mmc.xiuxing.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager {

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public final void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
