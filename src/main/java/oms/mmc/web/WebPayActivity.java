/*
 * Turns payment outcomes into base-class notifications: success calls notifyMessage with the pay
 * type, failure calls notifyFailure, and cancel calls notifyEnd. Activity results go to
 * dispatchPayResult with this activity passed as the PayCallback.
 */
package oms.mmc.web;

import android.content.Intent;
import android.os.Bundle;

import oms.mmc.pay.MMCPayController;
import oms.mmc.payment.PayBaseActivity;

public class WebPayActivity extends PayBaseActivity implements MMCPayController.PayCallback {

  @Override public void onSuccess(String orderNO, String payType, MMCPayController.ServiceContent serviceContent) {
    notifyMessage(payType);
  }

  @Override public void onFailure(String orderNO, String payType, MMCPayController.ServiceContent serviceContent) {
    notifyFailure();
  }

  @Override public void onCancel(String orderNO, String payType, MMCPayController.ServiceContent serviceContent) {
    notifyEnd();
  }

  @Override
  public void onInit(Bundle savedInstanceState) {
    super.onInit(savedInstanceState);
  }

  @Override public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    dispatchPayResult(resultCode, data, this);
  }
}
