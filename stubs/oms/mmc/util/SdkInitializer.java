// Stand-in for the maker's utility library (oms.mmc.util): sets up the pay SDKs, which are plain
// stand-ins here and need no setup.
package oms.mmc.util;

import android.content.Context;

public class SdkInitializer {
    public static void init(Context context) {
    }
}
