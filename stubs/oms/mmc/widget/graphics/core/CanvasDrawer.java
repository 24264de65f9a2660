// Stand-in for the maker's graphics library (oms.mmc.widget.graphics.core): a still drawing made by
// drawGrid.
package oms.mmc.widget.graphics.core;

import android.graphics.Canvas;

import oms.mmc.widget.graphics.draw.Drawer;

public class CanvasDrawer extends Drawer {
    @Override
    protected void onDraw(Canvas canvas) {
        drawGrid(canvas);
    }

    protected void drawGrid(Canvas canvas) {
    }
}
