package oms.mmc.http;

/**
 * Result of an HttpClientHelper request, on the main thread: onSuccess or onFailure, then
 * onFinished.
 */
public interface HttpCallback {

	void onSuccess(Object result);

	void onFailure(Throwable error, int errorCode, String message);

	void onFinished();
}
