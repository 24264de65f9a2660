/*
 * Runs in-app payments over Alipay, WeChat, UnionPay and Google billing, and reports each outcome
 * to one PayCallback on the main thread. For the first three channels, a pay method asks
 * PayOrderManager to create an order, fetches that order's channel charge data over HTTP and hands
 * it to the channel launcher. The Google path instead requests an order id, stores the order JSON
 * in private preferences and starts the GmPay engine, deferring the start until the engine reports
 * ready. Every engine is built with the same GmPayListener, whose success path uploads Google
 * purchase data where needed, then shows a progress dialog and asks the server to verify the
 * order, retrying once after two seconds. The payFlow field records the active channel, so
 * onActivityResult forwards results only to that engine, and static helpers keep offline purchase
 * records in a separate preference file.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpManager;
import com.mmc.base.http.HttpRequest;
import com.mmc.base.http.error.HttpError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import oms.mmc.R;
import oms.mmc.pay.alipay.AlipayLauncher;
import oms.mmc.pay.alipay.AlipayPayment;
import oms.mmc.pay.gmpay.GmPay;
import oms.mmc.pay.gmpay.GmPayOrder;
import oms.mmc.pay.unionpay.UnionPayLauncher;
import oms.mmc.pay.unionpay.UnionPayPayment;
import oms.mmc.pay.util.PayLog;
import oms.mmc.pay.wxpay.WechatPay;
import oms.mmc.pay.wxpay.WechatPayHelper;
import oms.mmc.util.Logger;
import oms.mmc.util.PayInfoProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns its lazily created engines, its flow flag and its verification state; call
 * release when the controller is discarded so the WeChat and Google engines are released.
 */
public class MMCPayController {
    /**
     * Tag for every PayLog entry written here, including those from the nested ServiceContent.
     */
    public static final String LOG_TAG = MMCPayController.class.getSimpleName();

    /**
     * Application id passed into GmPayOrder.buildOrder when payByGmPay builds the Google order
     * JSON; no other path here reads it.
     */
    private String appId;

    /**
     * Used for preferences, strings, the verification request and dialogs; onGmPayStart and
     * showVerifyFailDialog build dialogs on it, so it must be able to host a dialog, as an
     * Activity context does.
     */
    private Context context;
    /**
     * Receiver of success, failure and cancel events; when it is null, the notify methods drop
     * every event.
     */
    private PayCallback callback;

    /**
     * Private preference file holding CodecUtil-encoded order JSON keyed by order id; startGmPay
     * writes an entry, and getLocalServiceContent reads one and then clears the whole file.
     */
    private SharedPreferences controllerPrefs;
    private SharedPreferences wechatPrefs;

    /**
     * Shared PayOrderManager instance that creates orders, requests Google order ids and uploads
     * Google purchase results.
     */
    private PayOrderManager orderManager;

    //支付的listener
    private List<PayResultListener> payCallbacks = new ArrayList<PayResultListener>();

    //google
    private GmPay gmPay;
    /**
     * Single listener handed to every engine the getters build, so all channels report through the
     * same callbacks.
     */
    private GmPayListener gmPayListener;
    /**
     * Google start deferred until onGmPayReady; only one is kept, so a later payByGmPay made
     * before the engine is ready replaces the earlier one.
     */
    private TaggedRunnable pendingGmTask;
    /**
     * Set only by onGmPayReady; payByGmPay reads it to choose between starting at once and
     * deferring.
     */
    private boolean gmReady = false;//google的初始化是否完成
    private boolean initialized = false;

    public PayCallback getCallback() {
        return callback;
    }

    //当前支付方式
    private MMCPayFlow payFlow = MMCPayFlow.NONE;

    //google 开发者的订单payload
    private String gmDeveloperPayload;

    /**
     * Verification dialog created by onGmPayStart and dismissed by each final branch of
     * verifyOrder, which assumes it already exists.
     */
    private ProgressDialog progressDialog;
    /**
     * Set before the single delayed retry, so a second unpaid reply reports failure instead of
     * looping.
     */
    private boolean verifyRetried = false;//是否已重试校验

    /**
     * Bound to the main looper, so the notify methods reach the caller on the UI thread whatever
     * thread the HTTP or billing callback ran on.
     */
    private Handler mainHandler;

