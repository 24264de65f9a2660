/*
 * Single-child ViewGroup that renders its child into an offscreen ARGB bitmap, then paints that
 * bitmap through a Paint whose colour filter carries the current saturation, so the whole child is
 * desaturated at once. onLayout allocates the bitmap and centres the child, and dispatchDraw
 * depends on that bitmap already existing. When reflection is enabled, onMeasure gives the child a
 * smaller size to leave room below it.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.widget.coverflow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

class FancyCoverFlowItemWrapper extends ViewGroup {

	private Paint paint;
	private ColorMatrix colorMatrix;
	private float saturation = 1;
	private float reflectionRatio;
	private int reflectionGap;
	private boolean reflectionEnabled = false;
	private float scale;
	private Bitmap bitmap;
	private Canvas canvas;

	public FancyCoverFlowItemWrapper(Context context) {
		super(context);
		initPaint();
	}

	public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		colorMatrix = new ColorMatrix();
	}

	private void measureScaledChild() {
		View scaledChild = getChildAt(0);
		if (scaledChild != null) {
			final int height = getMeasuredHeight();
			// Fraction of the height left for the child: a height of 400, ratio of 0.4 and gap of
			// 20 give (240-20)/400 = 0.55; without reflection it is 1.
			scale = reflectionEnabled ? ((height * (1 - reflectionRatio) - reflectionGap) / (float) height) : 1;
			final int childHeightSpec = MeasureSpec.makeMeasureSpec((int) (scale * height), MeasureSpec.AT_MOST);
			final int childWidthSpec = MeasureSpec.makeMeasureSpec((int) (scale * getMeasuredWidth()), MeasureSpec.AT_MOST);
			scaledChild.measure(childWidthSpec, childHeightSpec);
		}
	}

	public void setSaturation(float sat) {
		// Skips rebuilding the filter when the value is unchanged, because the cover-flow
		// transform calls this for every child on every pass.
		if (sat != saturation) {
			saturation = sat;
			colorMatrix.setSaturation(saturation);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			paint.setColorFilter(filter);
		}
	}

	@TargetApi(11)
	@Override
	protected void dispatchDraw(Canvas canvas) {
		View child = getChildAt(0);
		// 在性能提升的基础上加如此判断，提高性能
		if (child != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// On API 11 and later the child is re-rendered into the bitmap only when it has
				// pending invalidations; earlier versions re-render it on every draw.
				if (child.isDirty()) {
					bitmap.eraseColor(Color.TRANSPARENT);
					child.draw(this.canvas);
				}
			} else {
				bitmap.eraseColor(Color.TRANSPARENT);
				child.draw(this.canvas);
			}
		}
		// The bitmap holds the child at its own origin, so drawing it at half the width difference
		// centres it horizontally, as onLayout does.
		canvas.drawBitmap(bitmap, (getWidth() - child.getWidth()) / 2, 0, paint);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			final int width = getMeasuredWidth();
			final int height = getMeasuredHeight();
			// The bitmap is reallocated only when the size changes, so repeated layouts at the
			// same size keep its contents.
			if (bitmap == null ||
					(bitmap.getWidth() != width || bitmap.getHeight() != height)) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.argb(0, 0, 0, 0));
				canvas = new Canvas(bitmap);
				canvas.drawColor(Color.TRANSPARENT);
			}
			final View child = getChildAt(0);
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();
			// Centres the child horizontally: a width of 300 and a child of 200 give left 50 and
			// right 250.
			final int childLeft = (width - childWidth) / 2;
			child.layout(childLeft, 0, width - childLeft, childHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureScaledChild();

		if (reflectionEnabled) {
			// Shrinks the wrapper's own width by the same scale used for the child.
			setMeasuredDimension((int) (getMeasuredWidth() * scale), getMeasuredHeight());
		}
	}
}
