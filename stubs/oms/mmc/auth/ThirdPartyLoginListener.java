// Stand-in for the maker's third-party sign-in library (oms.mmc.auth): the result listener.
package oms.mmc.auth;

import android.os.Bundle;

public interface ThirdPartyLoginListener {
    void onComplete(Bundle parameters);

    void onCancel();

    void onError();
}