    /**
     * Only stores dependencies and opens preferences; payment engines are built lazily by the
     * getters, and the shared listener must exist before any of them is created.
     */
    public MMCPayController(Context context, String appId, PayCallback callback) {
        PayLog.setDebug(Logger.DEBUG);
        this.context = context;
        this.appId = appId;
        this.callback = callback;
        gmPayListener = new GmPayListener();

        orderManager = PayOrderManager.getInstance(this.context);
        controllerPrefs = context.getSharedPreferences("oms.mmc.mmcpaycontroller", Context.MODE_PRIVATE);
        wechatPrefs = context.getSharedPreferences("oms.mmc.pay.wechat.save.new", Context.MODE_PRIVATE);

        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 从本地中获取存放的订单信息
     *
     * @param orderId 订单id，通过这个id再sp中找到订单内容
     * @return 支付内容
     */
    private String getLocalServiceContent(String orderId) {
        // A missing or empty entry returns null, which onGmPaySuccess treats as no order content
        // to attach.
        String contentStr = controllerPrefs.getString(orderId, null);
        if (TextUtils.isEmpty(contentStr)) {
            PayLog.error(LOG_TAG, "getServiceContentFromLocal没有找到对应订单号码的内容:" + orderId);
            return null;
        } else {
            try {
                // Stored values are CodecUtil-encoded, so decoding them and reading the bytes as
                // UTF-8 reverses what startGmPay wrote.
                String decodeStr = new String(CodecUtil.decode(contentStr), "UTF-8");
                PayLog.info(LOG_TAG, "支付完成之后从本地SP获取存放的订单信息 : " + decodeStr);
                // After a successful read every stored order is cleared, not just this key, so a
                // second read for any id returns null.
                controllerPrefs.edit().clear().apply();
                return decodeStr;
            } catch (Exception e) {
                PayLog.error(LOG_TAG, "getServiceContentFromLocal出错订单id:" + orderId, e);
                return null;
            }
        }
    }

    /**
     * 获取本地存放的离线化数据
     *
     * @param context 上下文对象
     * @return 离线数据
     */
    public static Map<String, String> getOfflineData(Context context) {
        // Returns every tag-to-JSON pair written by saveOfflineData; the unchecked cast relies on
        // that file holding only strings, and the static helpers here write nothing else.
        return (Map<String, String>) context.getSharedPreferences("oms.mmc.off", Context.MODE_PRIVATE).getAll();
    }

    /**
     * Records the order before billing starts: the encoded order JSON under the order id for
     * getLocalServiceContent, and the id in PayInfoProvider for verifyOrder. The token argument
     * carries the signature value that payByGmPay received.
     */
    private void startGmPay(final Activity activity, final GmPay gmPay, final String orderId, final int responseCode, final String responseStr, final String token) {
        controllerPrefs.edit().putString(orderId, CodecUtil.encode(responseStr)).apply();
        // Verification after the purchase reads the order id from PayInfoProvider.
        PayInfoProvider.saveOrderId(context, orderId);

        // Listeners in payCallbacks receive the order id and response code before the billing
        // screen opens.
        PayHelper.notifyCallbacks(payCallbacks, orderId, responseCode);

        // nextInt(100) gives 0 to 99, so the request code falls between 868 and 967 inclusive.
        int requestCode = new Random().nextInt(100) + 868;

        gmPay.start(activity, token, requestCode, orderId);
    }

    /**
     * 删除离线化中的数据
     */
    public static void removeOfflineData(Context context, String tag) {
        // An empty tag is ignored, so no blank key is ever removed.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        context.getSharedPreferences("oms.mmc.off", Context.MODE_PRIVATE).edit().remove(tag).apply();
    }

    /**
     * 离线化数据保存
     *
     * @param context context对象
     * @param tag     GM支付的表示
     * @param value   离线化数据
     */
    public static void saveOfflineData(Context context, String tag, String value) {
        // Empty tags or values are dropped, and so is the literal string null.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(value)) {
            return;
        }
        if ("null".equals(value)) {
            return;
        }

        PayLog.info(LOG_TAG, "设置离线数据：" + value);
        // Writes to the same oms.mmc.off file that getOfflineData and removeOfflineData use,
        // replacing any earlier value under the same tag.
        context.getSharedPreferences("oms.mmc.off", Context.MODE_PRIVATE).edit().putString(tag, value).apply();
    }

