// Stand-in for the maker's graphics library (oms.mmc.widget.graphics.core): the older name of the
// animated scene, with hooks createLeaves (once) and updateLeaves (every later frame).
package oms.mmc.widget.graphics.core;

import oms.mmc.widget.graphics.sprite.Scene;
import oms.mmc.widget.graphics.sprite.Stage;

public class SpriteAnimator extends Scene {

    public Stage getScene() {
        return getStage();
    }

    @Override
    protected final void initClouds() {
        createLeaves();
    }

    @Override
    protected final void updateClouds() {
        updateLeaves();
    }

    protected void createLeaves() {
    }

    protected void updateLeaves() {
    }
}
