// Stand-in for the maker's HTTP library (com.mmc.base.http): the callback shape with
// onComplete(HttpResponse) and onError(RequestError).
package com.mmc.base.http;

import com.mmc.base.http.error.RequestError;

public abstract class RequestCallback<T> extends HttpCallback<T> {

    @Override
    public void onResponse(HttpResponse response) {
        onComplete(response);
    }

    @Override
    public void onError(com.mmc.base.http.error.HttpError error) {
        onError(new RequestError(error));
    }

    public void onError(RequestError error) {
    }

    public void onComplete(HttpResponse response) {
    }
}
