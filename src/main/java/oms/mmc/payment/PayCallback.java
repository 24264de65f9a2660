package oms.mmc.payment;

/**
 * Progress hooks for a payment component. onStart and onEnd bracket the work, and onMessage
 * reports text in between.
 */
public interface PayCallback {
    void onStart();

    void onMessage(String msg);

    void onEnd();
}
