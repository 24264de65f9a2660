package oms.mmc.xiuxing.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The old reader's page: shows the front page bitmap at the page size the reader gives. The back
 * bitmap holds the page that the next forward turn brings.
 */
public class PageView extends View {
	private final int pageWidth;
	private final int pageHeight;
	private Bitmap front;
	private Bitmap back;

	public PageView(Context context, int width, int height) {
		super(context);
		pageWidth = width;
		pageHeight = height;
	}

	public void setBitmaps(Bitmap front, Bitmap back) {
		this.front = front;
		this.back = back;
	}

	/** Drops the prepared back page; the front page stays shown. */
	public void reset() {
		back = front;
	}

	/** True when the back bitmap holds another page than the front one. */
	public boolean hasBackPage() {
		return back != null && back != front && !back.sameAs(front);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(pageWidth, pageHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (front != null) {
			canvas.drawBitmap(front, 0, 0, null);
		}
	}
}
