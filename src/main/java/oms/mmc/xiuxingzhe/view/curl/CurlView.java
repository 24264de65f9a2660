package oms.mmc.xiuxingzhe.view.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A page view that turns pages by dragging: drag left to turn to the next page, right to the
 * previous one. The page being turned slides with the finger, showing its tinted back along the
 * turning edge, and the turn completes when it is released past a quarter of the page width.
 * Page images come from a CurlPageProvider.
 */
public class CurlView extends View {

	/** Supplies page images and moves the reading position when a turn completes. */
	public interface CurlPageProvider {
		/** Draws into page the current page (index 0), the next (above 0) or the previous (below 0). */
		void updatePage(CurlPage page, int width, int height, int index);

		boolean canGoForward();

		boolean canGoBackward();

		void goForward();

		void goBackward();
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(int width, int height);
	}

	private CurlPageProvider pageProvider;
	private OnSizeChangedListener sizeChangedObserver;
	private final CurlPage currentPage = new CurlPage();
	private final CurlPage turningPage = new CurlPage();
	/** Margins as fractions of the view size: left, top, right, bottom. */
	private final RectF margins = new RectF();
	private final RectF pageRect = new RectF();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint tintPaint = new Paint();
	private final int touchSlop;
	private float downX;
	private float dragX;
	/** 1 while turning forward, -1 backward, 0 otherwise. */
	private int direction;
	/** Set when a gesture asked for a turn the provider refused. */
	private boolean blocked;

	public CurlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CurlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageProvider(CurlPageProvider pageProvider) {
		this.pageProvider = pageProvider;
		refreshPages();
	}

	/** Called with the view size each time it changes, before the pages are redrawn. */
	public void setSizeChangedObserver(OnSizeChangedListener observer) {
		this.sizeChangedObserver = observer;
	}

	public void setMargins(float left, float top, float right, float bottom) {
		margins.set(left, top, right, bottom);
		updatePageRect();
		refreshPages();
	}

	/** Asks the provider for the current page again and redraws. */
	public void refreshPages() {
		direction = 0;
		dragX = 0;
		if (pageProvider != null && pageRect.width() > 0 && pageRect.height() > 0) {
			pageProvider.updatePage(currentPage, (int) pageRect.width(), (int) pageRect.height(), 0);
		}
		invalidate();
	}

	public void onPause() {
		direction = 0;
		dragX = 0;
	}

	public void onResume() {
		refreshPages();
	}

	private void updatePageRect() {
		int w = getWidth();
		int h = getHeight();
		pageRect.set(w * margins.left, h * margins.top, w - w * margins.right, h - h * margins.bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updatePageRect();
		if (sizeChangedObserver != null) {
			sizeChangedObserver.onSizeChanged(w, h);
		}
		refreshPages();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pageProvider == null) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				dragX = 0;
				direction = 0;
				blocked = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = x - downX;
				if (direction == 0 && !blocked && Math.abs(dx) > touchSlop) {
					if (dx < 0 && pageProvider.canGoForward()) {
						direction = 1;
					} else if (dx > 0 && pageProvider.canGoBackward()) {
						direction = -1;
					} else {
						blocked = true;
					}
					if (direction != 0) {
						pageProvider.updatePage(turningPage, (int) pageRect.width(), (int) pageRect.height(), direction);
					}
				}
				if (direction != 0) {
					dragX = direction == 1 ? Math.min(0, dx) : Math.max(0, dx);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (direction != 0 && Math.abs(dragX) > pageRect.width() / 4) {
					if (direction == 1) {
						pageProvider.goForward();
					} else {
						pageProvider.goBackward();
					}
				}
				refreshPages();
				return true;
			case MotionEvent.ACTION_CANCEL:
				direction = 0;
				dragX = 0;
				invalidate();
				return true;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float fold = Math.min(Math.abs(dragX), pageRect.width()) / 6;
		if (direction == 1) {
			// the next page lies underneath, the current one slides off to the left
			drawPage(canvas, turningPage, 0, 0);
			drawPage(canvas, currentPage, dragX, fold);
		} else if (direction == -1) {
			// the previous page slides in from the left over the current one
			drawPage(canvas, currentPage, 0, 0);
			drawPage(canvas, turningPage, dragX - pageRect.width(), fold);
		} else {
			drawPage(canvas, currentPage, 0, 0);
		}
	}

	/** Draws a page's front shifted by offsetX, and its back along the right edge when fold > 0. */
	private void drawPage(Canvas canvas, CurlPage page, float offsetX, float fold) {
		Bitmap front = page.getBitmap(CurlPage.SIDE_FRONT);
		if (front == null) {
			return;
		}
		RectF dst = new RectF(pageRect);
		dst.offset(offsetX, 0);
		canvas.drawBitmap(front, null, dst, bitmapPaint);
		tint(canvas, dst, page.getColor(CurlPage.SIDE_FRONT));
		Bitmap back = page.getBitmap(CurlPage.SIDE_BACK);
		if (fold > 0 && back != null) {
			RectF strip = new RectF(dst.right - fold, dst.top, dst.right, dst.bottom);
			canvas.save();
			canvas.clipRect(strip);
			canvas.drawBitmap(back, null, dst, bitmapPaint);
			tint(canvas, strip, page.getColor(CurlPage.SIDE_BACK));
			canvas.restore();
		}
	}

	private void tint(Canvas canvas, RectF rect, int color) {
		if (Color.alpha(color) != 0) {
			tintPaint.setColor(color);
			canvas.drawRect(rect, tintPaint);
		}
	}
}
