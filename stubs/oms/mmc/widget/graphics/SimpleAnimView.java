// Stand-in for the maker's graphics library (oms.mmc.widget.graphics): a view painted by the
// drawers of its DrawManager, redrawn at their frame interval.
package oms.mmc.widget.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import oms.mmc.widget.graphics.draw.DrawManager;

public class SimpleAnimView extends View {
    private final DrawManager drawManager = new DrawManager(this);

    public SimpleAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawManager getDrawManager() {
        return drawManager;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long next = drawManager.onDraw(canvas);
        if (next > 0 && getVisibility() == VISIBLE) {
            postInvalidateDelayed(next);
        }
    }
}
