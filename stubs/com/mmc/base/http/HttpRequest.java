// Stand-in for the maker's HTTP library (com.mmc.base.http): a request built with HttpRequest.Builder.
package com.mmc.base.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    public static final int GET = 0;
    public static final int POST = 1;

    private final String url;
    private final int method;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final int timeoutMs;
    private final int retries;
    private final float backoff;

    private HttpRequest(Builder b) {
        url = b.url;
        method = b.method;
        params = b.params;
        headers = b.headers;
        timeoutMs = b.timeoutMs;
        retries = b.retries;
        backoff = b.backoff;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getTimeout() {
        return timeoutMs;
    }

    public int getRetries() {
        return retries;
    }

    public float getBackoff() {
        return backoff;
    }

    /** The params as application/x-www-form-urlencoded text. */
    public String encodeParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The URL to open: for GET the params are added to its query. */
    public String getFullUrl() {
        if (method != GET || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + encodeParams();
    }

    @Override
    public String toString() {
        return (method == POST ? "POST " : "GET ") + url + " " + params;
    }

    public static class Builder {
        private final String url;
        private int method = GET;
        private final Map<String, String> params = new LinkedHashMap<String, String>();
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private int timeoutMs = 10000;
        private int retries = 0;
        private float backoff = 1f;

        public Builder(String url) {
            this.url = url;
        }

        /** 0 GET, 1 POST. */
        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        /** Timeout of each try, number of retries, and the factor the timeout grows by per retry. */
        public Builder setRetryPolicy(int timeoutMs, int retries, float backoff) {
            this.timeoutMs = timeoutMs;
            this.retries = retries;
            this.backoff = backoff;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value == null ? null : String.valueOf(value));
            return this;
        }

        public Builder addParams(Map<String, ?> map) {
            if (map != null) {
                for (Map.Entry<String, ?> e : map.entrySet()) {
                    addParam(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
