/*
 * ViewPager that, after its own drawing, paints a rounded rectangle with a 10 dp corner radius
 * over its full bounds using fillPaint. onLayout resizes that rectangle to the view's current
 * size.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import oms.mmc.util.AppUtils;

public class CircleViewPager extends ViewPager {
    private RectF bounds;
    private RectF clipRect;
    private Paint fillPaint;
    private Paint strokePaint;
    private int radius;

    public CircleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        radius = AppUtils.dipToPx(context, 10f);
        // The view has not been laid out during construction, so these are 0 here; onLayout
        // supplies the real size.
        final int width = getWidth();
        final int height = getHeight();

        clipRect = new RectF();
        clipRect.set(0, 0, width, height);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFFFFFFF);
        // A stroke width of 0 draws a hairline one pixel wide, whatever the canvas scale.
        strokePaint.setStrokeWidth(0f);

        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // fillPaint keeps the default Paint color and fill style, with only anti-aliasing added.
        canvas.drawRoundRect(clipRect, radius, radius, fillPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Uses local coordinates: with l 20 and r 320 the rectangle is 300 px wide, starting at x
        // 0.
        clipRect.set(0, 0, r - l, b - t);
    }
}
