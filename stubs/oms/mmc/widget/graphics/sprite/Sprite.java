// Stand-in for the maker's graphics library (oms.mmc.widget.graphics.sprite): something placed on a
// Stage at a position and scale; subclasses draw it at the origin.
package oms.mmc.widget.graphics.sprite;

import android.graphics.Canvas;

public abstract class Sprite {
    private float x;
    private float y;
    private float scaleX = 1f;
    private float scaleY = 1f;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /** {x, y}. */
    public float[] getPosition() {
        return new float[]{x, y};
    }

    void render(Canvas canvas) {
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(scaleX, scaleY);
        draw(canvas);
        canvas.restore();
    }

    protected abstract void draw(Canvas canvas);
}
