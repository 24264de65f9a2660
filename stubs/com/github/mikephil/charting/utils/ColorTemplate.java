// Stand-in for MPAndroidChart 1.x ColorTemplate: createColors(Context, int[]) turns colour resource
// ids into colours.
package com.github.mikephil.charting.utils;

import android.content.Context;

import java.util.ArrayList;

public class ColorTemplate {
    public static ArrayList<Integer> createColors(Context context, int[] colorResIds) {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int id : colorResIds) {
            colors.add(context.getResources().getColor(id));
        }
        return colors;
    }
}
