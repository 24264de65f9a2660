// Stand-in for MPAndroidChart 1.x BarEntry, under the name the code uses.
package com.github.mikephil.charting.data;

public class c extends l {
    public c(float value, int xIndex) {
        super(value, xIndex);
    }
}
