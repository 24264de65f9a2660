// Stand-in for the maker's HTTP library (com.mmc.base.http): a received response.
package com.mmc.base.http;

public class HttpResponse {
    private final int statusCode;
    private final ResponseHeaders headers;
    private final String body;

    public HttpResponse(int statusCode, ResponseHeaders headers, String body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public ResponseHeaders getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }
}
