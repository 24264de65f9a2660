// Stand-in for the maker's HTTP library (com.mmc.base.http): the outcome of a request, given to
// onResult/onFinish(HttpResult); the callers read nothing from it.
package com.mmc.base.http;

public class HttpResult {
}
