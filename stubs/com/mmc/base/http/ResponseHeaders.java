// Stand-in for the maker's HTTP library (com.mmc.base.http): the response headers, given to
// onHeaders(ResponseHeaders); the callers read nothing from them.
package com.mmc.base.http;

public class ResponseHeaders {
}
