/*
 * Replaces its text range with a background drawable box and draws the text centred in it. getSize
 * and draw both compute the box width through boxWidth with the same text size, so the advance
 * reported to the layout matches what is drawn.
 */
package oms.mmc.xiuxingzhe.view.count;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Draws one group of countdown digits on a background drawable. The box is at least itemSize wide
 * (a size of 0 or below fits the text), with the padding inside and half the gap on each side.
 * textSize 0 keeps the text view's size.
 */
public class CountDownBackgroundSpan extends ReplacementSpan {
    private final Drawable background;
    private final int textSize;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int itemSize;
    private int gap;

    public CountDownBackgroundSpan(Drawable background, int textSize) {
        this.background = background;
        this.textSize = textSize;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    /**
     * Adds the horizontal padding to the text width and raises the result to itemSize. For
     * example, text 30 px wide with padding 4 and 4 and itemSize 50 gives 50.
     */
    private int boxWidth(Paint paint, CharSequence text, int start, int end) {
        int textWidth = (int) Math.ceil(paint.measureText(text, start, end));
        return Math.max(itemSize, textWidth + paddingLeft + paddingRight);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (textSize > 0) {
            // Sets the size on the shared paint so that measuring here matches drawing in draw.
            paint.setTextSize(textSize);
        }
        if (fm != null) {
            paint.getFontMetricsInt(fm);
            // Grows the line metrics by the vertical padding so the layout leaves room for the box
            // above and below the text.
            fm.top -= paddingTop;
            fm.ascent -= paddingTop;
            fm.bottom += paddingBottom;
            fm.descent += paddingBottom;
        }
        // With a box of 50 and a gap of 10, the span advances 60 px.
        return boxWidth(paint, text, start, end) + gap;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
        int width = boxWidth(paint, text, start, end);
        // Half the gap goes before the box; with an odd gap the extra pixel falls after it,
        // because gap / 2 rounds down.
        int left = (int) x + gap / 2;
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The box runs from paddingTop above the ascent to paddingBottom below the descent, around
        // baseline y.
        background.setBounds(left, y + fm.ascent - paddingTop, left + width, y + fm.descent + paddingBottom);
        background.draw(canvas);
        float textWidth = paint.measureText(text, start, end);
        // Centres the text horizontally; the 30 px text in a 50 px box starts 10 px in.
        canvas.drawText(text, start, end, left + (width - textWidth) / 2f, y, paint);
    }
}
