// Stand-in for MPAndroidChart 1.x BarData, under the name the code uses: x labels and data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class a {
    public final List<String> xVals;
    public final List<b> dataSets;

    public a(List<String> xVals, List<b> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }
}
