/*
 * Converts dp to pixels using the display density, rounding half up by adding 0.5 before
 * truncation.
 */
package oms.mmc.xiuxingzhe.util;

import android.content.Context;

public class DensityUtils {

    public static int dipToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
