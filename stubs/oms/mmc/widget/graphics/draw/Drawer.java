// Stand-in for the maker's graphics library (oms.mmc.widget.graphics.draw): one thing a
// SimpleAnimView paints, every frame while it asks for frames.
package oms.mmc.widget.graphics.draw;

import android.content.Context;
import android.graphics.Canvas;

public abstract class Drawer {
    private DrawManager manager;

    void attach(DrawManager manager) {
        this.manager = manager;
    }

    public DrawManager getDrawManager() {
        return manager;
    }

    public Context getContext() {
        return manager.getView().getContext();
    }

    /** Width of the view drawn on. */
    public int getWidth() {
        return manager.getView().getWidth();
    }

    public int getHeight() {
        return manager.getView().getHeight();
    }

    protected abstract void onDraw(Canvas canvas);

    /** Milliseconds to the next frame; 0 for a still picture. */
    protected long getFrameInterval() {
        return 0;
    }
}
