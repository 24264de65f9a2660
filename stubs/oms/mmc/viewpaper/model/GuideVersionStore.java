// Stand-in for the maker's guide-page library (oms.mmc.viewpaper.model): remembers for which app
// version the guide was shown.
package oms.mmc.viewpaper.model;

import android.content.Context;

public class GuideVersionStore {
    private static final String PREFS = "mmc_guide_version";

    public static boolean isShown(Context context, String version) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(version, false);
    }

    public static void setShown(Context context, String version) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(version, true).apply();
    }
}
