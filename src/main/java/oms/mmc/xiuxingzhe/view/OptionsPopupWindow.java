package oms.mmc.xiuxingzhe.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A menu panel shown at the bottom of the screen, just above an anchor bar. Touching outside it
 * closes it.
 */
public class OptionsPopupWindow extends PopupWindow {

	private final View decorView;
	private final View anchor;

	public OptionsPopupWindow(Activity activity, View decorView, View anchor, LinearLayout content) {
		super(activity);
		// the same content may be handed to a new popup; it can sit in one window at a time
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.decorView = decorView;
		this.anchor = anchor;
	}

	public void showPopup() {
		int above = anchor != null ? anchor.getHeight() : 0;
		showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, above);
	}
}
