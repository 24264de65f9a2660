package oms.mmc.xiuxingzhe.util;

import android.content.Context;

/**
 * The network check under the name the register screen uses; see NetworkUtil.
 */
public class NetworkHelper {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
