// Stand-in for MPAndroidChart 1.x BarDataSet, under the name the code uses: a(ArrayList) =
// setColors, a(int) = setHighLightColor, a(float) = setBarSpacePercent.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class b {
    final List<c> entries;
    List<Integer> colors = new ArrayList<Integer>();
    int highLightColor = 0xFFFF9800;
    float barSpacePercent = 15f;

    public b(List<c> entries, String label) {
        this.entries = entries;
    }

    public int entriesCount() {
        return entries == null ? 0 : entries.size();
    }

    public c entry(int i) {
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

    public void a(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    public void a(int color) {
        this.highLightColor = color;
    }

    public void a(float percent) {
        this.barSpacePercent = percent;
    }
}
