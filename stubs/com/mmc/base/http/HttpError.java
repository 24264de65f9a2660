// Stand-in for the maker's HTTP library (com.mmc.base.http): the failure the client creates; it is
// every error type the callbacks take (error.HttpError, error.HttpException, this).
package com.mmc.base.http;

import com.mmc.base.http.error.HttpException;

public class HttpError extends HttpException {
    public HttpError(int statusCode, String message, Throwable cause) {
        super(statusCode, message, cause);
    }
}
