/*
 * Hands one result of type T back to the caller.
 */
package oms.mmc.pay;

/**
 * 通用结果回调
 */
public interface Callback<T> {
    void callback(T result);
}
