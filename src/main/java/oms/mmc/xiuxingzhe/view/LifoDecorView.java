/*
 * Places three decoration views over an inflated layout once it has a size. A pre-draw listener
 * removes itself on its first call and runs layoutDecor, which turns design offsets into top-left
 * margins for the current width and height.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class LifoDecorView extends FrameLayout {

	private View broadcastView;
	private View gongdeView;
	private View meritView;

	/**
	 * These are design-space y values measured up from the bottom edge; the offset arrays below
	 * use the same 640x960 units.
	 */
	private int gongdeBaseY = 230;
	private int broadcastBaseY = 250;
	int[] broadcastOffset = new int[] { 250, 65 };
	int[] gongdeOffset = new int[] { -253, 50 };
	int[] meritOffset = new int[] { 20, 55 };

	public LifoDecorView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Positions the views, scaled from a 640x960 design.
	 */
	private void layoutDecor() {
		int width = getWidth();
		int height = getHeight();
		float widthRatio = width / 640.0f;
		float heightRatio = height / 960.0f;

		// 功德箱
		int w = gongdeView.getWidth();
		int h = gongdeView.getHeight();
		// The view is centred horizontally and then shifted by the scaled x offset; at width 1080
		// the ratio is 1.6875, so the -253 offset moves the view about 427 pixels left.
		int left = (int) ((width / 2 - w / 2) + gongdeOffset[0] * widthRatio);
		int top = (int) (height - gongdeBaseY * heightRatio + gongdeOffset[1] * heightRatio - h / 2);
		setViewPosition(gongdeView, left, top);

		// 功德值
		w = meritView.getWidth();
		h = meritView.getHeight();
		// The merit view is right-aligned, kept 20 design units from the right edge and 55 from
		// the top.
		left = (int) (width - w - meritOffset[0] * widthRatio);
		top = (int) (meritOffset[1] * heightRatio);
		setViewPosition(meritView, left, top);

		// 广播佛法
		w = broadcastView.getWidth();
		h = broadcastView.getHeight();
		left = (int) ((width / 2 - w / 2) + broadcastOffset[0] * widthRatio);
		top = (int) ( height - broadcastBaseY * heightRatio + broadcastOffset[1] * heightRatio - h / 2);
		setViewPosition(broadcastView, left, top);
	}

	/**
	 * 初始化Layout
	 * @param context
	 */
	public void initView(Context context) {
		inflate(context, R.layout.xiuxing_lifo_activity, this);
		gongdeView = findViewById(R.id.gongdexiang);
		broadcastView = findViewById(R.id.guangbofofa);
		meritView = findViewById(R.id.xiuxing_lifo_merit);// 功德值

		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				layoutDecor();
				// Returning false cancels the current draw, so the frame is drawn again with the
				// new margins.
				return false;
			}
		});
	}

	public void setViewPosition(View v, int px, int py) {
		// The cast requires each positioned view to carry FrameLayout parameters; TOP|LEFT gravity
		// makes the margins act as absolute coordinates.
		LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
		layoutParams.leftMargin = px;
		layoutParams.topMargin = py;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		v.setLayoutParams(layoutParams);
	}

}
