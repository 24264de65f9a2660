/*
 * Swipe-to-refresh container that joins touch handling only while enabled: both touch hooks
 * short-circuit on isEnabled(), so a disabled layout neither intercepts nor consumes events, and
 * they pass on to other views.
 */
package oms.mmc.xiuxing.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CBSwipeRefreshLayout extends SwipeRefreshLayout {

    public CBSwipeRefreshLayout(final Context context) {
        super(context);
    }

    public CBSwipeRefreshLayout(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return (isEnabled() && super.onInterceptTouchEvent(ev));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return (isEnabled() && super.onTouchEvent(ev));
    }

}
