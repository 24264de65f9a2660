/*
 * Draws a chart background grid onto a canvas. It puts dashed vertical lines at each column
 * boundary across the plot rectangle, a dashed horizontal line along the plot top and a second
 * line along the plot bottom. Both horizontal lines span only the inner rectangle's width. Callers
 * must set positive row and column counts before drawing, because columnX and rowY divide the plot
 * size by them and both start at zero.
 */
package oms.mmc.xiuxingzhe.view;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

import oms.mmc.widget.graphics.core.CanvasDrawer;

public class GridChartView extends CanvasDrawer {

	private RectF plotBounds;
	private RectF innerBounds;
	private Paint paint;
	private int rows;
	private int columns;

	public GridChartView(int plotLeft, int plotTop, int plotRight, int plotBottom, int innerLeft,
						 int innerTop, int innerRight, int innerBottom) {
		plotBounds = new RectF(plotLeft, plotTop, plotRight, plotBottom);
		innerBounds = new RectF(innerLeft, innerTop, innerRight, innerBottom);
		paint = new Paint();
		// STROKE style makes drawPath outline each path rather than fill it.
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	@Override
	protected void drawGrid(Canvas canvas) {
		// Drawing columns + 1 lines includes both outer edges; a 400-wide plot starting at x 0
		// with 4 columns puts lines at 0, 100, 200, 300 and 400.
		for (int i = 0; i < columns + 1; ++i) {
			float x = columnX(i);
			Path path = new Path();
			path.moveTo(x, plotBounds.top);
			path.lineTo(x, plotBounds.bottom);
			PathEffect effect = new DashPathEffect( new float[]{5,5,5,5}, 1);
			paint.setPathEffect(effect);
			canvas.drawPath(path, paint);
		}

		Path path = new Path();
		// rowY(rows) equals plotBounds.top, since bottom minus height / rows * rows is bottom
		// minus height.
		float y = rowY(rows);
		path.moveTo(innerBounds.left, y);
		path.lineTo(innerBounds.right, y);
		PathEffect effect = new DashPathEffect( new float[]{5,5,5,5}, 1);
		paint.setPathEffect(effect);
		canvas.drawPath(path, paint);

		y = rowY(0);
		Path grid = new Path();
		grid.moveTo(innerBounds.left, y);
		grid.lineTo(innerBounds.right, y);
		// The paint is shared across all three passes, so the dash effect set above stays on it
		// until it is replaced here.
		effect = new PathEffect();
		paint.setPathEffect(effect);
		canvas.drawPath(grid, paint);
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setLineColor(int color) {
		paint.setColor(color);
	}

	public float columnX(int index) {
		return plotBounds.left + plotBounds.width() / columns * index;
	}

	public float rowY(int index) {
		return plotBounds.bottom - plotBounds.height() / rows * index;
	}

}
