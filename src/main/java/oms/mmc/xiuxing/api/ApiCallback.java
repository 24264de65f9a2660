package oms.mmc.xiuxing.api;

import oms.mmc.xiuxingzhe.http.ResultCallback;

/**
 * Receives a result with onResult(T), on the main thread.
 */
public interface ApiCallback<T> extends ResultCallback<T> {
}
