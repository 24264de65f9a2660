// Stand-in for the maker's app library (oms.mmc.app): start-up set-up of the maker's utilities.
package oms.mmc.app;

import android.app.Activity;

import oms.mmc.util.AppUtils;

public class AppInitializer {
    public static void init(Activity activity) {
        AppUtils.init(activity);
    }
}
