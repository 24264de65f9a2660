/*
 * Draws a list of lyric lines centred horizontally, with the line at mNowLineIndex highlighted at
 * the vertical middle. The current line wraps into 16-character chunks stacked downward. Earlier
 * lines are laid out upward from the middle and later ones downward from the current line's last
 * chunk, both wrapping at 23 characters. Text sizes and spacing scale with the screen against a
 * 540 by 960 reference. Any exception while drawing, such as an index outside the list, is printed
 * and stops the lyric drawing.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.xiuxingzhe.bean.LrcContent;

public class LrcView extends TextView {

	private float mViewHeight;
	private float mViewWidth;

	private Paint mHighLightPaint;
	private Paint mNormalPaint;

	private float mLineSpacing = 35;
	private float mBaseTextSize = 23;

	private int mNowLineIndex = 0;

	private List<LrcContent> mSentenceEntities = new ArrayList<LrcContent>();
	private int screenWidth;
	private int screenHeight;

	private float xx = 0f;
	private float yy = 0f;
	
	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LrcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LrcView(Context context) {
		super(context);
		init();
	}

	private void init() {		
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Example: on a 1080 by 1920 screen xx and yy are 2, giving a 66 px highlight, 46 px
		// normal text and 70 px line spacing.
		xx = screenWidth / 540f;
		yy = screenHeight / 960f;
		
		
		setFocusable(true);

		mHighLightPaint = new Paint();
		mHighLightPaint.setAntiAlias(true);
		mHighLightPaint.setTextAlign(Paint.Align.CENTER);
		mNormalPaint = new Paint();
		mNormalPaint.setAntiAlias(true);
		mNormalPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Only stores the index; nothing here invalidates, so the change shows on the next redraw.
	 */
	public void setCurrentIndex(int currentIndex) {
		mNowLineIndex = currentIndex;
	}
	/**
	 * Scratch state reused by every onDraw; lines is cleared before each lyric is split.
	 */
	List<String> lines = new ArrayList<String>();
	String currentText;
	String currentSegment;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(null == canvas)
			return;
		Color color = new Color();
		mHighLightPaint.setColor(color.rgb(225,122,38));
		mNormalPaint.setColor(Color.WHITE);

		mHighLightPaint.setTextSize((mBaseTextSize+10)*xx);
		mHighLightPaint.setShadowLayer(2.0f, 3.0f, 3.0f, Color.BLACK);
		mHighLightPaint.setTypeface(Typeface.SERIF);

		mNormalPaint.setTextSize(mBaseTextSize*xx);
		mNormalPaint.setShadowLayer(2.0f, 3.0f, 3.0f, Color.BLACK);
		mNormalPaint.setTypeface(Typeface.SERIF);
		
		lines.clear();;
		
		try {
			float tempY = mViewHeight / 2;
			// baseline of the last drawn segment of the current line
			float lastLineY;
		currentText = mSentenceEntities.get(mNowLineIndex).getLrcName();
		if (currentText.length()>16) {
			// Ceiling division: 40 characters give 3 chunks, [0,16), [16,32) and [32,40).
			int num = currentText.length() % 16 == 0? currentText.length()/16 : currentText.length()/16 + 1;
			for (int i = 0; i < num; i++) {
				int start = i * 16;
				int end = (i+1)*16;
				if (end>currentText.length()) {
					end = currentText.length();
				}
				Log.i("test", "start:"+start+"end:"+end);
				lines.add(currentText.substring(start,end));
				
			}
			lastLineY = 0f;
			for (String string : lines) {
				canvas.drawText(string, mViewWidth/2, tempY, mHighLightPaint);
				// Remembered so the following lines start below the last chunk rather than below
				// the middle.
				lastLineY = tempY;
				tempY+=mLineSpacing*yy;
			}
		}else {
			tempY = mViewHeight / 2;
			canvas.drawText(currentText, mViewWidth/2, mViewHeight/2, mHighLightPaint);
			lastLineY = mViewHeight / 2;
		}
		
		

		tempY = mViewHeight / 2;
		// Each earlier line first moves up one spacing, then draws its chunks last to first while
		// moving up between them, so a wrapped line still reads top to bottom.
		for (int i = mNowLineIndex - 1; i >= 0; i--) {
			lines.clear();
			tempY -= mLineSpacing*yy;
			currentText = mSentenceEntities.get(i).getLrcName();
			if (currentText.length()>23) {
				int num = currentText.length() % 23 == 0? currentText.length()/23 : currentText.length()/23 + 1;
				for (int j = 0; j < num; j++) {
					int start = j * 23;
					int end = (j+1)*23;
					if (end>currentText.length()) {
						end = currentText.length();
					}
					lines.add(currentText.substring(start,end));
					
				}
				for (int j = lines.size()-1; j >=0; j--) {
					currentSegment = lines.get(j);
					canvas.drawText(currentSegment, mViewWidth/2, tempY, mNormalPaint);
					if (j!=0) {
						tempY -= mLineSpacing*yy;
					}
				}
			}else {
				canvas.drawText(currentText, mViewWidth/2, tempY, mNormalPaint);
			}
			
		}
		tempY = lastLineY;

		// Later lines step down one spacing and draw their chunks in order, adding spacing only
		// between chunks of the same line.
		for (int i = mNowLineIndex + 1; i < mSentenceEntities.size(); i++) {
			lines.clear();;
			tempY += mLineSpacing*yy;
			currentText = mSentenceEntities.get(i).getLrcName();
			if (currentText.length()>23) {
				int num = currentText.length() % 23 == 0? currentText.length()/23 : currentText.length()/23 + 1;
				for (int j = 0; j < num; j++) {
					int start = j * 23;
					int end = (j+1)*23;
					if (end>currentText.length()) {
						end = currentText.length();
					}
					lines.add(currentText.substring(start,end));
					
				}
				for (int j = 0; j < lines.size(); j++) {
					
					currentSegment = lines.get(j);
					canvas.drawText(currentSegment, mViewWidth/2, tempY, mNormalPaint);
					if (j!=lines.size()-1) {
						tempY += mLineSpacing*yy;
					}
				}
			}else {
				canvas.drawText(currentText, mViewWidth/2, tempY, mNormalPaint);
			}
			
	
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}


	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// These sizes place the text; before the first size change both are 0, so text centres on
		// the origin.
		mViewHeight = h;
		mViewWidth = w;
	}
	
	public void setmSentenceEntities(List<LrcContent> mSentenceEntities) {
		// Keeps the caller's list itself, so later changes to it show on the next draw.
		this.mSentenceEntities = mSentenceEntities;
	}

}
