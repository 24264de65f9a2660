// Stand-in for the maker's version-update library (oms.mmc.version.update): there is no update
// server, so a check finds no newer version and shows nothing.
package oms.mmc.version.update;

import android.app.Activity;

public class VersionUpdater {
    private static VersionUpdater instance;

    public static synchronized VersionUpdater getInstance() {
        if (instance == null) {
            instance = new VersionUpdater();
        }
        return instance;
    }

    public void checkUpdate(Activity activity, String appId, boolean showToast) {
    }
}
