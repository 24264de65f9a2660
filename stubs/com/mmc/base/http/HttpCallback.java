// Stand-in for the maker's HTTP library (com.mmc.base.http): request callbacks, all delivered on the
// main thread. Callers override the hooks of the shape they were written for; each older hook
// hands on to the next one by default, so every shape gets each event once.
package com.mmc.base.http;

import com.mmc.base.http.error.HttpException;

public abstract class HttpCallback<T> {

    /** Called first, before the request is sent. */
    public void onRequest(HttpRequest request) {
        onStart(request);
    }

    public void onStart(HttpRequest request) {
        onStart();
    }

    public void onStart() {
    }

    public void onHeaders(ResponseHeaders headers) {
    }

    /** Any response that came back, whatever its status. */
    public void onResponse(HttpResponse response) {
    }

    public void onSuccess(T result) {
    }

    public void onError(com.mmc.base.http.error.HttpError error) {
        if (error instanceof HttpException) {
            onError((HttpException) error);
        }
    }

    public void onError(HttpException exception) {
        if (exception instanceof HttpError) {
            onFailure((HttpError) exception);
        }
    }

    public void onFailure(HttpError error) {
    }

    public void onResult(HttpResult result) {
    }

    /** Called last, after onSuccess or onError. */
    public void onFinish(HttpResult result) {
        onFinish();
    }

    public void onFinish() {
    }
}
