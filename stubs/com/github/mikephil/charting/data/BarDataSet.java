// Stand-in for MPAndroidChart 1.x BarDataSet: the bars' entries, their colours (setColors), the
// colour of a selected bar (setHighLightColor) and the space between bars (setBarSpacePercent).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    final List<BarEntry> entries;
    List<Integer> colors = new ArrayList<Integer>();
    int highLightColor = 0xFFFF9800;
    float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    public int entriesCount() {
        return entries == null ? 0 : entries.size();
    }

    public BarEntry entry(int i) {
        return entries.get(i);
    }

    /** The colour of the i-th bar; the colours repeat, and without any a plain blue is used. */
    public int color(int i) {
        return colors.isEmpty() ? 0xFF5C9BD1 : colors.get(i % colors.size());
    }

    public int highLightColor() {
        return highLightColor;
    }

    public float barSpacePercent() {
        return barSpacePercent;
    }

    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public void setBarSpacePercent(float percent) {
        this.barSpacePercent = percent;
    }
}
