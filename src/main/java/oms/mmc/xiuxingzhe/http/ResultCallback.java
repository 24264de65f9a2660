package oms.mmc.xiuxingzhe.http;

import oms.mmc.pay.PayOrderManager;

/**
 * Receives the result of a request with onResult(T), as the pay module's ResultCallback does.
 */
public interface ResultCallback<T> extends PayOrderManager.ResultCallback<T> {
}
