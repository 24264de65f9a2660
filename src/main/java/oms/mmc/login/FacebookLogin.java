/*
 * Signs in with Facebook. login shows a non-cancelable progress dialog, opens the active session
 * with the login UI allowed, and once the session is open requests the current user
 * asynchronously. The session and user are kept in fields, and buildLoginJson merges them into one
 * JSON that goes to the listener through notifySuccess. The host activity must pass its results to
 * onActivityResult so the session can finish opening.
 */
package oms.mmc.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Calendar;

import oms.mmc.util.Logger;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends LoginPlatform {
    private Session session;
    private GraphUser user;

    public FacebookLogin(Activity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity field from the constructor is passed here, not the one given to login.
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void login(final Activity activity, LoginListener listener) {
        super.login(activity, listener);
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.xiuxing_login_auth_wait), true, false);
        // The status callback can run more than once as the session state changes; only an open
        // session or a failed login ends the dialog.
        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (Logger.DEBUG) {
                    Logger.debug("session:" + session.toString());
                }

                if (session.isOpened()) {
                    FacebookLogin.this.session = session;

                    Logger.debug("session is opened");

                    progressDialog.setMessage(activity.getString(R.string.xiuxing_login_auth_user_info));

                    Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (user != null) {
                                FacebookLogin.this.user = user;
                                if (Logger.DEBUG) {
                                    Logger.debug("UserName:" + user.getName());
                                    Logger.debug("用户资料:" + user.toString());
                                }

                                // buildLoginJson returns null on a JSON error, and that null is
                                // passed to the listener as is.
                                notifySuccess(buildLoginJson());

                            } else {
                                notifyError();
                            }
                            // The dialog closes after either outcome of the user request.
                            progressDialog.cancel();
                        }
                    });
                    request.executeAsync();
                } else {
                    Logger.debug("session is not open");
                    FacebookLogin.this.session = null;
                    // Other closed or pending states leave the dialog showing and notify nothing.
                    if (state == SessionState.CLOSED_LOGIN_FAILED) {
                        progressDialog.cancel();
                        notifyCancel();
                    }
                }
            }
        });
    }

    @Override
    public void share() {

    }

    /**
     * Returns null when the session field is null, no user has arrived yet, or the user JSON
     * cannot be rebuilt.
     */
    public JSONObject buildLoginJson() {
        if (session != null) {
            if (user == null) {
                return null;
            }

            String userJson = user.getInnerJSONObject().toString();
            if (Logger.DEBUG) {
                Logger.debug("-->userJson:" + userJson);
            }
            Calendar date = Calendar.getInstance();
            date.setTime(session.getExpirationDate());
            // expires_in is the absolute expiry time in whole seconds, not a duration: an expiry
            // of 5,000,999 ms becomes 5,000.
            long timeInSeconds = date.getTimeInMillis() / 1000;

            JSONObject json = null;
            try {
                // The user's JSON is parsed into a new object, so the added keys do not go into
                // the GraphUser's inner JSON.
                json = new JSONObject(userJson);
                json.put("access_token", session.getAccessToken());
                json.put("appid", session.getApplicationId());
                json.put("expires_in", timeInSeconds);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return json;
        } else {
            return null;
        }
    }
}
