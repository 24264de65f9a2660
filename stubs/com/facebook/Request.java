// Stand-in for the Facebook SDK 3.x Graph Request: without an opened session there is no user, so
// the callback gets none.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(GraphUserCallback callback) {
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(callback);
    }

    public void executeAsync() {
        callback.onCompleted(null, new Response());
    }
}
