// Stand-in for MPAndroidChart 1.x BarEntry.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float value, int xIndex) {
        super(value, xIndex);
    }
}
