package oms.mmc.payment;

/**
 * Result hooks for a payment component: onMessage on success, onFailure on failure, onEnd on
 * cancel.
 */
public interface PayCallback {
    void onFailure();

    void onMessage(String msg);

    void onEnd();
}
