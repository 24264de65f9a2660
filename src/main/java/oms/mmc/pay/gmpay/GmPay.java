// Stand-in for Google Play billing, which cannot be had here: billing is ready at once and every
// purchase answers unpaid (failure), unless a test set GmPay.purchaseData.
package oms.mmc.pay.gmpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import oms.mmc.pay.PayEventListener;

/**
 * Google Play 支付
 */
public class GmPay {
    /** 购买成功时返回的购买数据（JSON）；只有测试会设置 */
    public static String purchaseData;
    /**
     * This is passed with purchaseData to onGmPaySuccess and may be null.
     */
    public static String purchaseSignature;

    private final PayEventListener listener;
    /**
     * The handler is bound to the main looper, so the ready and purchase answers always arrive on
     * the main thread, after the current message, even when the calls come from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface GmPayCallback {
    }

    /**
     * Only the listener is kept; the activity, keys, pages, SKUs and callback are not stored.
     */
    public GmPay(Activity activity, String[] signature, String[] page, String[] skus, PayEventListener listener, GmPayCallback callback) {
        this.listener = listener;
    }

    public void init() {
        // onGmPayInit is called right away and onGmPayReady is posted for later, so the listener
        // always sees init before ready.
        listener.onGmPayInit();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGmPayReady();
            }
        });
    }

    public void start(Activity activity, String token, int requestCode, final String orderId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // purchaseData is read when the posted task runs, not when start is called. A
                // success always reports a "what" value of 0.
                if (purchaseData != null) {
                    listener.onGmPaySuccess(orderId, 0, purchaseData, purchaseSignature);
                } else {
                    listener.onGmPayFail(orderId, "3");
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false tells the caller that no result was consumed here.
        return false;
    }

    public void release() {
    }
}
