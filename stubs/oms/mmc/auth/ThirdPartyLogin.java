// Stand-in for the maker's third-party sign-in library (oms.mmc.auth): the platform's app is not
// installed here, so an authorisation ends in the listener's cancel, on the main thread.
package oms.mmc.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public abstract class ThirdPartyLogin {
    protected ThirdPartyLogin(Activity activity) {
    }

    public void authorize(Activity activity, final ThirdPartyLoginListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
