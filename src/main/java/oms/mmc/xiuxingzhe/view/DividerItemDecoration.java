/*
 * Draws a 2-pixel light-grey bar above every RecyclerView item except the one at adapter position
 * 0: getItemOffsets reserves the gap, and onDraw paints into it.
 */
package oms.mmc.xiuxingzhe.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private float dividerHeight;
	private Paint dividerPaint = new Paint();

	public DividerItemDecoration() {

		dividerPaint.setAntiAlias(true);
		dividerPaint.setColor(0xFFf2f2f2);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		//设置顶部空余区域高度
		if (parent.getChildAdapterPosition(view) != 0) {
			// onDraw reads this height, so bars stay zero-high until some non-first item has had
			// its offsets computed.
			dividerHeight = 2;
			outRect.top = 2;

		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);

		View child = null;
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			child = parent.getChildAt(i);
			if (parent.getChildAdapterPosition(child) != 0) {
				// The bar fills the gap reserved above the child, running between the parent's
				// left and right padding.
				float top = child.getTop() - dividerHeight;
				float left = parent.getPaddingLeft();
				float bottom = child.getTop();
				float right = parent.getWidth() - parent.getPaddingRight();
				c.drawRect(left, top, right, bottom, dividerPaint);
			}
		}
	}

}
