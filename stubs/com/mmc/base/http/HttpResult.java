// Stand-in for the maker's HTTP library (com.mmc.base.http): the outcome of a request, given to
// onResult/onFinish(HttpResult).
package com.mmc.base.http;

import com.mmc.base.http.error.HttpError;

public class HttpResult {
    private final HttpResponse response;
    private final HttpError error;

    public HttpResult(HttpResponse response, HttpError error) {
        this.response = response;
        this.error = error;
    }

    public HttpResponse getResponse() {
        return response;
    }

    public HttpError getError() {
        return error;
    }
}
