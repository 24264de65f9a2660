/*
 * startPay fills PayIntentParams and opens MMCPayActivity. The host must pass its activity results
 * to handleActivityResult, which keeps only PayIntentParams.REQUEST_CODE and hands the result,
 * with this object as PayCallback, to dispatchPayResult. The three callbacks then map onto
 * notifyMessage, notifyFailure and notifyEnd.
 */
package oms.mmc.xiuxingzhe.pay;

import android.content.Intent;

import oms.mmc.pay.MMCPayActivity;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayIntentParams;

/**
 * 功德箱的支付组件：按档位（10、50、100、200 元）打开支付界面，结果经 PayCallback 回报，
 * 成功 onMessage、失败 onFailure、取消 onEnd
 */
public class PayBaseActivity extends oms.mmc.payment.PayBaseActivity implements MMCPayController.PayCallback {
    public static final String APP_ID = "000000";
    private static final float[] AMOUNTS = {10f, 50f, 100f, 200f};

    /**
     * @param index 档位 0～3
     */
    public void startPay(int index) {
        PayIntentParams params = new PayIntentParams();
        params.appId = APP_ID;
        // The product id is the tier number counted from 1: index 2 gives "xiuxingzhe_suport_03"
        // at a price of 100.
        params.productId = "xiuxingzhe_suport_0" + (index + 1);
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        params.price = AMOUNTS[index];
        PayIntentParams.startPayActivity(getActivity(), params, MMCPayActivity.class);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PayIntentParams.REQUEST_CODE) {
            dispatchPayResult(resultCode, data, this);
        }
    }

    @Override
    public void onSuccess(String orderId, String productId, MMCPayController.ServiceContent serviceContent) {
        // The product id is passed on so the listener can tell which tier was paid.
        notifyMessage(productId);
    }

    @Override
    public void onFailure(String orderId, String productId, MMCPayController.ServiceContent serviceContent) {
        notifyFailure();
    }

    @Override
    public void onCancel(String orderId, String productId, MMCPayController.ServiceContent serviceContent) {
        notifyEnd();
    }
}
