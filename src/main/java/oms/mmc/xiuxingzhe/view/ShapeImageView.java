/*
 * Clips the image drawing to a rounded rectangle with 6 dp corners, rebuilt on each draw from the
 * current view size. markEnded switches the image to greyscale through a colour filter.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image with rounded corners; markEnded greys it out for an activity that is over.
 */
public class ShapeImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    public void markEnded() {
        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 turns every colour into grey; nothing here clears the filter again.
        grey.setSaturation(0);
        setColorFilter(new ColorMatrixColorFilter(grey));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Save and restore keep the clip from affecting anything drawn after the image.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
