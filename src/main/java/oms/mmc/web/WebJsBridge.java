/*
 * Exposes native calls to page JavaScript and runs the web payment flow. MMCOnlinePay parses the
 * page's order JSON into PayIntentParams and builds a fresh MMCPayController. That controller's
 * callback shows a toast, unlocks the stored order on failure or cancel, and reports to
 * payListener. MMCOnlinePay then dispatches on payWay to the controller's aliPay or wxPay path, to
 * a charge URL opened in WebBrowserActivity, or to the pay activity given by targetClass. verify
 * later checks the order's paid state and either finishes the activity or calls the page's notify
 * function. payByChannel and payByWxPay read the payController field, so MMCOnlinePay must run
 * before them.
 */
package oms.mmc.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpManager;
import com.mmc.base.http.HttpRequest;
import com.mmc.base.http.error.HttpError;

import oms.mmc.R;
import oms.mmc.app.MMCApplication;
import oms.mmc.app.WebBrowserActivity;
import oms.mmc.pay.ApiUrls;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.pay.PayOrderManager;
import oms.mmc.pay.PayResultListener;
import oms.mmc.pay.alipay.AlipayPayment;
import oms.mmc.pay.wxpay.WechatPay;
import oms.mmc.pay.wxpay.WxPayCallback;
import oms.mmc.util.Logger;
import oms.mmc.util.PayInfoProvider;
import oms.mmc.web.model.ProductInfoResolver;
import oms.mmc.web.model.WebUserInfoStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS支付网页模型
 */
public class WebJsBridge implements WebBridgeApi {
    protected WebView webView;

    protected WebIntentParams intentParams;
    protected Activity activity;
    /**
     * Activity class handed to PayIntentParams.startPayActivity when payWay matches none of the
     * known values.
     */
    protected Class<?> targetClass;
    /**
     * Optional listener set through setPayListener; each use below checks it for null first.
     */
    protected PayResultListener payListener;
    /**
     * Null until the first MMCOnlinePay call and replaced on every later call; the payBy helpers
     * read whichever controller is current.
     */
    private MMCPayController payController;

    public WebJsBridge(Activity activity, Class<?> cls, WebView webView, WebIntentParams intentParams) {
        this.activity = activity;
        targetClass = cls;
        this.webView = webView;
        this.intentParams = intentParams;
    }


    @Override
    public void MMCOpenWindow(String url) {
        // Forwards with no parameter map, as the other one-argument overloads that have a
        // two-argument twin do.
        MMCOpenWindow(url, null);
    }

    @Override
    public void MMCOpenWindow(String url, String paramMap) {
    }

    @Override
    public void MMCCloseWindow() {
        MMCCloseWindow(null);
    }

    @Override
    public void MMCCloseWindow(String paramMap) {
    }

    @Override
    public String MMCOnlineGetUserInfo(String paramMap) {
        return MMCOnlineGetUserInfo(paramMap, null);
    }

    @Override
    public String MMCOnlineGetUserInfo(String paramMap, String channelId) {
        try {
            // Missing keys fall back to optInt's 0 and optString's empty string. Any exception,
            // from parsing paramMap or from the store, shows an alert, and the method then returns
            // an empty object "{}".
            JSONObject jsonObject = new JSONObject(paramMap);
            int userType = jsonObject.optInt("userType");
            String cesuanName = jsonObject.optString("cesuanName");
            String cesuanType = jsonObject.optString("cesuanType");

            return WebUserInfoStore.getInstance(activity.getApplicationContext()).getUserInfo(userType, cesuanName, cesuanType);
        } catch (Exception e) {
            showAlert("调用MMCOnlineGetUserInfo方法", "参数有错误:" + paramMap);
        }
        return new JSONObject().toString();
    }

