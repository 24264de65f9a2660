// Stand-in for the maker's graphics library (oms.mmc.widget.graphics.sprite): an animated Stage.
// initClouds runs once the view has a size, updateClouds before every later frame.
package oms.mmc.widget.graphics.sprite;

import android.graphics.Canvas;

import oms.mmc.widget.graphics.draw.Drawer;

public class Scene extends Drawer {
    private final Stage stage = new Stage();
    private boolean started;

    public Stage getStage() {
        return stage;
    }

    protected void initClouds() {
    }

    protected void updateClouds() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        stage.setSize(getWidth(), getHeight());
        if (!started) {
            started = true;
            initClouds();
        } else {
            updateClouds();
        }
        stage.draw(canvas);
    }

    @Override
    protected long getFrameInterval() {
        return stage.getFrameInterval();
    }
}
