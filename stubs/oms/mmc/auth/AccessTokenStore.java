// Stand-in for the maker's third-party sign-in library (oms.mmc.auth): its sign-ins never succeed
// here, so there are no stored tokens or user info to clear.
package oms.mmc.auth;

import android.content.Context;

public class AccessTokenStore {
    public static void clearAccessToken(Context context) {
    }

    public static void clearUserInfo(Context context) {
    }
}
