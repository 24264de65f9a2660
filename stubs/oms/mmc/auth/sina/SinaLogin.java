// Stand-in for the maker's Sina Weibo sign-in (oms.mmc.auth.sina): see ThirdPartyLogin.
package oms.mmc.auth.sina;

import android.app.Activity;

import oms.mmc.auth.ThirdPartyLogin;

public class SinaLogin extends ThirdPartyLogin {
    public SinaLogin(Activity activity) {
        super(activity);
    }
}
