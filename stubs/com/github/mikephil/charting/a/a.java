// Stand-in for MPAndroidChart 1.x OnChartValueSelectedListener, under the name the code uses:
// a() = onNothingSelected, a(Entry, int) = onValueSelected.
package com.github.mikephil.charting.a;

import com.github.mikephil.charting.data.l;

public interface a {
    void a(l entry, int dataSetIndex);

    void a();
}
