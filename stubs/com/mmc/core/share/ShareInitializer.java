// Stand-in for the maker's core library (com.mmc.core.share): the launch-content service has no
// server here, so there is nothing to set up.
package com.mmc.core.share;

import android.content.Context;

public class ShareInitializer {
    public static void init(Context context) {
    }
}
