// Stand-in for the maker's HTTP library (com.mmc.base.http): the failure handed to onError(HttpException).
package com.mmc.base.http.error;

public class HttpException extends HttpError {
    public HttpException(int statusCode, String message, Throwable cause) {
        super(statusCode, message, cause);
    }
}
