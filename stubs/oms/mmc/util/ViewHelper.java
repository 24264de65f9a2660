// Stand-in for the maker's utility library (oms.mmc.util): typed view lookup.
package oms.mmc.util;

import android.app.Activity;
import android.view.View;

public class ViewHelper {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
