/*
 * Lays out up to ten characters in top-to-bottom columns and sizes its own width to them.
 * onMeasure takes the height from the measure spec and, the first time, calls updateLayout to
 * derive column width, row height and column count from the paint and text length. onDraw crops
 * the background bitmap to that area and calls drawVertical. setText and setTextSize rerun
 * updateLayout once a height is known, and a Handler, if set, gets message 1 when the laid-out
 * width changes.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import oms.mmc.xiuxingzhe.util.DensityUtils;

/**
 * 自定义TextView，文字为竖向排列
 */
public class VerticalTextView extends TextView {

	private int x = 0;
	
	private int y = 0;
	
	private int textWidth = 0;//文本占据宽度
	
	private int height = 0;
	
	private int lineHeight = 0;
	
	private float textSize = 16;
	
	private int columns = 0;
	
	private int lineWidth = 0;//每一行占据的宽度
	
	private int textLength = 0;
	
	private int lastWidth = 0;
	
	private String text = "";
	
	private Handler handler = null;
	
	private Paint paint;
	
	/**
	 * Field initializers run after the TextView constructor, so this captures the background set
	 * from XML once; later background changes are not seen.
	 */
	BitmapDrawable bd = (BitmapDrawable) this.getBackground();
	
	private Matrix matrix;
	
	public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawing();
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawing();

		// A missing textSize attribute or one with a unit suffix makes parsing throw, which is
		// swallowed and leaves the default of 16.
		try {
			String textSize = attrs.getAttributeValue(null, "textSize");
			this.textSize = Float.parseFloat(textSize);
			this.textSize = DensityUtils.dipToPx(context, this.textSize);
		} catch (Exception e) {
		}
	}

	/** The matrix and text paint that onDraw uses; both constructors set them up. */
	private void initDrawing() {
		matrix = new Matrix();
		paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		// 字体抗锯齿
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
	}

	/**
	 * 根据xml的设定获取宽度
	 */
	private int measureWidth(int measureSpec, int textWidth, int columns) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = 500;
		}
		return result;
	}

	/**
	 * 根据xml的设定获取高度
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = 180; //默认180
		}

		// A non-zero height tells setText and setTextSize that measuring has happened.
		height = result;

		return result;
	}

	private void updateLayout() {
		paint.setTextSize(textSize);
		if (lineWidth == 0) {
			
			float[] widths = new float[1];		
			paint.getTextWidths("正", widths);
			// With a 16 px glyph width this gives ceil(16 * 1.1 + 2) = 20; a width from
			// setLineWidth or an earlier call is kept.
			lineWidth = (int)Math.ceil(widths[0] * 1.1 + 2.0);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		lineHeight = (int) (Math.ceil(fm.descent - fm.top) * 1.0);

		// Up to five characters give two columns and six to ten give three, so with 20 px columns
		// eight characters make textWidth 60.
		columns = 0;
		if (textLength <= 5) {
			columns = 1;
		} else if (textLength > 5 && textLength <=10)  {
			columns = 2;
		}
		columns = columns + 1;

		textWidth = lineWidth * columns;
		
		layout(getLeft(), getTop(), getLeft()+textWidth, getBottom());
	}
	
	/**
	 * 竖向绘制文本
	 */
	private void drawVertical(Canvas canvas, String content) {
		String text;
		y = 0;
		x = lineWidth;
		for (int i = 0; i < textLength; i++) {
			char ch = content.charAt(i);
			if (ch == '\n') {
				x = x + lineWidth;
				y = 0;
			} else {
				y = y + lineHeight;
				// A character that would pass the bottom moves to the next column and is retried
				// via i--; the y > lineHeight test lets a column's first row always draw, so a
				// view shorter than one row cannot loop forever. With height 180 and lineHeight 40
				// each column holds four characters.
				if (y > height && y > lineHeight) {
					x = x + lineWidth;
					y = 0;
					i--;
				} else {
					text = String.valueOf(ch);
					canvas.drawText(text, x, y, paint);
				}
			}
		}
	}

	public int getTextWidth() {
		return textWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (bd != null) {
			Bitmap bitmap = bd.getBitmap();
			// createBitmap throws if textWidth or height exceed the background bitmap's size.
			Bitmap output = Bitmap.createBitmap(bitmap, 0, 0, textWidth, height);
			canvas.drawBitmap(output, matrix, paint);
		}
		drawVertical(canvas, text);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int height = measureHeight(heightMeasureSpec);

		int width = measureWidth(widthMeasureSpec, textWidth, columns);

		if (textWidth == 0) {
			updateLayout();
		}
	
		setMeasuredDimension(width, height);
		
		//文本区域变化通知
		if (lastWidth != getWidth()) {
			lastWidth = getWidth();
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setLineWidth(int width) {
		lineWidth = width;
	}
	
	public final void setText(String t) {
		// 最多显示10个字
		if (t.length() >= 10) {
			this.text = t.substring(0, 10);
			this.textLength = 10;
		} else {
		this.text = t;
		this.textLength = t.length();
		}
		
		if (height > 0) {
			updateLayout();
		}
	}

	@Override
	public final void setTextColor(int color) {
		paint.setColor(color);
	}

	@Override
	public final void setTextSize(float size) {
		// lineWidth stays as first computed, so only the row height follows a new size.
		if (size != paint.getTextSize()) {
			textSize = size;
			if (height > 0) {
				updateLayout();
			}
		}
	}
}
