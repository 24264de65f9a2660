// Stand-in for MPAndroidChart 1.x XLabels: the x labels' position, centring, spacing and text
// size.
package com.github.mikephil.charting.utils;

public class XLabels {
    public enum XLabelPosition {
        TOP, BOTTOM
    }

    public XLabelPosition position = XLabelPosition.TOP;
    public boolean centerText;
    public int spaceBetweenLabels = 4;
    public float textSize = 20f;

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public void setCenterXLabelText(boolean center) {
        this.centerText = center;
    }

    public void setSpaceBetweenLabels(int space) {
        this.spaceBetweenLabels = space;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }
}
