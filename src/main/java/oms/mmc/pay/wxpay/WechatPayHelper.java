/*
 * Builds a WeChat PayReq from the server's JSON, keeps its appid in a static field for
 * BaseWXPayEntryActivity, and sends the request through the SDK. Failures before WeChat opens are
 * reported at once through WechatPay.notifyFailure. After a successful send, the result arrives
 * later through the entry activity.
 */
package oms.mmc.pay.wxpay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import oms.mmc.pay.util.PayLog;

/**
 * 用服务器下发的 wechat_app 支付参数调起微信支付，结果由 WXPayEntryActivity 回报
 */
public class WechatPayHelper {
    /** 最近一次支付使用的微信 appid，WXPayEntryActivity 处理回调时要用 */
    public static String appId;

    public static void startPay(Activity activity, WechatPay wechatPay, String orderId, String wechatJson, int wechatPayFlag) {
        try {
            JSONObject json = new JSONObject(wechatJson);
            PayReq req = new PayReq();
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            // Missing fields become empty strings through optString, and package falls back to
            // "Sign=WXPay" when it is absent.
            req.packageValue = json.optString("package", "Sign=WXPay");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
            // The order id travels in extData and comes back in PayResp.extData, where the entry
            // activity passes it to the callback.
            req.extData = orderId;
            // Set before sending so that the entry activity, which creates its own IWXAPI, uses
            // the same appid.
            appId = req.appId;
            IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
            api.registerApp(req.appId);
            if (!api.isWXAppInstalled()) {
                wechatPay.notifyFailure(orderId, "微信未安装");
            } else if (!api.sendReq(req)) {
                wechatPay.notifyFailure(orderId, "调起微信支付失败");
            }
        } catch (Exception e) {
            PayLog.error("WechatPayHelper", "微信支付参数错误", e);
            wechatPay.notifyFailure(orderId, e.getMessage());
        }
    }
}
