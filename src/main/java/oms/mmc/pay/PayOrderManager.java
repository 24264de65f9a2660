/*
 * Shared single instance that talks to the order server. It builds and signs requests; creates,
 * saves, unlocks and queries orders; forwards in-app purchase results; and parses the server's
 * status/content replies. Several requests share one signing step: the JSON text is encoded with
 * CodecUtil, signed with ApiUrls.sign, and sent as appkey, content and sign fields. Results return
 * through ResultCallback, SuccessCallback or MMCPayController.PayResultListener, with ServerResult
 * carrying status and content. Order creation can branch into finding a locked order, asking the
 * user, unlocking that order and creating it again.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpClient;
import com.mmc.base.http.HttpRequest;
import com.mmc.base.http.error.HttpError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import oms.mmc.R;
import oms.mmc.app.WebBrowserActivity;
import oms.mmc.pay.service.SaveOrderService;
import oms.mmc.pay.util.PayLog;
import oms.mmc.util.AppVersion;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.PayInfoProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：订单管理类
 *  -- 请求、保存
 */
public class PayOrderManager
{
	public static final String LOG_TAG = "f";
	
	private static PayOrderManager instance;

	/**
	 * Queue of requests to be sent again later; a task is added when a purchase notice fails.
	 */
	private OrderTaskQueue orderTaskQueue;
	private Context context;
	
	private int requestCount = 0;
	private int payType = 1;
	
	private PayOrderManager(Context context)
	{
		// Keeps the application context rather than the caller's Activity, so the long-lived
		// instance does not hold a screen.
		this.context = context.getApplicationContext();
		orderTaskQueue = new OrderTaskQueue(this.context);
	}
	
