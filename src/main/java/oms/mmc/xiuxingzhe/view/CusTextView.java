/*
 * View that draws a string wrapped into lines by measured text width. onMeasure takes the
 * available width and derives a single line height from the bounds of the whole text. It then
 * rebuilds lines through layoutLines, which calls measureLine repeatedly. onDraw draws each line's
 * [startIndex, endIndex) range at fixed baseline steps. setText clears lines and requests layout,
 * so lines are valid only after the next measure pass; null or empty text measures as 0x0 and
 * draws nothing.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import oms.mmc.xiuxingzhe.util.DensityUtils;

public class CusTextView extends View
{
	protected String text; // 需要显示的文字
	/**
	 * In pixels; the attrs constructor replaces it with a px value converted from dp.
	 */
	protected float textSize = 35f; // 文字大小

	protected float paddingLeft = 0; // 需要额外的左padding
	protected float paddingRight = 0; // 需要额外的右padding
	protected float paddingTop = 0; // 需要的额外顶部padding
	protected float topOffset = 7f; // 微调

	protected float lineSpacing = 5f;
	protected int maxWidth = 320; // 最大的宽度
	protected float lineHeight = 20; // 每一行的高度，getTextBounds获取得到
	protected int lineCount;
	protected int maxLines = -1; // 最多计入高度的行数，-1 表示不限
	protected ArrayList<Line> lines = new ArrayList<Line>(0);
	protected Paint textPaint;

	/**
	 * Half-open index range of text, passed straight to drawText as start and end.
	 */
	public class Line
	{
		public int startIndex;
		public int endIndex;

		public Line(int start, int end)
		{
			startIndex = start;
			endIndex = end;
		}

		@Override
		public String toString()
		{
			return "LineParams [startIndex=" + startIndex + ", endIndex=" + endIndex + "]";
		}
	}

	public CusTextView(Context context)
	{
		super(context);

		initPaint();
	}

	public CusTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initPaint();
	}

	public CusTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		try {
            // Reads textSize as a plain dp number from the null namespace. A missing or unparsable
            // value, or null attrs, falls back to 15 dp. Every constructor creates textPaint,
            // which layout and drawing need.
            textSize = Float.parseFloat(attrs.getAttributeValue(null, "textSize"));
            textSize = DensityUtils.dipToPx(context,textSize);
        } catch (Exception e) {
            textSize = DensityUtils.dipToPx(context,15);
        }

		initPaint();
	}

	/** Creates textPaint at the current textSize; every constructor calls it last. */
	private void initPaint() {
		textPaint = new Paint();
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
	}

	/**
	 * Each line starts where the previous one ended, and measureLine always advances at least one
	 * character, so the loop ends once the text length is reached. It needs non-empty text and a
	 * cleared list.
	 */
	private void layoutLines(){
		int lineStart = 0;
		int lineEnd = 0;
		do{
			int[] result = measureLine(lineStart);
			Line line = new Line(result[0], result[1]);
			lines.add(line);
			lineEnd = result[1];

			if(lineEnd >= text.length()){
				break;
			}
			lineStart = lineEnd;
		}while(true);
	}

	/**
	 * 是否超出文本的index
	 */
	private boolean isOutOfText(int lineStart,int maxCharCount){
		// Ending exactly at the text length is allowed; only going past it counts as out of text.
		return (lineStart + maxCharCount) > text.length();
	}

	/**
	 * 文本是否符合line条件
	 */
	private boolean fitsWidth(int lineStartIndex,int maxCharCount,int maxWidth){
		float textWidth = textPaint.measureText(text, lineStartIndex, lineStartIndex+maxCharCount);
		return textWidth <= maxWidth;
	}

	/**
	 * 计算每一行的字数
	 * @param lineStart
	 * @return 字段： [开始index， 结束index]
	 */
	private int[] measureLine(int lineStart){
		int lineEnd = 0;

		// Guesses the count from the first character's width; the max with 1 avoids dividing by
		// zero on a zero-width character. Example: with maxWidth 300 and a 30 px first character
		// the guess is 10.
		int textWidth = (int) textPaint.measureText(text, lineStart, lineStart+1);
		textWidth = Math.max(textWidth, 1);
		int charCount = maxWidth / textWidth;
		if (isOutOfText(lineStart, charCount)){
			charCount = text.length() - lineStart;
		}

		//在限定宽度内，寻找合理的结束字段
		if (fitsWidth(lineStart, charCount, maxWidth)){
			do{
				//小于最大宽度，并且没有越界，继续增加文本长度
				charCount++;
			}while(!isOutOfText(lineStart, charCount) && fitsWidth(lineStart, charCount, maxWidth));
			// The loop exits one past the last count that fits or stays in the text: with 5
			// characters left, 5 fits and 6 is out, so lineEnd is lineStart + 5.
			lineEnd = lineStart + charCount - 1;
		}else{
			do{
				//大于最大宽度，一直减小
				charCount--;
			}while(!fitsWidth(lineStart, charCount, maxWidth));
			lineEnd = lineStart + charCount;
		}
		// Keeps at least one character per line even when a single character is wider than
		// maxWidth.
		lineEnd = Math.max(lineEnd, lineStart + 1);
		return new int[]{lineStart,lineEnd};
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (TextUtils.isEmpty(text))
		{
			return;
		}

		for(int i=0;i<lines.size();i++){
			if(i == 0){
				canvas.drawText(text, lines.get(i).startIndex, lines.get(i).endIndex,paddingLeft,paddingTop + lineHeight, textPaint);
			}else{
				// Baselines step by lineHeight + lineSpacing: with lineHeight 20, spacing 5 and
				// paddingTop 0 they fall at 20, 45, 70.
				canvas.drawText(text, lines.get(i).startIndex, lines.get(i).endIndex,paddingLeft,paddingTop + lineHeight+(lineHeight+lineSpacing)*i, textPaint);
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (TextUtils.isEmpty(text))
		{
			setMeasuredDimension(0, 0);
			return;
		}

		// Takes the spec size as the wrap width whatever the mode.
		int contentWidth = MeasureSpec.getSize(widthMeasureSpec);

		// 内容的宽度
		maxWidth = (int) (contentWidth - paddingLeft - paddingRight);

		// 每一行的高度
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		// A single height for every line, taken from the bounds of the entire text.
		lineHeight = bounds.bottom - bounds.top;

		int sizeHeight = 0;
		maxLines = -1;
		this.lines.clear();
		layoutLines();

		lineCount = lines.size();
		// 设置限定的最大行数
		maxLines = maxLines > 0 ? Math.min(lineCount, maxLines) : lineCount;

		// Example: 3 lines, lineHeight 20, spacing 5, paddingTop 0, topOffset 7 give 7 + 10 + 60 =
		// 77; compound += onto the int truncates each float sum.
		if (maxLines > 0)
		{
			// 最上的高度
			sizeHeight += paddingTop + topOffset;
			// 行与行之间的间隙
			sizeHeight += (maxLines - 1) * lineSpacing;
			// 每一行均一的高度
			sizeHeight += maxLines * lineHeight;
		}

		int measuredHeight = sizeHeight;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		// UNSPECIFIED keeps the content height, AT_MOST caps it at the spec size, and EXACTLY uses
		// the spec size.
		switch (specMode)
		{
		case MeasureSpec.UNSPECIFIED:
			break;
		case MeasureSpec.AT_MOST:
			measuredHeight = Math.min(sizeHeight, specSize);
			break;
		case MeasureSpec.EXACTLY:
			measuredHeight = specSize;
			break;
		default:
			break;
		}

		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);

	}

	public void setText(String text)
	{
		this.text = text;
		// Lines are rebuilt in onMeasure, which requestLayout triggers.
		lines.clear();
		// 强制要求重新计算大小；及被重绘
		requestLayout();
		invalidate();
	}

}
