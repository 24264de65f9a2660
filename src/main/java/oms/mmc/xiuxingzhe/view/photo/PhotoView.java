/*
 * Shows a picture fitted into the view and lets the user zoom and pan it. Two matrices make up the
 * drawn transform. baseMatrix fits the drawable, centred and keeping its aspect, and is rebuilt
 * when the drawable or the view size changes. zoomMatrix holds the user's zoom and pan on top of
 * it and is cleared with each new drawable. Every change goes through applyMatrix, which joins the
 * two, pulls the picture back over the view and hands the result to ImageView.
 */
package oms.mmc.xiuxingzhe.view.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view and lets the user zoom it (pinch or double tap, up
 * to MAX_SCALE) and pan it while zoomed. Click and long-click listeners work as on any view.
 */
public class PhotoView extends ImageView {

    /**
     * Upper bound of the zoom scale relative to the fitted picture; the lower bound is 1, the
     * fitted size.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The matrix scale type is what makes ImageView draw with the matrix passed to
        // setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Pans only while zoomed. The scroll distances are old minus new position, so they
                // are negated to move the picture with the finger.
                if (getScale() > 1f) {
                    zoomMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: any zoom above 1 returns to the fitted view, otherwise it
                // zooms to 2x around the tap.
                if (getScale() > 1f) {
                    zoomMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap wait, so a double tap does not also count as a
                // click.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    private void resetZoom() {
        // also called by ImageView's constructor, before the matrices exist
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // while zoomed the picture takes the drags, so the pager does not turn the page
        ViewParent parent = getParent();
        if (parent != null) {
            // Released again on up or cancel, and never requested at scale 1, so an unzoomed
            // picture leaves swipes to the parent.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1f
                    && event.getActionMasked() != MotionEvent.ACTION_UP
                    && event.getActionMasked() != MotionEvent.ACTION_CANCEL);
        }
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Reads the x scale of zoomMatrix alone, so 1 means fitted size however baseMatrix scales.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps the resulting scale to 1..MAX_SCALE and applies only the ratio. At scale 2.5 a
        // factor of 1.5 gives 3.75, clamped to 3, so postScale is 1.2.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /** Fits the picture into the view, centred, keeping its aspect ratio. */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // With no drawable, no intrinsic size or a view not yet laid out, baseMatrix stays
        // identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps the zoomed picture over the view (or centred where it is smaller) and draws it. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            int w = getWidth(), h = getHeight();
            if (rect.width() <= w) {
                // A picture narrower than the view is centred. Width 800 in a 1000 view with left
                // at 150 moves by 100 - 150 = -50.
                dx = (w - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                // A wider picture is pulled flush so no gap shows at its left edge; the right edge
                // is handled the same way below.
                dx = -rect.left;
            } else if (rect.right < w) {
                dx = w - rect.right;
            }
            if (rect.height() <= h) {
                dy = (h - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < h) {
                dy = h - rect.bottom;
            }
            // The shift is also stored in zoomMatrix, so the correction carries into the next
            // gesture instead of snapping back.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
