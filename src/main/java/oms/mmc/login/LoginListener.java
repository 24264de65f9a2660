/*
 * Receives a platform's login outcome: success with its JSON, error, or cancel.
 */
package oms.mmc.login;

import org.json.JSONObject;

public interface LoginListener {
    void onLoginSuccess(LoginPlatform platform, JSONObject json);

    void onLoginError();

    void onLoginCancel();
}