    //校验订单
    private void verifyOrder() {
        // The URL is the API base followed by the order info saved in PayInfoProvider, so that
        // value must be stored, as startGmPay does, before verification runs.
        HttpRequest httpRequest = new HttpRequest.Builder(
                ApiUrls.getBaseUrl() + PayInfoProvider.getInfo(context))
                .setMethod(0)
                .setRetryPolicy(20 * 1000, 0, 1.0f)
                .build();
        Logger.debug("校验订单：" + ApiUrls.getBaseUrl() + PayInfoProvider.getInfo(context));
        HttpManager.getInstance(context)
                .request(httpRequest, new HttpCallback<String>() {
                    @Override
                    public void onError(HttpError error) {
                        // Each final branch dismisses the dialog opened by onGmPayStart before
                        // reporting, and failure branches also show the verify-fail dialog.
                        progressDialog.dismiss();
                        notifyFailure(PayInfoProvider.getInfo(context), null, null, null, null);
                        Logger.error("[pay]---校验订单：失败");
                        showVerifyFailDialog();
                    }

                    @Override
                    public void onSuccess(String response) {
                        //未支付时延迟2秒再校验一次
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString returns the nested data object as JSON text, which is then
                            // parsed again; a missing data or is_paid key throws JSONException and
                            // ends in the failure branch below.
                            String data = jsonObject.getString("data");

                            JSONObject isPaid = new JSONObject(data);
                            String isPaidStr = isPaid.getString("is_paid");
                            // Only the exact text no counts as unpaid; any other is_paid value,
                            // such as yes, counts as success.
                            if (isPaidStr.equals("no")) {
                                if (!verifyRetried) {
                                    verifyRetried = true;

                                    // new Handler() binds to the looper of the thread running this
                                    // callback. Example: the first reply is no, verifyOrder runs
                                    // again 2000 ms later with verifyRetried already true, and a
                                    // second no leads to dismiss, failure and the dialog.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            verifyOrder();
                                        }
                                    }, 2000);
                                } else {
                                    progressDialog.dismiss();
                                    notifyFailure(PayInfoProvider.getInfo(context), null, null, null, null);
                                    showVerifyFailDialog();
                                }
                            } else {
                                progressDialog.dismiss();
                                // Success reports the stored order info as the order id, with no
                                // pay type, product or content.
                                notifySuccess(PayInfoProvider.getInfo(context), null, null, null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            notifyFailure(PayInfoProvider.getInfo(context), null, null, null, null);
                            Logger.error("[pay]---校验订单：失败");
                            showVerifyFailDialog();
                        }
                    }
                }, this);
    }

    private void showVerifyFailDialog() {
        // Shows a confirm-only dialog, records a verifyFail analytics event, then flags the order
        // for recovery.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.com_mmc_pay_tips));
        alert.setMessage(context.getString(R.string.com_mmc_pay_alipay_error_msg_confirm));
        alert.setPositiveButton(context.getString(R.string.com_mmc_pay_confirm), null);
        alert.show();

        MobclickAgent.onEvent(context, "verifyFail");

        //验证失败弹窗后标记需要恢复订单
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isNeedRecover", true);
                editor.commit();
            }
        }, 1000);
    }

    /*======= 初始化支付 ========*/
    private AlipayPayment alipayPay;

    public AlipayPayment getAlipayPay(Activity activity) {
        // Built once per controller and reused; the activity passed on later calls is ignored, so
        // the engine keeps the first one.
        if (alipayPay == null) {
            alipayPay = new AlipayPayment(activity, gmPayListener);
        }
        return alipayPay;
    }

    public GmPay getGmPay(final Activity activity, String[] signature, String[] page, String[] skus) {
        return getGmPay(activity, signature, page, skus, null);
    }

    //google支付需要context实例的和初始化，作为google的引擎，与其他支付不同
    public GmPay getGmPay(final Activity activity, String[] signature, String[] page, String[] skus, GmPay.GmPayCallback callback) {
        // The engine is created and initialized only on the first call; later calls return it
        // unchanged and ignore their signature, page, sku and callback arguments. Readiness
        // arrives later through onGmPayReady.
        if (gmPay == null) {
            gmPay = new GmPay(activity, signature, page, skus, gmPayListener, callback);
            gmPay.init();
        }

        return gmPay;
    }

    private WechatPay wechatPay;

    public WechatPay getWechatPay(Activity activity) {
        // Same lazy pattern: the first activity is kept and later ones are ignored.
        if (wechatPay == null) {
            wechatPay = new WechatPay(activity, gmPayListener);
        }
        return wechatPay;
    }

    public UnionPayPayment getUnionPay(Activity activity) {
        // Lazy like the others; the unionPay field is declared just below this method.
        if (unionPay == null) {
            unionPay = new UnionPayPayment(activity, gmPayListener);
        }
        return unionPay;
    }

    private UnionPayPayment unionPay;

    /*========= 初始化支付END ========*/

    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Results go only to the engine of the active flow, and only the Google and UnionPay
        // engines receive them through this method.
        if (gmPay != null && payFlow == MMCPayFlow.GMPAY) {
            gmPay.handleActivityResult(requestCode, responseCode, data);
        }

        if (unionPay != null && payFlow == MMCPayFlow.UNIONPAY) {
            unionPay.handlePayResult(requestCode, responseCode, data);
        }
    }

    //ali支付
    public void payByAlipay(final Activity activity, final AlipayPayment alipayPay, final PayIntentParams intentParams) {
        // The flow is set before the order exists; createOrder must report resultCode 1 for the
        // charge request to run, and any other code is reported as a failure with whatever order
        // id came back.
        payFlow = MMCPayFlow.ALIPAY;
        orderManager.createOrder(activity, intentParams, new PayResultListener() {
            @Override
            public void onResult(final String orderId, int resultCode) {
                if (resultCode == 1) {
                    //弹窗消息
                    final ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setMessage(activity.getString(R.string.com_mmc_pay_order_message));
                    dialog.setCancelable(false);
                    dialog.show();

                    // The charge URL is the API base plus the order id, then /charge with
                    // channel_mark=alipay_app; the retry setting uses 6 * 1000 instead of the 20 *
                    // 1000 used for verification.
                    HttpRequest httpRequest =
                            new HttpRequest.Builder(ApiUrls.getBaseUrl() + orderId +
                                    "/charge?channel_mark=alipay_app")
                                    .setMethod(0)
                                    .setRetryPolicy(6 * 1000, 0, 1.0f)
                                    .build();
                    Logger.debug("获取支付宝支付信息：" + ApiUrls.getBaseUrl() + orderId + "/charge?channel_mark=alipay_app");
                    HttpManager.getInstance(activity)
                            .request(httpRequest, new HttpCallback<String>() {
                                @Override
                                public void onError(HttpError error) {
                                    dialog.dismiss();
                                    notifyFailure(orderId, null, null, null, null);
                                    Toast.makeText(activity, activity.getString(R.string.com_mmc_pay_alipay_fail), Toast.LENGTH_SHORT).show();
                                    Logger.error("[pay]---获取支付宝支付信息：失败");
                                }

                                @Override
                                public void onSuccess(String response) {
                                    dialog.dismiss();
                                    try {
                                        // The expected shape is data.alipay_app.content; each
                                        // level is read as text and parsed again, so both nested
                                        // objects and JSON-encoded strings work, and the content
                                        // string goes to AlipayLauncher unchanged.
                                        JSONObject jsonObject = new JSONObject(response);
                                        String data = jsonObject.getString("data");

                                        JSONObject object = new JSONObject(data);
                                        String alipay = object.getString("alipay_app");

                                        JSONObject json = new JSONObject(alipay);
                                        String content = json.getString("content");

                                        AlipayLauncher.startPay(activity, alipayPay, orderId, content);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, this);
                } else {
                    notifyFailure(orderId, null, null, null, null);
                }
            }
        });
    }

    //union支付
    public void payByUnionPay(final Activity activity, final UnionPayPayment unionPayPayment, final PayIntentParams intentParams) {
        // Same order-then-charge sequence as payByAlipay, using channel_mark=union_app.
        payFlow = MMCPayFlow.UNIONPAY;
        orderManager.createOrder(activity, intentParams, new PayResultListener() {
            @Override
            public void onResult(final String orderId, int resultCode) {
                if (resultCode == 1) {
                    //弹窗消息
                    final ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setMessage(activity.getString(R.string.com_mmc_pay_order_message));
                    dialog.setCancelable(false);
                    dialog.show();

                    HttpRequest httpRequest =
                            new HttpRequest.Builder(ApiUrls.getBaseUrl() + orderId +
                                    "/charge?channel_mark=union_app")
                                    .setMethod(0)
                                    .setRetryPolicy(6 * 1000, 0, 1.0f)
                                    .build();
                    Logger.debug("获取银联支付信息：" + ApiUrls.getBaseUrl() + orderId + "/charge?channel_mark=union_app");
                    HttpManager.getInstance(activity)
                            .request(httpRequest, new HttpCallback<String>() {
                                @Override
                                public void onError(HttpError error) {
                                    dialog.dismiss();
                                    notifyFailure(orderId, null, null, null, null);
                                    Toast.makeText(activity, activity.getString(R.string.com_mmc_pay_union_fail), Toast.LENGTH_SHORT).show();
                                    Logger.error("[pay]---获取银联支付信息：失败");
                                }

                                @Override
                                public void onSuccess(String response) {
                                    dialog.dismiss();
                                    try {
                                        // The expected shape is data.union_app, holding tn and
                                        // mode fields.
                                        JSONObject jsonObject = new JSONObject(response);
                                        String data = jsonObject.getString("data");
                                        JSONObject object = new JSONObject(data);
                                        String union = object.getString("union_app");
                                        JSONObject json = new JSONObject(union);
                                        // This inner try also catches launcher errors and a
                                        // missing tn or mode, reporting them as a failure for the
                                        // order.
                                        try {
                                            UnionPayLauncher.startPay(activity, unionPayPayment, json.getString("tn"), json.getString("mode"), orderId);
                                        } catch (Exception e) {
                                            PayLog.error(LOG_TAG, "[UnionPay] unipay执行出错", e);
                                            notifyFailure(orderId, null, null, null, null);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, this);
                } else {
                    notifyFailure(orderId, null, null, null, null);
                }
            }
        });
    }

    //google支付
    public void payByGmPay(final Activity activity, final GmPay gmPay, final String productPage, final String productType, final ServiceContent serviceContent, final String signature, final String currencyAmount, final String payload, final int version) {
        //请求订单id
        payFlow = MMCPayFlow.GMPAY;
        // Stores the payload for onGmPaySuccess, which checks whether it is empty to decide
        // whether to upload the purchase and wait before verifying.
        gmDeveloperPayload = payload;//开发者自定义EXT
        // This order JSON is reused as the retry payload and is what startGmPay stores under the
        // order id.
        final String orderJson = GmPayOrder.buildOrder(activity, appId, productPage, productType, serviceContent, currencyAmount, payload, version);

        PayLog.info(LOG_TAG, "[GMPay] [Order] [Add] 支付第一步请求添加订单时候开发者生成的ServiceContent内容:\n" + serviceContent.getContent());
        orderManager.requestOrderId(activity, orderJson, new PayResultListener() {
            @Override
            public void onResult(final String s, final int what) {
                // A finishing activity drops the result, so no dialog or billing screen opens on
                // it.
                if (activity.isFinishing()) {
                    return;
                }
                String orderId;
                // An empty reply or a code other than 0, 1 or 2 means there is no usable order id.
                // Example: what = 3 with a non-empty payload shows the retry dialog, passing this
                // listener so a retry comes back here; with an empty payload the purchase
                // continues offline using GmPayOrder's offline id.
                if (TextUtils.isEmpty(s) || (what != 0 && what != 1 && what != 2)) {
                    if (!TextUtils.isEmpty(payload)) {
                        //gm订单号错误
                        PayHelper.showRetryDialog(activity, orderJson, this, orderManager, MMCPayController.this);
                        return;
                    }
                    PayLog.info(LOG_TAG, "[GMPay] GM离线支付");
                    orderId = GmPayOrder.getOfflineOrderId();
                } else {
                    // Code 2 marks a free order, which PayHelper completes without billing.
                    if (what == 2) {
                        PayLog.info(LOG_TAG, "[GMPay] GM免费支付");
                        PayHelper.payFree(s, what, productPage, productType, serviceContent, payCallbacks, MMCPayController.this);
                        return;
                    } else {
                        PayLog.info(LOG_TAG, "[GMPay] GM正常支付");
                        orderId = PayHelper.parseOrderId(s);
                    }
                }

                // An empty id at this point is only logged, and the flow ends.
                if (TextUtils.isEmpty(orderId)) {
                    PayLog.info(LOG_TAG, "[GMPay] getOrderIdFromResult 为空");
                    return;
                }

                //下面就是去付款了
                final String finalOrderId = orderId;
                // If billing is ready the purchase starts now; otherwise a task tagged 5 is stored
                // for onGmPayReady, replacing any earlier pending one. The signature argument
                // becomes startGmPay's token.
                if (gmReady) {
                    pendingGmTask = null;
                    startGmPay(activity, gmPay, finalOrderId, what, orderJson, signature);
                } else {
                    Toast.makeText(activity, R.string.com_mmc_pay_init, Toast.LENGTH_LONG).show();
                    pendingGmTask = new TaggedRunnable("5") {
                        @Override
                        public void run() {
                            startGmPay(activity, gmPay, finalOrderId, what, orderJson, signature);
                        }
                    };
                }
            }
        });
    }

    //微信支付
    public void payByWechat(final Activity activity, final WechatPay wechatPay, final PayIntentParams intentParams) {
        // Same order-then-charge sequence, using channel_mark=wechat_app; the whole wechat_app
        // value, not a single field, goes to WechatPayHelper along with
        // intentParams.wechatPayFlag.
        payFlow = MMCPayFlow.WECHAT;
        orderManager.createOrder(activity, intentParams, new PayResultListener() {
            @Override
            public void onResult(final String orderId, int resultCode) {
                if (resultCode == 1) {
                    //弹窗消息
                    final ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setMessage(activity.getString(R.string.com_mmc_pay_order_message));
                    dialog.setCancelable(false);
                    dialog.show();

                    HttpRequest httpRequest =
                            new HttpRequest.Builder(ApiUrls.getBaseUrl() + orderId +
                                    "/charge?channel_mark=wechat_app")
                                    .setMethod(0)
                                    .setRetryPolicy(6 * 1000, 0, 1.0f)
                                    .build();
                    Logger.debug("获取微信支付信息：" + ApiUrls.getBaseUrl() + orderId + "/charge?channel_mark=wechat_app");
                    HttpManager.getInstance(activity)
                            .request(httpRequest, new HttpCallback<String>() {
                                @Override
                                public void onError(HttpError error) {
                                    dialog.dismiss();
                                    notifyFailure(orderId, null, null, null, null);
                                    Toast.makeText(activity, activity.getString(R.string.com_mmc_pay_weixin_fail), Toast.LENGTH_SHORT).show();
                                    Logger.error("[pay]---获取微信支付信息：失败");
                                }

                                @Override
                                public void onSuccess(String response) {
                                    dialog.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String data = jsonObject.getString("data");

                                        JSONObject object = new JSONObject(data);
                                        String wechat = object.getString("wechat_app");

                                        WechatPayHelper.startPay(activity, wechatPay, orderId, wechat, intentParams.wechatPayFlag);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, this);
                } else {
                    notifyFailure(orderId, null, null, null, null);
                }
            }
        });
    }


    /*===========   支付结果回调 ===========*/
    public void notifySuccess(final String orderId, final String payType, final String protuctId, final ServiceContent serviceContent) {
        // Delivery is posted to the main looper even when already on the main thread, so the
        // callback runs after the current call returns; an ExtendedPayCallback receives the
        // overload with the order id, and a plain PayCallback the three-argument version.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (callback instanceof ExtendedPayCallback) {
                    ((ExtendedPayCallback) callback).onSuccess(orderId, payType, protuctId, serviceContent);
                } else {
                    callback.onSuccess(payType, protuctId, serviceContent);
                }
            }
        });
    }

    public void notifyFailure(final String orderId, final String payType, final String productId, final ServiceContent serviceContent, final String errorMessage) {
        // Same dispatch as notifySuccess, for failures.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (callback instanceof ExtendedPayCallback) {
                    ((ExtendedPayCallback) callback).onFailure(orderId, payType, productId, serviceContent);
                } else {
                    callback.onFailure(payType, productId, serviceContent);
                }
            }
        });
    }

    public void notifyCancel(final String orderId, final String payType, final String productId, final ServiceContent serviceContent) {
        // Same dispatch as notifySuccess, for cancellations.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (callback instanceof ExtendedPayCallback) {
                    ((ExtendedPayCallback) callback).onCancel(orderId, payType, productId, serviceContent);
                } else {
                    callback.onCancel(payType, productId, serviceContent);
                }
            }
        });
    }
    /*========== 支付结果回调END ==========*/

    /**
     * 支付结果的listener
     */
    public interface PayCallback {
        /**
         * These callbacks receive no order id; the controller calls them only when the receiver is
         * not an ExtendedPayCallback.
         */
        void onSuccess(String payType, String protuctId, final ServiceContent serviceContent);

        void onFailure(String payType, String protuctId, final ServiceContent serviceContent);

        void onCancel(String payType, String protuctId, final ServiceContent serviceContent);
    }

    /**
     * 扩展的支付结果listener
     */
    public interface ExtendedPayCallback extends PayCallback {
        /**
         * Receivers of this type get the order-id overloads from the notify methods; the inherited
         * three-argument methods must still be implemented, but this controller does not call
         * them.
         */
        void onSuccess(String orderId, String payType, String protuctId, final ServiceContent serviceContent);

        void onFailure(String orderId, String payType, String protuctId, final ServiceContent serviceContent);

        void onCancel(String orderId, String payType, String protuctId, final ServiceContent serviceContent);
    }

    public interface PayResultListener {
        /**
         * The meaning of what depends on the caller: the create-order paths treat 1 as success,
         * and the Google order path accepts 0, 1 and 2, where 2 means free.
         */
        void onResult(String id, int what);
    }

    /**
     * Versioned content string that can travel in a Parcel or be encoded as JSON text.
     */
    public static class ServiceContent implements Parcelable {

        /**
         * Lets Android rebuild instances from a Parcel through the protected constructor.
         */
        public static final Creator<ServiceContent> CREATOR = new Creator<ServiceContent>() {
            @Override
            public ServiceContent createFromParcel(Parcel source) {
                return new ServiceContent(source);
            }

            @Override
            public ServiceContent[] newArray(int size) {
                return new ServiceContent[size];
            }
        };
        private int version;
        private String content;

        public ServiceContent(int version, String content) {
            this.version = version;
            this.content = content;
        }

        protected ServiceContent(Parcel parcel) {
            // Fields are read in the order writeToParcel writes them, int then string; changing
            // one order without the other corrupts the object.
            version = parcel.readInt();
            content = parcel.readString();
        }

        /**
         * Produces CodecUtil-encoded JSON text holding version and content; with org.json, putting
         * a null content removes the key, so a null content yields only the version.
         */
        public String toEncodedString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("version", version);
                jsonObject.put("content", content);
            } catch (JSONException e) {
                PayLog.error(LOG_TAG, "getContentString执行出错", e);
            }
            return CodecUtil.encode(jsonObject.toString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(version);
            dest.writeString(content);
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * 支付的标志
     */
    private enum MMCPayFlow {
        /**
         * Active channel; each pay method sets it, and listener cancel, failure and verification
         * start reset it to NONE.
         */
        ALIPAY,
        WECHAT,
        UNIONPAY,
        GMPAY,
        MMPAY,
        NONE
    }

    /**
     * 各支付方式的结果回调
     */
    private class GmPayListener implements PayEventListener {

        /**
         * Holds the decoded order content last read by getLocalServiceContent in the offline
         * branch; it may be null.
         */
        private String lastOrderId = null;

        @Override
        public void onGmPayInit() {
        }

        @Override
        public void onGmPayCancel(final String orderId) {
            // Cancel clears the flow and reports the order id saved in PayInfoProvider rather than
            // the one passed in.
            payFlow = MMCPayFlow.NONE;
            notifyCancel(PayInfoProvider.getInfo(context), null, null, null);
        }

        @Override
        public void onGmPaySuccess(final String orderId, final int what, final String result, final String signature) {
            // Without an order id nothing can be stored or verified, so failure is reported with
            // no id.
            if (TextUtils.isEmpty(orderId)) {
                PayLog.error(LOG_TAG, "GM支付成功，但是返回的订单号为空");
                notifyFailure(null, null, null, null, null);
                return;
            }

            PayLog.info(LOG_TAG, "GM支付成功！！！");

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                // optString returns an empty string for a missing key, so an absent
                // developerPayload takes the else branch and an absent orderId counts as empty.
                String developerPayload = jsonObject.optString("developerPayload");
                String orderid = jsonObject.optString("orderId");

                // A payload containing gm is saved for offline handling: the encoded purchase
                // data, its signature and the response code wrapped as gmcontent, plus any local
                // order content, all stored with the payload as tag. The flow then continues to
                // verification below.
                if (developerPayload.contains("gm")) {
                    JSONObject gmContentObject = new JSONObject();
                    gmContentObject.putOpt("INAPP_PURCHASE_DATA", CodecUtil.encode(result.getBytes()));
                    gmContentObject.putOpt("INAPP_DATA_SIGNATURE", signature);
                    gmContentObject.putOpt("RESPONSE_CODE", what);

                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.putOpt("gmcontent", gmContentObject.toString());
                    lastOrderId = getLocalServiceContent(developerPayload);
                    if (!TextUtils.isEmpty(lastOrderId)) {
                        jsonObject2.putOpt("ordercontent", lastOrderId);
                    }
                    saveOfflineData(context, developerPayload, jsonObject2.toString());
                } else {

                    //本程序发起的Google支付，等上传结果后再继续
                    if (!TextUtils.isEmpty(gmDeveloperPayload)) {
                        if (TextUtils.isEmpty(orderid)) {
                            jsonObject.putOpt("developerPayload", orderId);
                            orderManager.sendGooglePayResult(what, jsonObject.toString(), signature, "1",
                                    new PayOrderManager.SuccessCallback() {
                                        @Override
                                        public void onSuccess(boolean success) {
                                            if (success) {
                                                onGmPayStart(orderId);
                                            } else {
                                                onGmPayFail(orderId, "50000");
                                            }
                                        }
                                    });
                            return;
                        } else {
                            orderManager.sendGooglePayResult(what, result, signature, null,
                                    new PayOrderManager.SuccessCallback() {
                                        @Override
                                        public void onSuccess(boolean success) {
                                            if (success) {
                                                onGmPayStart(orderId);
                                            } else {
                                                onGmPayFail(orderId, "50000");
                                            }
                                        }
                                    });
                            return;
                        }
                    } else {
                        // With no stored payload, the upload runs without a callback and
                        // verification starts at once below.
                        if (TextUtils.isEmpty(orderid)) {
                            jsonObject.putOpt("developerPayload", orderId);
                            orderManager.sendGooglePayResult(what, jsonObject.toString(), signature, "1", null);
                        } else {
                            orderManager.sendGooglePayResult(what, result, signature, null, null);
                        }
                    }
                }

                // Reached from the offline branch and from the upload that has no callback.
                onGmPayStart(orderId);
            } catch (JSONException e) {
                PayLog.error(LOG_TAG, "onGMPaySuccessed解析出错!", e);
                // Purchase data that cannot be parsed is reported as a failure for the billing
                // order id.
                notifyFailure(orderId, null, null, null, null);
            }

        }

        @Override
        public void onGmPayFail(final String orderId, String result) {
            // Like cancel, failure clears the flow and reports the order id stored in
            // PayInfoProvider.
            payFlow = MMCPayFlow.NONE;
            notifyFailure(PayInfoProvider.getInfo(context), null, null, null, null);
        }

        @Override
        public void onGmPayReady() {
            // Readiness counts only once the engine exists; the pending start runs only if its tag
            // is 5, and is cleared afterwards so it cannot run twice.
            if (gmPay != null) {
                gmReady = true;
                if (pendingGmTask != null && pendingGmTask.matchesTag("5")) {
                    pendingGmTask.run();
                    pendingGmTask = null;
                }
            }
        }

        @Override
        public void onGmPayStart(final String orderId) {
            // This is the verification step after payment: it clears the flow, opens the
            // non-cancelable check dialog that verifyOrder later dismisses, and starts the
            // request. The dialog must exist before verifyOrder runs.
            payFlow = MMCPayFlow.NONE;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.com_mmc_pay_order_check));
            progressDialog.setCancelable(false);
            progressDialog.show();
            verifyOrder();
        }
    }

    /**
     * Runnable with a string tag, so onGmPayReady runs only the deferred Google start it
     * recognises.
     */
    abstract class TaggedRunnable implements Runnable {
        String tag;

        public TaggedRunnable(String t) {
            tag = t;
        }

        public boolean matchesTag(String t) {
            // An empty or null tag never matches, even against an empty argument.
            return !TextUtils.isEmpty(tag) && tag.equals(t);
        }
    }

    public void runOnMainThread(Runnable r) {
        // Always posts, even on the main thread, so the work is queued instead of run inline.
        mainHandler.post(r);
    }


    public void release() {
        // Only the WeChat and Google engines are released here.
        if (wechatPay != null) wechatPay.release();
        if (gmPay != null) gmPay.release();
    }

}