    /**
     * Modal message with a single confirm button whose only action is to dismiss the dialog.
     */
    private void showAlert(String title, String text) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setMessage(text);
        alert.setPositiveButton(R.string.com_mmc_pay_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * Starts as the failure JSON and becomes the success JSON only after a paid check succeeds;
     * verify returns whatever it holds at the moment verify is called.
     */
    private String verifyResult = "{\"status_code\": 502,\"msg\":\"支付失败\"}";

    @Override
    public String verify(final String orderJson) {
        // The progress dialog stays up until the delayed check ends; each handled outcome below
        // dismisses it.
        final Dialog dialoged = new ProgressDialog(activity);
        ((ProgressDialog) dialoged).setMessage(activity.getString(R.string.com_mmc_pay_act_pay_confirm_loading));
        dialoged.show();
        // new Handler() binds to the calling thread's Looper. The check starts 1000 ms later, so
        // the return at the end of verify happens before any network result arrives.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject orderInfo = new JSONObject(orderJson);
                    // orderId is required. A missing key or invalid JSON goes to the outer catch,
                    // which reports failure to the page.
                    String orderId = orderInfo.getString("orderId");

                    // The order id is appended to the order URL with no separator added.
                    String url = ApiUrls.getOrderUrl() + orderId;
                    HttpRequest request = new HttpRequest.Builder(url)
                            .setMethod(0)
                            .setRetryPolicy(20000, 0, 1).build();
                    Logger.debug("校验订单：" + ApiUrls.getOrderUrl() + orderId);
                    HttpManager.getInstance(activity).sendRequest(request, new HttpCallback<String>() {
                        @Override
                        public void onError(HttpError error) {
                            dialoged.dismiss();
                            Logger.error("[pay]---校验订单：失败");
                            // Failure is reported by calling the page's global notify function
                            // with status_code 502.
                            webView.loadUrl("javascript:notify('{\"status_code\": 502,\"msg\":\"支付失败\"}')");
                        }

                        @Override
                        public void onSuccess(String value) {
                            dialoged.dismiss();
                            try {
                                JSONObject data = new JSONObject(value);
                                String paid = data.getString("data");
                                // Any is_paid value other than the exact string "no" counts as
                                // paid, so "yes" or "1" both pass. A missing data or is_paid key
                                // throws and lands in the catch below.
                                boolean isPaid = new JSONObject(paid).getString("is_paid").equals("no") ? false : true;
                                if (isPaid) {
                                    // When the order is paid, the activity returns result code 100
                                    // with the extra data="true" and closes. The stored success
                                    // string is only read by later verify calls.
                                    verifyResult = "{\"status_code\": 200,\"msg\":\"支付成功\"}";
                                    Intent intent = new Intent();
                                    intent.putExtra("data", "true");
                                    activity.setResult(100, intent);
                                    activity.finish();
                                } else {
                                    webView.loadUrl("javascript:notify('{\"status_code\": 502,\"msg\":\"支付失败\"}')");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger.error("[pay]---校验订单：失败");
                                webView.loadUrl("javascript:notify('{\"status_code\": 502,\"msg\":\"支付失败\"}')");
                            }
                        }
                    }, this);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    dialoged.dismiss();
                    Logger.error("[pay]---校验订单：失败");
                    webView.loadUrl("javascript:notify('{\"status_code\": 502,\"msg\":\"支付失败\"}')");
                }
            }
        }, 1000);
        return verifyResult;
    }

    @Override
    public void MMCOnlineUserInfo(String paramMap) {
        WebUserInfoStore.getInstance(activity.getApplicationContext()).saveUserInfo(paramMap);
    }


    /**
     * 解锁订单
     */
    private void unlockOrder() {
        // There is nothing to unlock when no order id is stored. A successful unlock clears the
        // id, so later failure or cancel callbacks skip the request.
        if (!PayInfoProvider.getOrderId(activity).equals("")) {
            final ProgressDialog dialoged = new ProgressDialog(activity);
            dialoged.setMessage(activity.getString(R.string.com_mmc_pay_init));
            // The dialog cannot be cancelled, so the user waits for the unlock request to finish.
            dialoged.setCancelable(false);
            dialoged.show();
            // The unlock endpoint is the order URL, then the stored id, then "/unlock".
            HttpRequest request = new HttpRequest.Builder(ApiUrls.getOrderUrl() + PayInfoProvider.getOrderId(activity) + "/unlock")
                    .setMethod(1)
                    .setRetryPolicy(6000, 0, 1).addParam("xx", (Object) "xx")
                    .build();
            Logger.debug("解锁订单：" + ApiUrls.getOrderUrl() + PayInfoProvider.getOrderId(activity) + "/unlock");
            HttpManager.getInstance(activity).sendRequest(request, new HttpCallback<String>() {
                @Override
                public void onError(HttpError error) {
                    // On error the stored id is kept, so the next failure or cancel tries the
                    // unlock again.
                    dialoged.dismiss();
                    Logger.error("[pay]---解锁订单：失败");
                }

                @Override
                public void onSuccess(String value) {
                    Logger.debug("--解锁：" + value);
                    dialoged.dismiss();
                    PayInfoProvider.setOrderId(activity, "");
                }
            }, this);
        }
    }

    @Override
    public void MMCOnlinePay(String paramMap) {
        MMCOnlinePay(paramMap, null);
    }

    @Override
    public void MMCOnlinePay(String paramMap, String paySign) {
        if (payListener != null) {
            payListener.onOrderError(paramMap);
        }
        // A new controller per call replaces any earlier one. Its callback is the object
        // payByWxPay later retrieves through getCallback.
        payController = new MMCPayController(activity, intentParams.getUserName(), new MMCPayController.ExtendedPayCallback() {
            @Override
            public void onSuccess(String orderId, String serviceId, String mode, MMCPayController.ServiceContent serviceContent) {
                Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
                if (payListener != null) {
                    payListener.onPaySuccess(orderId, serviceId, mode, serviceContent);
                }
            }

            // The three-argument success, failure and cancel variants are empty; only the
            // four-argument ones act.
            @Override
            public void onSuccess(String orderId, String payResult, MMCPayController.ServiceContent serviceContent) {

            }

            @Override
            public void onFailure(String orderId, String serviceId, String mode, MMCPayController.ServiceContent serviceContent) {
                Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                // Failure and cancel release the order through unlockOrder before informing the
                // listener.
                unlockOrder();
                if (payListener != null) {
                    payListener.onPayFailed(orderId, serviceId, mode, serviceContent);
                }
            }

            @Override
            public void onFailure(String orderId, String payResult, MMCPayController.ServiceContent serviceContent) {

            }

            @Override
            public void onCancel(String orderId, String serviceId, String mode, MMCPayController.ServiceContent serviceContent) {
                Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
                unlockOrder();
                if (payListener != null) {
                    payListener.onPayCancelled(orderId, serviceId, mode, serviceContent);
                }
            }

            @Override
            public void onCancel(String orderId, String payResult, MMCPayController.ServiceContent serviceContent) {

            }
        });

        // Debug builds log the raw request JSON and show it in a toast.
        if (Logger.DEBUG) {
            Logger.log("前端调用支付传递的数据", paramMap);
            Toast.makeText(activity, "请求支付数据：" + paramMap, Toast.LENGTH_SHORT).show();
        }
        try {
            JSONObject jsonObject = new JSONObject(paramMap);
            PayIntentParams params = new PayIntentParams();
            params.appId = intentParams.getAppId();
            params.payMethod = "web_payment";
            params.channel = intentParams.getChannel();
            // order_id and server_id are required. getString throws on a missing key, and the
            // catch below ends the call, with a toast only in debug builds.
            params.orderId = jsonObject.getString("order_id");
            params.serverId = jsonObject.getString("server_id");
            // price is optional and parsed from its string form, so "9.90" gives 9.9f. A
            // non-numeric value throws NumberFormatException, which is also caught below.
            if (jsonObject.has("price")) {
                params.price = Float.parseFloat(jsonObject.getString("price"));
            }

            // Single pay mode forces coupons and balance off; otherwise both follow intentParams.
            // payMode comes from intentParams in either branch.
            if (intentParams.isSinglePayMode()) {
                params.payMode = intentParams.getPayMode();
                params.singlePayMode = true;
                params.couponEnabled = false;
                params.balanceEnabled = false;
            } else {
                params.payMode = intentParams.getPayMode();
                params.couponEnabled = intentParams.isCouponEnabled();
                params.balanceEnabled = intentParams.isBalanceEnabled();
                params.singlePayMode = false;
            }

            params.payDescription = intentParams.getPayDescription();
            params.payTitle = intentParams.getPayTitle();


            params.productInfo = ProductInfoResolver.getProductInfo(activity, params.orderId);
            // A server_id of "1001" yields productIds {"online_1001"} and productId "1001".
            params.productIds = new String[]{"online_" + params.serverId};
            params.productId = params.serverId;

            // optString gives "" when payWay is absent, so a missing or unknown value falls
            // through to startPayActivity. Each matched branch returns, so only one path runs, and
            // "web" maps to the wechat_h5 channel.
            String payWay = jsonObject.optString("payWay");
            if ("aliPay".equals(payWay)) {
                payByAliPay(params);
                return;
            }
            if ("wxPay".equals(payWay)) {
                payByWxPay(params);
                return;
            }
            if ("web".equals(payWay)) {
                payByChannel("wechat_h5", params);
                return;
            }

            PayIntentParams.startPayActivity(activity, params, targetClass);

        } catch (Exception e) {
            e.printStackTrace();
            if (Logger.DEBUG) {
                Toast.makeText(activity, "请传递带有order_id和pay_point的正确的Json", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void payByChannel(final String type, final PayIntentParams payIntentParams) {
        // The order is created first. The charge URL is requested only when onResult reports 1;
        // any other result is reported as a failure for the stored order id.
        PayOrderManager.getInstance(activity).createOrder(activity, payIntentParams
                , new MMCPayController.PayResultListener() {
                    @Override
                    public void onResult(String orderNo, int result) {
                        if (result != 1) {
                            payController.notifyFailure(PayInfoProvider.getOrderId(activity), null, null, null, null);
                            return;
                        }
                        final Dialog dialog = new ProgressDialog(activity);
                        ((ProgressDialog) dialog).setMessage(activity.getString(R.string.com_mmc_pay_order_message));
                        ((ProgressDialog) dialog).setCancelable(false);
                        dialog.show();
                        // For type wechat_h5 and orderNo "N1", the URL is the order URL followed
                        // by "N1/charge?channel_mark=wechat_h5".
                        String url = ApiUrls.getOrderUrl() + orderNo + "/charge" + "?channel_mark=" + type;
                        HttpRequest request = new HttpRequest.Builder(url)
                                .setMethod(0)
                                .setRetryPolicy(6000, 0, 1).build();
                        Logger.debug("请求网页支付信息：" + ApiUrls.getOrderUrl() + orderNo + "/charge" + "?channel_mark=" + type);
                        HttpManager.getInstance(activity).sendRequest(request, new HttpCallback<String>() {
                            @Override
                            public void onError(HttpError error) {
                                dialog.dismiss();
                                //失败
                                payController.notifyFailure(PayInfoProvider.getOrderId(activity), null, null, null, null);
                                Toast.makeText(activity, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                Logger.error("[pay]---获取网页支付信息：失败");
                            }

                            @Override
                            public void onSuccess(String value) {
                                dialog.dismiss();
                                try {
                                    JSONObject data = new JSONObject(value);
                                    String chargeJSON = data.getString("data");
                                    // The charge data holds an object keyed by the same type
                                    // string, and that object's url field is the page to open.
                                    JSONObject wxpay = new JSONObject(
                                            new JSONObject(chargeJSON).getString(type));
                                    String url = wxpay.getString("url");
                                    // This local WebIntentParams is new and separate from the
                                    // bridge's field. It carries only the url and title to
                                    // WebBrowserActivity under the key com_mmc_web_intent_params,
                                    // and request code 100 marks the result.
                                    WebIntentParams intentParams = new WebIntentParams();
                                    intentParams.setUrl(url);
                                    intentParams.setTitle("支付");
                                    Intent intent = new Intent(activity, WebBrowserActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("com_mmc_web_intent_params", intentParams);
                                    intent.putExtras(bundle);
                                    activity.startActivityForResult(intent, 100);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    //失败
                                    payController.notifyFailure(PayInfoProvider.getOrderId(activity), null, null, null, null);
                                }
                            }
                        }, this);
                    }
                });
    }

    private void payByWxPay(PayIntentParams payParams) {
        // Relies on payController from MMCOnlinePay. The cast assumes getCallback returns the
        // ExtendedPayCallback passed in there.
        WechatPay wxPay = payController.getWechatPay(activity);
        payController.payByWechat(activity, wxPay, payParams);
        final MMCPayController.ExtendedPayCallback callback = (MMCPayController.ExtendedPayCallback) payController.getCallback();
        // Results registered here reach that callback with the stored order id rather than the
        // orderNo argument, and with null service details.
        MMCApplication.setWxPayCallback(activity, new WxPayCallback() {
            @Override
            public void onCancel(String orderNo) {
                callback.onCancel(PayInfoProvider.getOrderId(activity), null, null, null);
            }

            @Override
            public void onFailure(String orderNo, String error) {
                callback.onFailure(PayInfoProvider.getOrderId(activity), null, null, null);
            }

            @Override
            public void onSuccess(String orderNo) {
                callback.onSuccess(PayInfoProvider.getOrderId(activity), null, null, null);
            }
        });
    }

    private void payByAliPay(PayIntentParams payParams) {
        // Fetches the controller's payment object, then starts payment with the same params.
        AlipayPayment alipayPayment = payController.getAlipayPay(activity);
        payController.payByAlipay(activity, alipayPayment, payParams);
    }


    @Override
    public String getUserInfo() {
        JSONObject userInfo = new JSONObject();
        try {
            // A null user name is sent as ""; birthday and sex are put exactly as returned.
            userInfo.put("name", intentParams.getUserName() == null ? "" : intentParams.getUserName());
            userInfo.put("birthday", intentParams.getBirthday());
            userInfo.put("sex", intentParams.getSex());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo.toString();
    }

    @Override
    public String getDeviceInfo() {
        JSONObject data = new JSONObject();
        // Always an empty object "{}".
        return data.toString();
    }

    @Override
    public void MMCGoto(String vipName) {
        MMCGoto(vipName, null);
    }

    @Override
    public void MMCGoto(String vipName, String paramMap) {
    }

    @Override
    public String getAppInfo() {
        return new JSONObject().toString();
    }

    @Override
    public void MMCLocalNotification(String paramMap) {
        MMCLocalNotification(paramMap, null);
    }

    @Override
    public void MMCLocalNotification(String paramMap, String style) {
    }

    @Override
    public void MMCLogin() {
        MMCLogin(null);
    }

    @Override
    public void MMCLogin(String paramMap) {
    }

    @Override
    public void MMCRegist() {
        MMCRegist(null);
    }

    @Override
    public void MMCRegist(String paramMap) {
    }

    @Override
    public void MMCComment() {

    }

    @Override
    public void MMCShare(String shareInfo) {
        MMCShare(shareInfo, null);
    }

    @Override
    public void MMCShare(String shareInfo, String shareStyle) {
    }

    @Override
    public void MMCDailySign(String signInfo) {
    }

    /**
     * Can be set before or after MMCOnlinePay, because each callback reads this field at the
     * moment it fires.
     */
    public void setPayListener(PayResultListener payListener) {
        this.payListener = payListener;
    }
}
