// Stand-in for the Facebook SDK 3.x Session: the Facebook app is not installed here, so opening a
// session fails at once (CLOSED_LOGIN_FAILED), on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class Session {
    private static Session activeSession;
    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
        final Session session = new Session();
        activeSession = session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                session.state = SessionState.CLOSED_LOGIN_FAILED;
                callback.call(session, session.state, new Exception("Facebook app not installed"));
            }
        });
        return session;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return null;
    }

    public String getApplicationId() {
        return null;
    }

    public Date getExpirationDate() {
        return new Date(0);
    }

    @Override
    public String toString() {
        return "{Session state:" + state + "}";
    }
}
