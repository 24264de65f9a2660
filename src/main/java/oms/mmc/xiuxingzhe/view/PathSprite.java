/*
 * Sprite that draws a stored Path with its own anti-aliased Paint, whose stroke width, colour and
 * style the setters adjust.
 */
package oms.mmc.xiuxingzhe.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import oms.mmc.widget.graphics.sprite.Sprite;

public class PathSprite extends Sprite {
    
    private Path path;
    private Paint paint;

    public PathSprite(Path path) {
        super();

        // The Path is kept by reference, so later edits to it show on the next draw.
        this.path = path;

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }
}
