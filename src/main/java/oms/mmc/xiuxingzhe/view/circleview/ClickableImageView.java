/*
 * ImageView that darkens while pressed and clicks on release: one touch listener, set in every
 * constructor, applies a colour filter on down, clears it on up or cancel, and calls performClick
 * on up.
 */
package oms.mmc.xiuxingzhe.view.circleview;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ClickableImageView extends ImageView {

	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Row-major 4x5 colour matrix: red, green and blue each lose 50 and alpha is untouched, so
		// a channel of 200 becomes 150 and any value below 50 clamps to 0.
		public final float[] colorMatrix = { 1, 0, 0, 0, -50, 0, 1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) v).setColorFilter(new ColorMatrixColorFilter(colorMatrix));
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) v).clearColorFilter();

				handleClick();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((ImageView) v).clearColorFilter();
				return true;
			}
			// Consuming every event keeps the view's own touch handling from running, so clicks
			// come only from handleClick.
			return true;
		}
	};

	public ClickableImageView(Context context) {
		super(context);
		setOnTouchListener(touchListener);
		init();
	}

	public ClickableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(touchListener);
		init();
	}

	public ClickableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(touchListener);
		init();
	}

	private void init() {

	}

	private void handleClick() {
		performClick();
	}
}
