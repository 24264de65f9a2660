// Stand-in for MPAndroidChart 1.x OnChartValueSelectedListener: onValueSelected(Entry, int) for a
// tapped bar, onNothingSelected() when the selection is cleared.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry entry, int dataSetIndex);

    void onNothingSelected();
}