	/**
	 * Double-checked creation: only the first call's context is used, and later calls get the same
	 * instance whatever context they pass.
	 */
	public static PayOrderManager getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (PayOrderManager.class)
			{
				if (instance == null)
				{
					instance = new PayOrderManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Failure result: status 0 makes isSuccess false, and the content is "Empty Error!"; it is
	 * used when a request errors.
	 */
	public static ServerResult emptyResult()
	{
		ServerResult serverResult = new ServerResult();
		serverResult.setStatus(0);
		serverResult.setContent("Empty Error!");
		return serverResult;
	}

	/**
	 * The signature is computed from the encoded content string, so content and sign must be sent
	 * together as this pair. timeOut and retryCount go straight into the retry policy.
	 */
	public static HttpRequest buildPostRequest(String jsonContent, String url, int timeOut, int retryCount)
	{
		PayLog.debug(LOG_TAG, "[Pay] [Req] 请求POST内容 : " + jsonContent);
		String appKey = ApiUrls.getAppKey();
	    String contentText = CodecUtil.encode(jsonContent.getBytes());
	    String sign = ApiUrls.sign(contentText);
	    
	    PayLog.debug(LOG_TAG, "[Pay] [Req] 请求URL : " + url);
	    HttpRequest req = new HttpRequest.Builder(url).
	    								setRetryPolicy(timeOut, retryCount, 1)
		    							.setMethod(1)
							    		.addParam("appkey", appKey)
							    		.addParam("content", contentText).
							    		addParam("sign", sign).
							    		build();
	    if (Logger.DEBUG_ENABLED)
		{
	    	Logger.debug(LOG_TAG, "[Pay] [Req] 请求参数 appkey : " + appKey);
	    	Logger.debug(LOG_TAG, "[Pay] [Req] 请求参数 content : " + contentText);
	    	Logger.debug(LOG_TAG, "[Pay] [Req] 请求参数 sign : " + sign);
		}
	    return req;
	}

	/**
	 * 生成订单
	 */
	public static JSONObject buildOrderJson(String terminalType,
            String productId, String serverId, String serviceContent, String channel, String payId, String username,
            String deviceSn, String countrycode, String prizeid, String online_id, int order_platform_id) {

		// All puts share one try, so an exception stops the remaining puts and the partly filled
		// object is still returned.
		JSONObject json = new JSONObject();

		try {
			json.put("terminaltype", terminalType);
			json.put("productid", productId);
			json.put("serverid", serverId);
			json.put("channel", channel);
			json.put("pay_id", payId);
			json.put("username", username);
			json.put("servicecontent", serviceContent);
			json.put("devicesn", deviceSn);
			json.put("countrycode", countrycode);
			json.put("system", deviceInfo());
			json.put("is_new", "1");

			// prizeid is added only when it is non-empty. online_id and order_platform_id are
			// added together, and only when online_id is non-empty; otherwise order_platform_id is
			// left out too.
			if (!TextUtils.isEmpty(prizeid)) {
				json.put("prizeid", prizeid);
			}

			if (!TextUtils.isEmpty(online_id)) {
				json.put("online_id", online_id);
				json.put("order_platform_id", order_platform_id);

			}
		} catch (Exception e) {
			PayLog.error(LOG_TAG, "getOrderContentJsonObject方法执行出错", e);
		}

		return json;
	}

    public interface SuccessCallback
	{
		void onSuccess(boolean isSuccess);
	}

	public static interface ResultCallback<T>
	{
		void onResult(T data);
	}
	
	
	/**
	 * Parsed server reply. isSuccess is true only for status 1; other codes, such as the 2 that
	 * requestOrderId also accepts, are read through getStatus.
	 */
	public static class ServerResult
	{
		private int status;
		private String content;

		public void setStatus(int status)
		{
			this.status = status;
		}
		
		public void setContent(String content)
		{
			this.content = content;
		}
		
		public boolean isSuccess()
		{
			return status == 1;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public String getContent()
		{
			return content;
		}
		
		@Override
		public String toString()
		{
			return "BaseData [status=" + status + ", content=" + content + "]";
		}
	}
	
	/**
	 * 保存订单
	 */
	public String saveOrder(String jsonContent, String url) {
		
		// The reply is returned as a raw string from executeSync rather than through a callback.
		// The request has timeout 7000, 2 retries, and the same appkey/content/sign fields as
		// buildPostRequest.
		PayLog.debug(LOG_TAG, "[order] [save] url: " + url);
		PayLog.debug(LOG_TAG, "[order] [save] content: " + jsonContent);

	    String contentText = CodecUtil.encode(jsonContent.getBytes());
	    String sign = ApiUrls.sign(contentText);
	    
	    PayLog.debug(LOG_TAG, "[order] [save] 保存离线订单URL : " + url);
	    HttpRequest req = new HttpRequest.Builder(url).
	    								setRetryPolicy(7000, 2, 1)
		    							.setMethod(1)   // post
							    		.addParam("appkey", ApiUrls.getAppKey())
							    		.addParam("content", contentText).
							    		addParam("sign", sign).
							    		build();
	    return HttpClient.getInstance(context).executeSync(req, null);
	}
	
	/**
	 * Same save request, sent to the primary URL here and to the backup URL below.
	 */
	public String saveOrderDefault(String jsonContent) {
		return saveOrder(jsonContent, ApiUrls.getSaveOrderUrl());
	}
	
	public String saveOrderToBackup(String jsonContent) {
		return saveOrder(jsonContent, ApiUrls.getSaveOrderBackupUrl());
	}
	
	/**
	 * 发送Gogole支付结果到服务器
	 */
	public void sendGooglePayResult(int resultCode, final String purchaseData, String signature, String promoCode, final SuccessCallback callback)
	{
		PayLog.debug(LOG_TAG, "GooglePay async send data to server:" + purchaseData);
		// The purchase data is encoded before it goes into the body, while the signature and
		// response code go in as given; the promo code is added only when non-empty.
		JSONObject jsonObject = new JSONObject();
		// A JSONException is only printed, and whatever was filled in is still sent.
		try {
			jsonObject.put("INAPP_PURCHASE_DATA", CodecUtil.encode(purchaseData.getBytes()));
			jsonObject.put("INAPP_DATA_SIGNATURE", signature);
			jsonObject.put("RESPONSE_CODE", resultCode);
			
			if(!TextUtils.isEmpty(promoCode)){
			    jsonObject.put("promocode", promoCode);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Final so the failure branch can sign the same text again for the offline task.
		final String payReceiveContent = jsonObject.toString();
		sendRequest(payReceiveContent, ApiUrls.getGooglePayUrl(), new ResultCallback<ServerResult>()
				{
					@Override
					public void onResult(ServerResult data) {
						// The optional callback is told the outcome first. On failure, the signed
						// appkey/content/sign fields are rebuilt and stored in a POST OrderTask.
						if (data.isSuccess()) {
							if(callback != null){
								callback.onSuccess(true);
							}
							PayLog.debug(LOG_TAG,"Gm支付通知改变服务器状态成功!!!");
						} else {
							if(callback != null){
								callback.onSuccess(false);
							}
							// 通知失败时存为离线任务，由服务稍后重发
							HashMap<String, String> params = new HashMap<String, String>();
							String appKey = ApiUrls.getAppKey();
							String contentText = CodecUtil.encode(payReceiveContent.getBytes());
							String sign = ApiUrls.sign(contentText);
							params.put("appkey", appKey);
							params.put("content", contentText);
							params.put("sign", sign);
							final OrderTask task = new OrderTask(ApiUrls.getGooglePayUrl(), "post", params);
							orderTaskQueue.enqueue(task);
							SaveOrderService.start(context);
						}
					}
				}
		);
	}
	
	/**
	 * Sends orderId as the request body to the order URL behind a non-cancelable progress dialog.
	 * The listener gets the server content as the order id only for status 1 or 2; any other
	 * status, including 0 from an error or empty reply, gives a null id with that status. Example:
	 * status 2 with content "A1" yields ("A1", 2), and status 0 yields (null, 0).
	 */
	public void requestOrderId(Activity activity, String orderId, MMCPayController.PayResultListener orderResultListener)
	{
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.com_mmc_pay_order_request));
		dialog.setCancelable(false);
		dialog.show();
		sendRequest(orderId, ApiUrls.getOrderUrl(), new ResultCallback<ServerResult>() {
			@Override
			public void onResult(ServerResult data)
			{
				dialog.dismiss();
				int status = data.getStatus();
				String _orderId = data.getContent();
				if (status != 1 && status != 2)
				{
					_orderId = null;
				}
				if (orderResultListener != null) {
					orderResultListener.onResult(_orderId, data.getStatus());
				}
			}
		});
	}
	
	/**
	 * Posts content through buildPostRequest with timeout 7000 and no retries. onSuccess parses
	 * the body and onError builds the empty failure result; onFinish then passes the stored result
	 * to callback, so callers see a ServerResult instead of raw HTTP outcomes.
	 */
	public void sendRequest(String content, String url, final ResultCallback<ServerResult> callback)
	{
		HttpRequest req = PayOrderManager.buildPostRequest(content, url, 7000, 0);
		HttpClient.getInstance(context).execute(req, new HttpCallback<String>()
			{
				ServerResult result;

				@Override
				public void onFinish()
				{
					callback.onResult(result);
				}

				@Override
				public void onError(HttpError arg0)
				{
					result = emptyResult();
				}

				@Override
				public void onSuccess(String Json)
				{
					result = parseResult(Json);
				}
			});
	}

	
	/**
	 * Creates an order from device, app and product details with no retries, behind a blocking
	 * progress dialog. On success the returned data id is saved through PayInfoProvider, the
	 * isNeedRecover flag is committed, and the listener gets (id, 1). A bad reply body or a
	 * non-403 error gives ("", 2); a 403 goes to checkUnfinishedOrder instead.
	 */
	public void createOrder(final Activity activity, final oms.mmc.pay.PayIntentParams params, final MMCPayController.PayResultListener listener)
	{

		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.com_mmc_pay_order_request));
		dialog.setCancelable(false);
		dialog.show();

		// A null user id is replaced with "0" on params itself, so a later createOrder with the
		// same params sees "0".
		if(params.userId == null) {
			params.userId = "0";
		}

		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("version", AppVersion.getVersionName(activity));
		paramsMap.put("system", "Android");
		paramsMap.put("system_version", Build.VERSION.RELEASE);
		paramsMap.put("device_brand", Build.BRAND);
		paramsMap.put("device_model", NetworkUtil.getModel());
		paramsMap.put("device_sn", NetworkUtil.getDeviceSn(activity));
		paramsMap.put("device_name", NetworkUtil.getModel());
		final Locale locale = activity.getResources().getConfiguration().locale;
		paramsMap.put("device_region",locale.getCountry());
		paramsMap.put("device_language",locale.getLanguage());
		final TimeZone timeZone = TimeZone.getDefault();
		paramsMap.put("device_timezone", timeZone.getDisplayName(false, TimeZone.SHORT));
		paramsMap.put("user_id", params.userId);
		// The store id must parse as an integer, or Integer.parseInt throws before the request is
		// built.
		paramsMap.put("store_id", Integer.parseInt(NetworkUtil.getStoreId(activity)));
		paramsMap.put("device_name", NetworkUtil.getModel());
		paramsMap.put("os_version", Build.VERSION.RELEASE);
		paramsMap.put("app_id", params.appId);
		if(params.customAmount!=0)
			paramsMap.put("custom_amount", params.customAmount);
		paramsMap.put("app_version", AppVersion.getVersionName(activity));
		paramsMap.put("attributes", params.attributes == null ? "{}" : params.attributes.toJson());
		// Without a prototype id, productId is sent as product_prototype_id; with one, the
		// existing orderId is sent alongside it.
		if(params.productPrototypeId == null){
			paramsMap.put("product_prototype_id", params.productId);
		}else {
			paramsMap.put("product_prototype_id", params.productPrototypeId);
			paramsMap.put("order_id", params.orderId);
		}

		final HttpRequest request = new HttpRequest.Builder(ApiUrls.getCreateOrderUrl()).
				setMethod(1).setRetryPolicy(6000,0,1).addHeader("X-Linghit-App-ID",params.appId).addParams(paramsMap).
				build();
		Logger.info("订单请求信息：" + request.getParams().toString());
		HttpClient.getInstance(activity).executeWithTag(request, new HttpCallback<String>() {
			@Override
			public void onSuccess(String data) {
				dialog.dismiss();
				try {
					// The body's data field is itself a JSON string, which is parsed a second time
					// to reach id.
					String dataResponse = new JSONObject(data).getString("data");

					final JSONObject jsonObjectData = new JSONObject(dataResponse);
					PayInfoProvider.saveOrderId(activity,jsonObjectData.getString("id"));
					SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
					SharedPreferences.Editor edit = defaultSharedPreferences.edit();
					// commit writes synchronously, so the flag is stored before the listener runs.
					edit.putBoolean("isNeedRecover", true);
					edit.commit();
					if (listener != null) {
						listener.onResult(jsonObjectData.getString("id"), 1);
					}

				}catch (JSONException e){
					e.printStackTrace();
					Logger.error("[pay]---解析请求订单：失败");
					if(listener!=null){
						listener.onResult("", 2);
					}
				}
			}

			@Override
			public void onError(HttpError volleyError) {
				dialog.dismiss();
				Logger.error("[pay]---请求订单：失败"+volleyError.getErrorMessage());

                //检查订单是否已经存在了（如果存在该订单，询问用户是否继续解锁订单）
                if(volleyError.getStatusCode()==403) {
                    //询问是否继续
                    checkUnfinishedOrder(activity, params, listener);
                }else {

					if (listener != null) {
						listener.onResult("", 2);
					}

					Toast.makeText(activity, volleyError.getErrorMessage(), Toast.LENGTH_SHORT).show();

				}
			}
		}, this);
	}

	/**
	 * Looks up a locked order for this product, device and app, with the parameters carried in the
	 * URL query. If one is found, the user can continue, which unlocks it and restarts
	 * createOrder, or contact support, which finishes the activity and opens a help page. A bad
	 * reply or an error reports ("", 2).
	 */
	public void checkUnfinishedOrder(final Activity activity,final PayIntentParams params, final MMCPayController.PayResultListener listener){
		final HttpRequest request = new HttpRequest.Builder(ApiUrls.getBaseUrl() + "search_locked?product_prototype_id="+params.productId+"&device_sn="+NetworkUtil.getDeviceSn(activity)+"&app_id="+params.appId).setMethod(0).setRetryPolicy(6000,0,1).
				build();
		Logger.info("发现异常订单："+ApiUrls.getBaseUrl() + "search_locked?product_prototype_id="+params.productId+"&device_sn="+NetworkUtil.getDeviceSn(activity)+"&app_id="+params.appId);
		HttpClient.getInstance(activity).executeWithTag(request, new HttpCallback<String>() {

			@Override
			public void onSuccess(String data) {
				try {
					final JSONObject jsonObject = new JSONObject(data);
					// The id is inside data, which is a JSON string parsed a second time; a
					// missing key lands in the catch.
					final String orderId = new JSONObject(jsonObject.getString("data")).getString("id");

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("提示");
					builder.setMessage("您好，发现您之前有未完成的订单，如果您已付款请点击“联系客服”处理。");
					builder.setPositiveButton("继续下单", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							unlockOrder(activity, orderId, params, listener);
						}
					});
					builder.setNegativeButton("联系客服", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
							WebBrowserActivity.open(activity, "https://m.payhelp.example/Index/answerList", "联系客服");
						}
					});
					builder.show();
				}catch (JSONException e){
					e.printStackTrace();
					if (listener != null) {
						listener.onResult("", 2);
					}
				}
			}

