// Stand-in for the maker's exit-recommendation library (com.mmc.backdaolianglibrary): an app
// promotion (ad) dialog; ads are not served here, so it shows nothing and binds no service.
package com.mmc.backdaolianglibrary;

import android.app.Activity;

public class BackDaoliangDialog {
    public BackDaoliangDialog(Activity activity, String config, boolean showInstalled) {
    }

    public void unbindService() {
    }
}
