// Stand-in for the maker's HTTP library (com.mmc.base.http): the response headers.
package com.mmc.base.http;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ResponseHeaders {
    private final Map<String, List<String>> headers;

    public ResponseHeaders(Map<String, List<String>> headers) {
        this.headers = headers != null ? headers : Collections.<String, List<String>>emptyMap();
    }

    public String get(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }
}
