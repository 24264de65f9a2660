// Stand-in for the maker's HTTP library (com.mmc.base.http): the failure handed to RequestCallback.
package com.mmc.base.http.error;

public class RequestError extends HttpError {
    public RequestError(HttpError error) {
        super(error.getStatusCode(), error.getMessage(), error.getCause());
    }
}
