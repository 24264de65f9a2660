// Stand-in for the maker's graphics library (oms.mmc.widget.graphics.draw): the drawers of one
// SimpleAnimView and the named parameters they read.
package oms.mmc.widget.graphics.draw;

import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawManager {
    private final View view;
    private final List<Drawer> drawers = new ArrayList<Drawer>();
    private final Map<String, Object> params = new HashMap<String, Object>();

    public DrawManager(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void addDrawer(Drawer drawer) {
        drawer.attach(this);
        drawers.add(drawer);
        view.invalidate();
    }

    /** Draws with this drawer from now on. */
    public void draw(Drawer drawer) {
        addDrawer(drawer);
    }

    /** Removes all drawers and parameters. */
    public void reset() {
        drawers.clear();
        params.clear();
        view.invalidate();
    }

    public void setParam(String key, Object value) {
        params.put(key, value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    /** Paints every drawer; gives the shortest frame interval asked for, 0 when none animates. */
    public long onDraw(Canvas canvas) {
        long next = 0;
        for (Drawer drawer : new ArrayList<Drawer>(drawers)) {
            drawer.onDraw(canvas);
            long interval = drawer.getFrameInterval();
            if (interval > 0 && (next == 0 || interval < next)) {
                next = interval;
            }
        }
        return next;
    }
}
