// Stand-in for the maker's HTTP library (com.mmc.base.http): an HTTP or network failure.
package com.mmc.base.http.error;

public class HttpError extends Exception {
    /** HTTP status code, or -1 when no response came (network failure, timeout). */
    private final int statusCode;

    public HttpError(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getCode() {
        return statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
