// Stand-in for MPAndroidChart 1.x XLabels: a(XLabelPosition) = setPosition, a(boolean) =
// setCenterXLabelText, a(int) = setSpaceBetweenLabels, a(float) = setTextSize.
package com.github.mikephil.charting.utils;

public class XLabels {
    public enum XLabelPosition {
        TOP, BOTTOM
    }

    public XLabelPosition position = XLabelPosition.TOP;
    public boolean centerText;
    public int spaceBetweenLabels = 4;
    public float textSize = 20f;

    public void a(XLabelPosition position) {
        this.position = position;
    }

    public void a(boolean center) {
        this.centerText = center;
    }

    public void a(int space) {
        this.spaceBetweenLabels = space;
    }

    public void a(float size) {
        this.textSize = size;
    }
}
