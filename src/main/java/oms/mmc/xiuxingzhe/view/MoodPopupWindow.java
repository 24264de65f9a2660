/*
 * Shows a caller-supplied content view in a popup placed just right of an anchor view, in the
 * window of a parent view. The constructor measures the content and the anchor early, so
 * showAtAnchor can use the anchor's measured width before layout. It also makes the content
 * focusable so the menu key closes the popup. showAtAnchor does nothing while the popup is already
 * showing.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.util.Logger;

public class MoodPopupWindow extends PopupWindow {

	private View anchorView;
	private Context context;
	private View parentView;
	private View contentView;
	
	
	public MoodPopupWindow(Context context, View parent, View anchor, View content) {
		super(context);
		this.parentView = parent;
		this.anchorView = anchor;
		this.context = context;
		this.contentView = content;
		
		contentView.setFocusableInTouchMode(true);
		// The listener handles only the menu key's down action while the popup is showing; other
		// keys pass through unhandled.
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction()
						             == KeyEvent.ACTION_DOWN && isShowing()) {
					dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

		// Measuring with UNSPECIFIED gives the views their natural sizes even before they have
		// been laid out.
		contentView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);

		anchorView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setBackgroundDrawable(new BitmapDrawable());

		// Focus lets the popup receive key events, which the content's key listener depends on.
		setFocusable(true);

		setAnimationStyle(R.style.MoodPopupAnimation);

		update();
	}

	public void showAtAnchor() {

		if (this == null || isShowing()) {
			return;
		}
		
		int location[] = new int[2];
		anchorView.getLocationInWindow(location);
		parentView.getMeasuredHeight();
		parentView.getMeasuredWidth();

		final int POPUP_VERTICAL_SHADOW_OFFSET = 10;

		final int POPUP_HORIZONTAL_SHADOW_OFFSET = 15;

		// x is the anchor's right edge plus the offset returned by dipToPx; an anchor at x 40 that
		// is 100 wide gives 140 plus that offset.
		int distanceX = location[0] + anchorView.getMeasuredWidth()
				+ AppUtils.dipToPx(context, POPUP_HORIZONTAL_SHADOW_OFFSET);
		int distanceY = location[1] + AppUtils.dipToPx(context, POPUP_VERTICAL_SHADOW_OFFSET);
		
		Logger.d("view--> BaseView: x:" + location[0] + " y:" + location[1]);
		
		Logger.d("view--> BaseView: margin x:" + distanceX + " margin y:" + distanceY);
		Logger.d("view--> child width: " + contentView.getMeasuredWidth() + " height:" + contentView.getMeasuredHeight());
		Logger.d("view--> baseView width: " + anchorView.getMeasuredWidth() + " height:" + anchorView.getMeasuredHeight());
		// TOP|LEFT gravity makes distanceX and distanceY absolute coordinates in parentView's
		// window.
		showAtLocation(parentView, Gravity.LEFT | Gravity.TOP, distanceX, distanceY);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

}
