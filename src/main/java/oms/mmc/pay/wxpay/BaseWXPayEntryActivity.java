/*
 * Receives the WeChat SDK's result intent, turns a payment response into one WxPayCallback call,
 * and closes itself. onCreate and onNewIntent hand the intent to IWXAPI.handleIntent, which calls
 * back onReq or onResp. onResp looks up the callback from MMCApplication and picks success, cancel
 * or failure from errCode. It relies on WechatPayHelper.appId having been set by the startPay call
 * that opened WeChat.
 */
package oms.mmc.pay.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import oms.mmc.app.MMCApplication;

/**
 * 微信支付结果回调界面（应用包名下的 wxapi.WXPayEntryActivity 继承它），
 * 把结果交给当前支付界面设置的 WxPayCallback 后关闭
 */
public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WechatPayHelper.appId);
        // Finishing here keeps an intent the SDK cannot handle from leaving an empty screen open.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Reuses the api built in onCreate, so the appid read there also serves later intents.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WxPayCallback callback = MMCApplication.getWxPayCallback(this);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && callback != null) {
            // extData carries the order id that WechatPayHelper put in the request, so the
            // callback can tell which order finished.
            String payload = resp instanceof PayResp ? ((PayResp) resp).extData : null;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                callback.onSuccess(payload);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                callback.onCancel(payload);
            } else {
                // Every other errCode is reported as a failure, with the numeric code as the
                // message text.
                callback.onFailure(payload, String.valueOf(resp.errCode));
            }
        }
        // Runs for every response type, even when no callback is set.
        finish();
    }
}
