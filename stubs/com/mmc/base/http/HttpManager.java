// Stand-in for the maker's HTTP library (com.mmc.base.http): the request entry the app calls; it
// hands each request to HttpClient.
package com.mmc.base.http;

import android.content.Context;

public class HttpManager {
    private static HttpManager instance;
    private final HttpClient client;

    private HttpManager(Context context) {
        client = HttpClient.getInstance(context);
    }

    public static synchronized HttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpManager(context);
        }
        return instance;
    }

    public <T> void request(HttpRequest request, HttpCallback<T> callback) {
        client.execute(request, callback);
    }

    public <T> void request(HttpRequest request, HttpCallback<T> callback, Object tag) {
        client.executeWithTag(request, callback, tag);
    }

    public <T> void requestWithTag(HttpRequest request, HttpCallback<T> callback, Object tag) {
        client.executeWithTag(request, callback, tag);
    }

    public <T> void sendRequest(HttpRequest request, HttpCallback<T> callback, Object tag) {
        client.executeWithTag(request, callback, tag);
    }

    public void cancel(Object tag) {
        client.cancel(tag);
    }
}
