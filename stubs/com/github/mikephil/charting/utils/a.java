// Stand-in for MPAndroidChart 1.x ColorTemplate, under the name the code uses:
// a(Context, int[]) = createColors (resource ids to colours).
package com.github.mikephil.charting.utils;

import android.content.Context;

import java.util.ArrayList;

public class a {
    public static ArrayList<Integer> a(Context context, int[] colorResIds) {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int id : colorResIds) {
            colors.add(context.getResources().getColor(id));
        }
        return colors;
    }
}