			@Override
			public void onError(HttpError volleyError) {

				if (listener != null) {
					listener.onResult("", 2);
				}
			}
		}, this);
	}

	/**
	 * Posts to the base URL plus orderId/unlock behind a non-cancelable dialog. On success the
	 * saved order id is cleared to an empty string and createOrder runs again with the same params
	 * and listener, so the whole creation path, including its 403 handling, can repeat. On error
	 * the listener gets ("", 2).
	 */
	private void unlockOrder(final Activity activity, final String orderId, final PayIntentParams params, final MMCPayController.PayResultListener listener){
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("正在解锁订单...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		HttpRequest request = new HttpRequest.Builder(ApiUrls.getBaseUrl() + orderId+"/unlock").
				setMethod(1).setRetryPolicy(6000,0,1).addParam("xx","xx").
				build();
		Logger.info("解锁订单："+ ApiUrls.getBaseUrl() + orderId+"/unlock");
		HttpClient.getInstance(activity).executeWithTag(request, new HttpCallback<String>() {
			@Override
			public void onSuccess(String data) {
				progressDialog.dismiss();

				Logger.info("--解锁："+data);
				PayInfoProvider.saveOrderId(activity,"");
				createOrder(activity, params, listener);
			}

			@Override
			public void onError(HttpError error) {
				progressDialog.dismiss();
				if (listener != null) {
					listener.onResult("", 2);
				}
				Logger.error("[pay]---解锁订单：失败");
			}
		}, this);
	}

	/**
	 * Joins five build fields with '#' in the order manufacturer, model, device, SDK level and
	 * release, e.g. maker#m1#d1#30#11.
	 */
	private static String deviceInfo()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(Build.MANUFACTURER);
		builder.append('#');
		builder.append(Build.MODEL);
		builder.append('#');
		builder.append(Build.DEVICE);
		builder.append('#');
		builder.append(Build.VERSION.SDK_INT);
		builder.append('#');
		builder.append(Build.VERSION.RELEASE);
		return builder.toString();
	}
	
	/**
	 * Posts plain fields with appkey instead of a content/sign pair, sending apptype as "1" and
	 * the page as a string. The listener receives the parsed content first and the status second,
	 * e.g. ("Empty Error!", 0) after an error.
	 */
	public void queryPrize(String userid, String producteid, String ruleid, int page ,String channel, String appid ,final MMCPayController.PayResultListener listener)
	{
		
		HttpRequest req = new HttpRequest.Builder(ApiUrls.getPrizeUrl()).
				setMethod(1)
				.addParam("appkey", ApiUrls.getAppKey())
				.addParam("userid", userid)
				.addParam("productid", producteid)
				.addParam("prizeruleid", ruleid)
				.addParam("apptype", "1")
				.addParam("page", "" + page)
				.addParam("channel" ,channel)
				.addParam("appid",appid)
				.build();
		HttpClient.getInstance(context).execute(req, new HttpCallback<String>() {
			ServerResult result;
			@Override
			public void onSuccess(String response) {
				result = parseResult(response);

			}
			
			@Override
			public void onError(HttpError arg0)
			{
				result = emptyResult();
			}
			
			@Override
			public void onFinish()
			{
				listener.onResult(result.getContent(), result.getStatus());
			}
		});
	}
    
    /**
     * Turns a reply body into a ServerResult in three cases. An empty body gives status 0 with
     * "Empty Error!". JSON holding status and content copies both, e.g.
     * {"status":1,"content":"A1"} becomes a success with "A1". Unparsable text, or JSON missing
     * either key, gives status 0 with the raw body as content.
     */
    public static ServerResult parseResult(String Json)
	{
		if (TextUtils.isEmpty(Json))
		{
			PayLog.error(LOG_TAG, "服务器返回内容为空");
			ServerResult entity = new ServerResult();
			entity.setStatus(0);
			entity.setContent("Empty Error!");
			return entity;
		}
		else
		{
			try
			{
				JSONObject jsonObject = new JSONObject(Json);
				PayLog.debug(LOG_TAG, "服务器返回内容:" + jsonObject.toString());

				ServerResult entity = new ServerResult();
				entity.setStatus(jsonObject.getInt("status"));
				entity.setContent(jsonObject.getString("content"));
				return entity;
			}
			catch (JSONException e)
			{
				PayLog.error(LOG_TAG, "服务器返回的内容不能转换成Json失败", e);
			}
			ServerResult entity = new ServerResult();
			entity.setStatus(0);
			entity.setContent(Json);
			return entity;
		}
	}

}
