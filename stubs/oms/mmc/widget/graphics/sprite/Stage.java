// Stand-in for the maker's graphics library (oms.mmc.widget.graphics.sprite): the sprites of a Scene,
// the size they move in and the frame interval.
package oms.mmc.widget.graphics.sprite;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class Stage {
    private final List<Sprite> sprites = new ArrayList<Sprite>();
    private int width;
    private int height;
    private int frameInterval;

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void addSprite(Sprite sprite) {
        sprites.add(sprite);
    }

    public Sprite getSprite(int index) {
        return sprites.get(index);
    }

    public int getSpriteCount() {
        return sprites.size();
    }

    /** Milliseconds between frames. */
    public void setFrameInterval(int millis) {
        frameInterval = millis;
    }

    int getFrameInterval() {
        return frameInterval;
    }

    void draw(Canvas canvas) {
        for (Sprite sprite : sprites) {
            sprite.render(canvas);
        }
    }
}
