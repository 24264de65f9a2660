// Stand-in for MPAndroidChart 1.x Entry, under the name the code uses: a value at an x index
// (f() = getXIndex).
package com.github.mikephil.charting.data;

public class l {
    private final float value;
    private final int xIndex;

    public l(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return value;
    }

    public int f() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Entry, xIndex: " + xIndex + " val: " + value;
    }
}
