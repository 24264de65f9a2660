/*
 * Paints a full background ring and, over it, a round-capped arc whose sweep is progress times 360
 * degrees, centred in the largest square inside the bounds. Instances are made only through
 * Builder, which supplies the stroke width and both colours. setProgress clamps the value and asks
 * the host to redraw.
 */
package oms.mmc.xiuxingzhe.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A ring whose arc shows progress 0..1 clockwise from the top. "progress" is animated through
 * setProgress.
 */
public class RingDrawable extends Drawable {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Stroke width in pixels of both the ring and the arc.
     */
    private final int ringSize;
    private float progress;

    private RingDrawable(int ringSize, int arcColor, int bgColor) {
        this.ringSize = ringSize;
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(ringSize);
        bgPaint.setColor(bgColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ringSize);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(arcColor);
    }

    public void setProgress(float progress) {
        // Values outside 0..1 are clamped, so 1.3 draws a full circle and -0.2 draws none.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float half = ringSize / 2f;
        float size = Math.min(b.width(), b.height());
        // The oval is inset by half the stroke so the stroke stays inside the square. For example,
        // bounds of 100x80 with ringSize 10 give size 80 and an oval from (15,5) to (85,75), whose
        // stroke reaches 10..90 by 0..80.
        float left = b.left + (b.width() - size) / 2f + half;
        float top = b.top + (b.height() - size) / 2f + half;
        oval.set(left, top, left + size - ringSize, top + size - ringSize);
        canvas.drawOval(oval, bgPaint);
        // Starts at -90 degrees, which is the top, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90f, 360f * progress, false, arcPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter reach only the arc paint; the background ring keeps its own.
        arcPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arcPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        /**
         * The defaults give a 10 px white arc on a transparent ring.
         */
        private int ringSize = 10;
        private int arcColor = 0xffffffff;
        private int bgColor = 0x00000000;

        public Builder setRingSize(int ringSize) {
            this.ringSize = ringSize;
            return this;
        }

        public Builder setArcColor(int arcColor) {
            this.arcColor = arcColor;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public RingDrawable build() {
            return new RingDrawable(ringSize, arcColor, bgColor);
        }
    }
}
