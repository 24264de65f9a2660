// Stand-in for the maker's HTTP library (com.mmc.base.http): an HttpCallback whose hooks all do nothing.
package com.mmc.base.http;

public class SimpleHttpCallback<T> extends HttpCallback<T> {
}
