/*
 * GridView that paints a shelf image tiled behind its children before the normal child drawing.
 * Tiling starts at the first child's top, so the shelf rows follow the grid rows as it scrolls.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.GridView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class BookcaseGridView extends GridView {
	/**
	 * Decoded once at construction; dispatchDraw replaces it with a copy scaled to the view width.
	 */
	private Bitmap shelfBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.xiuxing_bookshelf_layer_center);

	public BookcaseGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 缩放Bitmap
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int screenWidth,
			int screenHeight) {
		// Scales each axis on its own: a 200x50 bitmap with targets 400 and 50 gives scaleX 2.0
		// and scaleY 1.0; the final true enables filtering.
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();

		float scaleX = (float) screenWidth / bitmapWidth;
		float scaleY = (float) screenHeight / bitmapHeight;

		matrix.postScale(scaleX, scaleY);

		return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix, true);
	}

	/**
	 * 重写GridView的dispatchDraw()方法，平铺书架背景
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int top = 0;
		if (this.getChildCount() > 0)
			top = this.getChildAt(0).getTop();
		int width = this.getWidth();
		int height = this.getHeight();
		// 缩放Bitmap
		shelfBitmap = BookcaseGridView.scaleBitmap(shelfBitmap, width,
				shelfBitmap.getHeight());
		int bitmapWidth = shelfBitmap.getWidth();
		int bitmapHeight = shelfBitmap.getHeight();
		// 绘制整个背景图
		for (int y = top; y < height; y += bitmapHeight) {
			for (int x = 0; x < width; x += bitmapWidth) {
				canvas.drawBitmap(shelfBitmap, x, y, null);
			}
		}

		// Children are drawn after the tiles so they sit on top of the shelves.
		super.dispatchDraw(canvas);
	}
}
