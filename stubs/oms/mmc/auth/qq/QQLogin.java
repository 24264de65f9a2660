// Stand-in for the maker's QQ sign-in (oms.mmc.auth.qq): see ThirdPartyLogin.
package oms.mmc.auth.qq;

import android.app.Activity;

import oms.mmc.auth.ThirdPartyLogin;

public class QQLogin extends ThirdPartyLogin {
    public QQLogin(Activity activity) {
        super(activity);
    }
}
