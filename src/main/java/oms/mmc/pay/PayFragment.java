/*
 * Runs a single purchase screen from start to result. onCreate checks the launch arguments, builds
 * the payment controller and dialog helper, and checks which payment SDKs are on the classpath.
 * Once the view exists, it fetches the product details and the channel list over HTTP and unlocks
 * any order id left saved from an earlier attempt. Tapping pay starts the native SDK, web checkout
 * or gm flow for the selected channel, and results come back through the controller callbacks.
 * Those callbacks set resultCode, which drives the pay button and is returned to the host
 * activity; HTTP requests carry this fragment as their tag.
 */
package oms.mmc.pay;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpManager;
import com.mmc.base.http.HttpRequest;
import com.mmc.base.http.error.HttpError;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import oms.mmc.R;
import oms.mmc.app.MMCApplication;
import oms.mmc.app.WebBrowserActivity;
import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.app.helper.PayResultListener;
import oms.mmc.pay.alipay.AlipayPayment;
import oms.mmc.pay.gmpay.GmPay;
import oms.mmc.pay.prize.MMCPrizeActivity;
import oms.mmc.pay.ui.PayDialogs;
import oms.mmc.pay.unionpay.UnionPayPayment;
import oms.mmc.pay.util.PayLog;
import oms.mmc.pay.util.PayNetUtil;
import oms.mmc.pay.wxpay.WechatPay;
import oms.mmc.pay.wxpay.WxPayCallback;
import oms.mmc.util.AppUtils;
import oms.mmc.util.Logger;
import oms.mmc.util.PayInfoProvider;
import oms.mmc.util.SdkInitializer;
import oms.mmc.web.WebIntentParams;
import oms.mmc.widget.NoNetworkDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFragment extends BaseFragment implements PayResultListener, MMCPayController.PayCallback {

	/**
	 * Tag passed to PayLog and Log for every message written by this fragment.
	 */
	public static final String TAG = "c";

	/**
	 * Request code for the phone-state permission prompt that comes before a UnionPay payment; the
	 * prize activity is also started with this same code. It is static and not final, so any code
	 * can reassign it.
	 */
	public static int PERMISSION_REQUEST_CODE = 0x1B58;
	protected ProgressDialog progressDialog;            // 加载框
	/**
	 * Set in onCreate to whether the reported network type is non-zero; the pay button instead
	 * checks availability again on each tap.
	 */
	protected boolean hasNetwork = false;             // 是否有网络
	/**
	 * Index into payChannels, written by the adapter's selection callback and read by
	 * startPayment; the default 0 picks the first channel after sorting.
	 */
	protected int selectedIndex = 0;                    // 当前选择支付渠道
	/**
	 * It starts as cancel, so a user who leaves before paying returns 1003. Each start* method
	 * sets 1004, and while it holds, the pay button ignores taps until a payment callback resets
	 * it.
	 */
	protected int resultCode = 1003;                            // 结果码：1001 成功，1002 失败，1003 取消，1004 支付中
	protected boolean cancelled = false;

	/**
	 * Unwrapped in onCreate and read by almost every step; it is also handed back in
	 * setResultAndReturn, so fields changed here, such as prizeCode, reach the caller.
	 */
	protected PayIntentParams intentParams;
	private View priceLayout;
	// UI
	protected View productDetailLayout; //商品详情
	protected View loadLayout;          //悬浮框
	protected View successLayout;       //支付完成悬浮框
	protected ListView channelListView; //支付渠道列表
	protected Button payButton;         //立即支付
	protected Button prizeButton;       //一键领奖

	//产品详情
	protected TextView productNameView; //商品名称
	protected TextView productNumView;
	protected TextView productMoneyView;//商品价格
	protected TextView originMoneyView; //商品原价
	protected TextView successProductNameView;   //加载成功商品名称

	/**
	 * Owns the progress, retry and permission dialogs; created in onCreate before any loader can
	 * use it.
	 */
	protected PayDialogs payDialogHelper;
	/**
	 * Created in onCreate with this fragment as its PayCallback, so its notify* calls come back to
	 * onSuccess, onFailure and onCancel here.
	 */
	protected MMCPayController payController;          //支付控制

	/**
	 * These stay null when initPaySdks finds the SDK missing, or for gm when it is not enabled;
	 * startPayment checks for null before it dispatches.
	 */
	protected AlipayPayment alipayApi;
	protected WechatPay wxPayApi;
	protected UnionPayPayment unionPayApi;
	protected GmPay gmPayApi;
	protected PayModeAdapter channelAdapter;
	/**
	 * Assigned only when the channel-list response parses; the pay button gets its listener in
	 * initChannelList after this list is ready.
	 */
	protected List<MMCPayOnLineParams> payChannels;

	/**
	 * Static cache of the app version name, shared by all instances and filled lazily by
	 * getAppVersion.
	 */
	public static String appVersion;

	/**
	 * 用于创建Fragment
	 */
	public static PayFragment newInstance(Intent intent) {

		// The launching Intent itself, not its extras, is stored as the argument; onCreate later
		// takes PayIntentParams out of that Intent. With a null intent no arguments are set, and
		// onCreate then finishes the activity.
		PayFragment payFragment = new PayFragment();

		Bundle bundle = new Bundle();

		if (intent != null) {

			bundle.putParcelable("com_mmc_pay_intent_params", intent);

			payFragment.setArguments(bundle);
		}

		return payFragment;
	}

	/**
	 * Checks for each optional SDK by loading one of its classes by name; a ClassNotFoundException
	 * leaves that api null and only logs a warning. This needs payController and intentParams, so
	 * onCreate calls it last.
	 */
	protected void initPaySdks() {

		try {
			//判断支付宝是否存在
			Class.forName("com.alipay.sdk.app.PayTask");
			alipayApi = payController.getAlipayPay(this.getActivity());


		} catch (ClassNotFoundException e) {
			alipayApi = null;
			PayLog.warn(TAG, "没有引入支付宝支付的SDK\n" +
					"compile 'com.alipay:msp:15.1.3:sdk'\n" +
					"compile 'com.taobao:utdid:1.0.0'");
		}

		try {
			//判断微信是否存在
			Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");

			wxPayApi = payController.getWechatPay(this.getActivity());
			// Registers the inner listener with the application, so WeChat results reach this
			// fragment's wxPayApi.
			MMCApplication.setWxPayCallback(getActivity(), new WxPayListener());
		} catch (ClassNotFoundException e) {
			wxPayApi = null;
			PayLog.warn(TAG, "没有引入微信支付的SDK\n" +
					"compile 'com.tencent:mmsdk:1.8'");
		}

		try {
			//判断银联是否存在
			Class.forName("com.unionpay.UPPayAssistEx");
			unionPayApi = payController.getUnionPay(this.getActivity());
		} catch (ClassNotFoundException e) {
			PayLog.warn(TAG, "没有引入银联支付的SDK\n" +
					"compile 'com.union:biiiling:3.3.5'");
			unionPayApi = null;
		}

		// The gm payment is built only when the domestic check and the enabled flag are both true;
		// otherwise gmPayApi stays null and the fallback branch of startPayment does nothing.
		if (AppUtils.isDomestic(getActivity()) && intentParams.gmPayEnabled) {
			gmPayApi = payController.getGmPay(getActivity(), intentParams.gmPayKey, intentParams.gmPaySku, intentParams.gmPayConfig);
		}
	}

	/**
	 * Reads the params straight from a bundle, unlike onCreate, which reads them through a nested
	 * Intent.
	 */
	public void loadIntentParams(Bundle bundle) {
		intentParams = bundle.getParcelable("com_mmc_pay_intent_params");
	}

	/**
	 * Caches the views; it must run before either loader's callbacks or any show* method touch
	 * them, which is why onViewCreated calls it first.
	 */
	protected void initViews(View view) {

		//详情信息
		productDetailLayout = view.findViewById(R.id.com_mmc_pay_pro_detail);
		loadLayout = view.findViewById(R.id.com_mmc_pay_load_layout);
		successLayout = view.findViewById(R.id.com_mmc_pay_suc_layout);
		priceLayout = view.findViewById(R.id.com_mmc_pay_price_layout);

		productNameView = (TextView) view.findViewById(R.id.com_mmc_pay_pro_name);
		productNumView = (TextView) view.findViewById(R.id.com_mmc_pay_pro_num);
		productMoneyView = (TextView) view.findViewById(R.id.com_mmc_pay_pro_money);
		originMoneyView = (TextView) view.findViewById(R.id.com_mmc_pay_pro_origin_money);
		successProductNameView = (TextView) view.findViewById(R.id.com_mmc_pay_suc_pro_name);

		//交易渠道
		channelListView = (ListView) view.findViewById(R.id.com_mmc_pay_choice_listview);

		//支付
		payButton = (Button) view.findViewById(R.id.com_mmc_pay_button);
		prizeButton = (Button) view.findViewById(R.id.com_mmc_prize_button);

		if (intentParams.prizeEnabled && intentParams.prizeInfo != null && intentParams.prizeScheme != null) {
			String productId = intentParams.productId;
		}
	}

	/**
	 * Called from the channel-list success handler after filtering and sorting, so the adapter
	 * positions match the indexes that startPayment reads. Both buttons share one listener class
	 * that tells them apart by view id.
	 */
	protected void initChannelList() {
		channelAdapter = new PayModeAdapter(getActivity(), payChannels);
		channelAdapter.setOnItemSelectedListener(new PayModeAdapter.ItemSelectedListener() {
			@Override
			public void onItemSelected(int selectedItemIndex) {
				selectedIndex = selectedItemIndex;
			}
		});

		channelListView.setOnItemClickListener(channelAdapter);
		channelListView.setAdapter(channelAdapter);

		payButton.setOnClickListener(new ChannelClickListener());
		prizeButton.setOnClickListener(new ChannelClickListener());
	}

	/**
	 * Only sets the result and does not finish; callers that leave call finish themselves. The
	 * result is skipped when the fragment is detached.
	 */
	protected void setResultAndReturn() {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("com_mmc_pay_intent_params", intentParams);
		data.putExtras(bundle);

		//目的是将一些结果（比如需要领取的奖励码)传递到外面
		if (getActivity() != null) {
			getActivity().setResult(resultCode, data);
		}
	}

	// 返回前设置结果，不拦截返回
	public boolean onBackPressed() {
		setResultAndReturn();
		return false;
	}

	//开始支付
	protected void startPayment() {
		// Dispatch order matters. The three app marks are matched first, then any channel whose
		// type is "web", and everything else falls to gm. For example, a channel with mark
		// "wechat_h5" and type "web" goes to startWebPay only if WeChat is installed. Each branch
		// that cannot pay returns before showLoading, so the form stays visible.
		MMCPayOnLineParams payOnLineParams = payChannels.get(selectedIndex);
		if (payOnLineParams.channelMark.equals("wechat_app")) {
			if (wxPayApi != null) {
				startWechatPay();
			} else {
				return;
			}
		} else if (payOnLineParams.channelMark.equals("union_app")) {
			if (unionPayApi != null) {
				try {
					// The check runs only on Android M or later and when the params ask for it. If
					// the permission is missing, it is requested and the method returns;
					// handlePermissionResult resumes the payment. Exceptions from the check are
					// swallowed and the payment goes ahead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && intentParams.needPhoneState) {
						int perm = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
						boolean shouldWeRequestPermission = perm != PackageManager.PERMISSION_GRANTED;
						if (shouldWeRequestPermission) {
							ActivityCompat.requestPermissions(getActivity(),
									new String[]{Manifest.permission.READ_PHONE_STATE},
									PERMISSION_REQUEST_CODE);
							return;
						}
					}
				} catch (Exception e) {
				}
				startUnionPay();
			} else {
				return;
			}
		} else if (payOnLineParams.channelMark.equals("alipay_app")) {
			if (alipayApi != null) {
				startAlipay();
			} else {
				return;
			}
		} else if (payOnLineParams.channelType.equals("web")) {
			if (PayNetUtil.isWechatInstalled(getActivity())) {
				startWebPay(payOnLineParams.channelMark);
			} else {
				Toast.makeText(getActivity(), "您还没安装微信，请使用其他支付方式", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			if (gmPayApi != null) {
				startGmPay();
			} else {
				return;
			}
		}
		// This is reached by every branch that does not return.
		showLoading();
	}

	//支付宝支付
	protected void startAlipay() {
		// Marks the payment as in progress, so ChannelClickListener ignores repeated pay taps
		// until a callback resets resultCode.
		resultCode = 1004;
		payController.payByAlipay(this.getActivity(), alipayApi, intentParams);
	}

	//微信支付
	protected void startWechatPay() {
		resultCode = 1004;
		payController.payByWechat(this.getActivity(), wxPayApi, intentParams);
	}

	protected void startUnionPay() {
		resultCode = 1004;
		payController.payByUnionPay(this.getActivity(), unionPayApi, intentParams);
	}

	protected void startGmPay() {
		resultCode = 1004;
		// Only the gm flow opens a progress dialog here; it is kept in the field so the onPay*
		// callbacks can dismiss it.
		progressDialog = payDialogHelper.showProgressDialog(R.string.com_mmc_pay_order_paying);
		payController.payByGmPay(this.getActivity(), gmPayApi, intentParams.productId,
				intentParams.prototypeId, intentParams.productContent, intentParams.prototypeId,
				intentParams.prizeCode, intentParams.notifyFlag, intentParams.gmPayExtra);
	}

	@Override
	public void onSuccess(String payType, String productId, MMCPayController.ServiceContent result) {
		onPaySuccess(payType, productId, result);
	}

	@Override
	public void onFailure(String payType, String productId, MMCPayController.ServiceContent result) {
		onPayFailure(payType, productId, result);
	}

	@Override
	public void onCancel(String payType, String productId, MMCPayController.ServiceContent result) {
		onPayCancel(payType, productId, result);
	}

	@Override
	public void onPayCancel(String orderId, String payMode, MMCPayController.ServiceContent result) {
		resultCode = 1003;
		payDialogHelper.dismissProgressDialog(progressDialog);
		showPayForm();
		unlockOrder();
		clearRecoverFlag();
	}

	@Override
	public void onPayFailure(String orderId, String payMode, MMCPayController.ServiceContent result) {
		resultCode = 1002;
		payDialogHelper.dismissProgressDialog(progressDialog);
		showPayForm();
		unlockOrder();
		clearRecoverFlag();
	}

	@Override
	public void onPaySuccess(String orderId, String payMode, MMCPayController.ServiceContent result) {
		resultCode = 1001;
		payDialogHelper.dismissRetryDialog();
		payDialogHelper.dismissProgressDialog(progressDialog);
		showPaySuccess();
		PayInfoProvider.saveOrderId(getActivity(), "");
		clearRecoverFlag();
	}

	/**
	 * Hides the form and shows the loading panel while the external payment runs. The prize button
	 * is changed only when prizes are enabled; otherwise the layout's own visibility stays.
	 */
	protected void showLoading() {
		productDetailLayout.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);
		successLayout.setVisibility(View.GONE);
		channelListView.setVisibility(View.GONE);
		payButton.setVisibility(View.GONE);
		if (intentParams.prizeEnabled) {
			prizeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * With a non-empty notifyFlag, the result is set, resultCode (1001 here) is broadcast under
	 * "data", and the activity finishes. Otherwise the success panel shows and the pay button is
	 * relabelled; since resultCode is now 1001, the next tap returns the result and finishes.
	 */
	protected void showPaySuccess() {
		if (!TextUtils.isEmpty(intentParams.notifyFlag)) {
			setResultAndReturn();
			Intent intent = new Intent();
			intent.setAction("PAY_NOTICE_ACTION");
			intent.putExtra("data", resultCode);
			getActivity().sendBroadcast(intent);

			getActivity().finish();
		} else {
			productDetailLayout.setVisibility(View.GONE);
			loadLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.VISIBLE);
			channelListView.setVisibility(View.GONE);
			payButton.setVisibility(View.VISIBLE);
			successProductNameView.setText(intentParams.productName);
			payButton.setText(R.string.com_mmc_pay_act_pay_confirm_suc_see);
			if (intentParams.prizeEnabled) {
				prizeButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs after a failure or cancel. With notifyFlag set, it finishes at once, carrying 1002 or
	 * 1003; otherwise it brings back the form and channel list and shows the retry dialog.
	 */
	protected void showPayForm() {

		if (!TextUtils.isEmpty(intentParams.notifyFlag)) {
			setResultAndReturn();
			getActivity().finish();
		} else {
			productDetailLayout.setVisibility(View.VISIBLE);
			loadLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.GONE);
			channelListView.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.VISIBLE);
			payButton.setText(R.string.com_mmc_pay_act_confirm_pay);
			if (intentParams.prizeEnabled) {
				prizeButton.setVisibility(View.VISIBLE);
			}
			payDialogHelper.showRetryDialog();
		}
	}

	//加载商品信息
	private void loadProductInfo() {
		// The progress dialog is local, so each retry creates and dismisses its own.
		final ProgressDialog progressDialog = payDialogHelper.showProgressDialog(R.string.com_mmc_pay_order_info_request);
		HttpRequest request = new HttpRequest.Builder(ApiUrls.getProductUrl() + "app_id=" + intentParams.productId +
				"&product_prototype_id=" + intentParams.prototypeId)
				.setMethod(0) // GET
				.setRetryPolicy(10000, 0, 1.0f)
				.build();

		Logger.debug("获取商品信息：" + ApiUrls.getProductUrl() + "app_id=" + intentParams.productId +
				"&product_prototype_id=" + intentParams.prototypeId);

		HttpManager.getInstance(getActivity()).request(request, new HttpCallback<String>() {
			@Override
			public void onError(HttpError error) {
				Logger.debug("[pay]获取商品信息失败");
				payDialogHelper.dismissProgressDialog(progressDialog);
				Toast.makeText(getActivity(), getString(R.string.com_mmc_pay_info_fail), Toast.LENGTH_SHORT).show();
				// The retry dialog calls loadProductInfo again, so each confirm sends a fresh
				// request with a new progress dialog.
				payDialogHelper.showRetryConfirmDialog(new PayDialogs.RetryCallback() {
					@Override
					public void onClick() {
						loadProductInfo();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				payDialogHelper.dismissProgressDialog(progressDialog);
				try {
					// The product comes as a JSON string under "data", hence the second parse; the
					// channel, order and charge handlers unwrap the same way.
					JSONObject res = new JSONObject(response);
					String data = res.getString("data");
					JSONObject json = new JSONObject(data);
					productDetailLayout.setVisibility(View.VISIBLE);
					productNameView.setText(json.getString("name"));
					// The server name is shown first and replaced only when useLocalName is set
					// and the local name is not empty.
					if (intentParams.useLocalName) {
						String localName = intentParams.localProductName;
						if (!TextUtils.isEmpty(localName)) {
							productNameView.setText(localName);
						}
					}
					productNumView.setText("1");
					if (intentParams.hidePrice) {
						priceLayout.setVisibility(View.GONE);
					} else {
						priceLayout.setVisibility(View.VISIBLE);
						// A non-zero local price overrides the server amount: a price of 0 shows
						// the server's "amount", and any other value shows that value.
						if (intentParams.price != 0) {
							productMoneyView.setText(String.valueOf(intentParams.price));
						} else {
							productMoneyView.setText(json.getString("amount"));
						}
					}
				} catch (JSONException e) {
					// A parse error is only logged; views filled before the failing field keep
					// their new text.
					e.printStackTrace();
					Logger.debug("[pay]商品信息解析异常");
				}
			}
		}, this);

	}

	//加载支付监听通道
	private void loadPayChannels() {

		// Fetches the channel list for the product, sending the app version from getAppVersion in
		// a header.
		HttpRequest request = new HttpRequest.Builder(ApiUrls.getChannelsUrl() + intentParams.productId + "/channels")
				.setMethod(0) // GET
				.setRetryPolicy(10000, 0, 1.0f)
				.addHeader("X-Linghit-App-Version", getAppVersion())
				.build();

		Logger.debug("获取支付列表：" + ApiUrls.getChannelsUrl() + intentParams.productId + "/channels");

		HttpManager.getInstance(getActivity()).request(request, new HttpCallback<String>() {
			@Override
			public void onError(HttpError error) {
				Logger.error("[pay]---获取支付列表：失败");
				Toast.makeText(getActivity(), getString(R.string.com_mmc_pay_list_fail), Toast.LENGTH_SHORT).show();
				// Unlike the product loader, this has no progress dialog; a failure shows a toast
				// and a retry dialog that calls this loader again.
				payDialogHelper.showRetryConfirmDialog(new PayDialogs.RetryCallback() {
					@Override
					public void onClick() {
						loadPayChannels();
					}
				});
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject result = new JSONObject(response);
					String data = result.getString("data");
					// Parse, then filter, then sort, then bind. If parsing throws, initChannelList
					// is not reached, and the pay button never gets its click listener.
					payChannels = MMCPayOnLineParams.parseList(data);
					//如果既有微信H5支付配置，又有微信APP支付配置，则保留微信APP支付
					filterWechatChannels(payChannels);
					// Ranks "yes" before "no", and any other pair ties. Collections.sort is
					// stable, so tied channels keep server order: [A no, B yes, C no] becomes [B,
					// A, C].
					Collections.sort(payChannels, new Comparator<MMCPayOnLineParams>() {
						@Override
						public int compare(MMCPayOnLineParams o1, MMCPayOnLineParams o2) {
							//第一个比第二个小（yes<no）yes某某排列在第一个
							if (o1.recommend.equals("yes") && o2.recommend.equals("no"))
								return -1;
							if (o1.recommend.equals("no") && o2.recommend.equals("yes"))
								return 1;
							return 0;
						}
					});
					initChannelList();
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.error("[pay]---解析支付列表：失败");

				}
			}
		}, this);
	}

	/**
	 * Collects the entries with either WeChat mark; when there is more than one, every "wechat_h5"
	 * entry is removed. For example, [alipay_app, wechat_h5, wechat_app] becomes [alipay_app,
	 * wechat_app]. Removal walks the separate list, so payChannels is never changed while being
	 * iterated.
	 */
	private void filterWechatChannels(List<MMCPayOnLineParams> payChannels) {
		List<MMCPayOnLineParams> wechatList = new LinkedList<MMCPayOnLineParams>();
		for (MMCPayOnLineParams params : payChannels) {
			if (params.channelMark.equals("wechat_h5") || params.channelMark.equals("wechat_app")) {
				wechatList.add(params);
			}
		}
		if (wechatList.size() > 1) {
			for (MMCPayOnLineParams params : wechatList) {
				if (params.channelMark.equals("wechat_h5")) {
					payChannels.remove(params);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 88888) {
			String result = data.getStringExtra("prize");
			intentParams.prizeCode = result;
		} else {
			if (requestCode == 10086) {
				checkOrder();
			} else {
				payController.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	//检测订单接口--然后才会真正提示是否成功
	private void checkOrder() {
		// A non-cancelable dialog blocks the screen while the saved order is fetched. "is_paid"
		// equal to "no" reports failure and any other value reports success; network or parse
		// errors also report failure, all through payController.
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getActivity().getString(R.string.com_mmc_pay_order_check));
		progressDialog.setCancelable(false);
		progressDialog.show();

		HttpRequest request = new HttpRequest.Builder(ApiUrls.getOrderUrl() + PayInfoProvider.getOrderId(getActivity()))
				.setMethod(0) // GET
				.setRetryPolicy(20000, 0, 1.0f)
				.build();

		Logger.debug("校验订单：" + ApiUrls.getOrderUrl() + PayInfoProvider.getOrderId(getActivity()));

		HttpManager.getInstance(getActivity()).request(request, new HttpCallback<String>() {
			@Override
			public void onError(HttpError error) {
				progressDialog.dismiss();
				payController.notifyFailure(PayInfoProvider.getOrderId(getActivity()), null, null, null, null);
				Logger.error("[pay]---校验订单：失败");
			}

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject res = new JSONObject(response);
					String data = res.getString("data");
					JSONObject result = new JSONObject(data);
					String status = result.getString("is_paid");
					if (status.equals("no")) {
						payController.notifyFailure(PayInfoProvider.getOrderId(getActivity()), null, null, null, null);
					} else {
						payController.notifySuccess(PayInfoProvider.getOrderId(getActivity()), null, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					payController.notifyFailure(PayInfoProvider.getOrderId(getActivity()), null, null, null, null);
					Logger.error("[pay]---校验订单：失败");
				}
			}
		}, this);
	}

	private void startWebPay(final String channel) {

		// First asks PayOrderManager to create the order. Only payStatus 1 continues, and the
		// returned string is then used as the order id in the charge URL.
		PayOrderManager payOrderManager = PayOrderManager.getInstance(getActivity());

		payOrderManager.createOrder(getActivity(), intentParams, new MMCPayController.PayResultListener() {
			@Override
			public void onResult(String string, int payStatus) {
				if (payStatus != 1) { //下单失败
					payController.notifyFailure(PayInfoProvider.getOrderId(getActivity()), null, null, null, null);
					return;
				}

				final ProgressDialog progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getActivity().getString(R.string.com_mmc_pay_order_message));
				progressDialog.setCancelable(false);
				progressDialog.show();

				//获取网页支付信息
				HttpRequest request = new HttpRequest.Builder(ApiUrls.getOrderUrl() +
						string
						+ "/charge?channel_mark=" + channel)
						.setMethod(0) // GET
						.setRetryPolicy(6000, 0, 1.0f)
						.build();

				String url = ApiUrls.getOrderUrl() +
						string
						+ "/charge?channel_mark=" + channel;

				Logger.debug("请求网页支付信息：" + url);
				HttpManager.getInstance(getActivity()).request(request, new HttpCallback<String>() {
					@Override
					public void onError(HttpError error) {
						//获取网页支付信息：失败
						progressDialog.dismiss();
						payController.notifyFailure(PayInfoProvider.getOrderId(getActivity()), null, null, null, null);
						Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
						Logger.error("[pay]---获取网页支付信息：失败");
					}

					@Override
					public void onSuccess(String response) {
						progressDialog.dismiss();
						try {
							JSONObject res = new JSONObject(response);
							String data = res.getString("data");
							JSONObject jsonData = new JSONObject(data);
							// The charge data is keyed by the channel mark itself; its "url" opens
							// in WebBrowserActivity with request 10086, so returning runs
							// checkOrder.
							JSONObject jsonPay = new JSONObject(jsonData.getString(channel));
							StringBuilder result = new StringBuilder();
							result.append(jsonPay.getString("url"));
							WebIntentParams params = new WebIntentParams();
							params.setUrl(result.toString());
							params.setTitle("支付");
							Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("com_mmc_web_intent_params", params);
							intent.putExtras(bundle);
							startActivityForResult(intent, 10086);
						} catch (JSONException e) {
							e.printStackTrace();
							payController.notifyFailure(PayInfoProvider.getOrderId(getActivity()), null, null, null, null);
						}
					}
				}, this);
			}
		});
	}

	//微信回调
	public class WxPayListener implements WxPayCallback {

		/**
		 * WeChat results are tied to the saved order id and forwarded to wxPayApi; the null checks
		 * cover the case where the SDK was not found.
		 */
		@Override
		public void onSuccess(String developerPayload) {
			Log.i(TAG, "[WXPay] Success,developerpayload=" + developerPayload);
			if (wxPayApi != null) {
				wxPayApi.notifySuccess(PayInfoProvider.getOrderId(getActivity()));
			}
		}

		@Override
		public void onCancel(String developerPayload) {
			Log.i(TAG, "[WXPay] Cancel,developerpayload=" + developerPayload);
			if (wxPayApi != null) {
				wxPayApi.notifyCancel(PayInfoProvider.getOrderId(getActivity()));
			}
		}

		@Override
		public void onFailure(String developerPayload, String errorMessage) {
			Log.i(TAG, "[WXPay] Failture,developerpayload=" + developerPayload + ", code=" + errorMessage);
			if (wxPayApi != null) {
				wxPayApi.notifyFailure(PayInfoProvider.getOrderId(getActivity()), errorMessage);
			}
		}
	}

	/**
	 * Each failed check finishes the activity and returns early, leaving payController null, which
	 * onViewCreated tests. The controller and dialogs are built before initPaySdks because it uses
	 * payController.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle == null) {
			PayLog.debug(TAG, "getArguments参数不能为空");
			getActivity().finish();
			return;
		}

		// The arguments hold the launching Intent, and the params are an extra inside it, matching
		// what newInstance stores.
		Intent intent = bundle.getParcelable("com_mmc_pay_intent_params");
		if (intent == null) {
			PayLog.debug(TAG, "Intent 参数数据不能为空");
			getActivity().finish();
			return;
		}

		intentParams = intent.getParcelableExtra("com_mmc_pay_intent_params");
		if (intentParams == null) {
			PayLog.debug(TAG, "PayIntentParams 必须不能为空");
			getActivity().finish();
			return;
		}

		if (TextUtils.isEmpty(intentParams.productId)) {
			PayLog.debug(TAG, "ProductID不能为空");
			getActivity().finish();
			return;
		}

		SdkInitializer.init(getActivity());

		hasNetwork = AppUtils.getNetworkType(getActivity()) != 0;

		//初始化支付控制 UI
		payController = new MMCPayController(getActivity(), intentParams.payConfig, this);
		payDialogHelper = new PayDialogs(getActivity());

		//初始化各个支付渠道
		initPaySdks();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.com_mmc_pay_activity_main, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//释放支付控制
		if (payController != null) {
			payController.release();
		}

		if (getActivity() != null) {
			HttpManager.getInstance(getActivity()).cancel(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The params are saved under the same key, but onCreate reads them from the arguments, not
		// from savedInstanceState.
		outState.putParcelable("com_mmc_pay_intent_params", intentParams);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onCreate finished the activity before payment was set up.
		if (payController == null) {
			return;
		}

		// 初始化 UI
		initViews(view);

		// 加载产品信息（商品介绍）参数：产品id
		loadProductInfo();

		// 加载支付信息(商品支付)， 参数: productId
		loadPayChannels();

		// 解锁加 不过所有解锁操作，都需要OrderId才能解锁。
		unlockOrder();


	}

	/**
	 * Sends a request only when a saved order id exists, as a POST to the order's unlock path with
	 * a placeholder parameter. On success the saved id is cleared, so it is not unlocked twice; on
	 * error the id stays and the next call tries again.
	 */
	private void unlockOrder() {
		if (!PayInfoProvider.getOrderId(getActivity()).equals("")) {
			final ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.com_mmc_pay_init));
			progressDialog.setCancelable(false);
			progressDialog.show();

			HttpRequest request = new HttpRequest.Builder(ApiUrls.getOrderUrl() + PayInfoProvider.getOrderId(getActivity()) + "/unlock")
					.setMethod(1) // POST
					.setRetryPolicy(6000, 0, 1.0f)
					.addParam("xx", (Object) "xx")
					.build();

			Logger.debug("解锁订单：" + ApiUrls.getOrderUrl() + PayInfoProvider.getOrderId(getActivity()) + "/unlock");

			HttpManager.getInstance(getActivity()).request(request, new HttpCallback<String>() {
				@Override
				public void onError(HttpError error) {
					//解锁失败
					progressDialog.dismiss();
					Logger.error("[pay]---解锁订单：失败");
				}

				@Override
				public void onSuccess(String response) {
					Logger.debug("--解锁：" + response);
					progressDialog.dismiss();
					PayInfoProvider.saveOrderId(getActivity(), "");
				}
			}, this);
		}
	}


	/**
	 * Only sets the flag.
	 */
	public void cancel() {
		cancelled = true;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public boolean shouldShowRequestPermissionRationale(String permission) {
		return super.shouldShowRequestPermissionRationale(permission);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		handlePermissionResult(requestCode, grantResults);
	}

	private void handlePermissionResult(int requestCode, int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// A grant resumes the UnionPay payment that startPayment paused; a denial shows the
			// permission dialog instead. Only the first result is read, matching the single
			// permission requested.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startUnionPay();
			} else {
				payDialogHelper.requestPhoneStatePermission();
			}
		}
	}

	public class ChannelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The pay button acts on resultCode: 1000, 1002 or 1003 start a payment after a
			// network check and only with a non-empty prototypeId; 1001 returns the result and
			// finishes; 1004 does nothing.
			if (v.getId() == R.id.com_mmc_pay_button) {
				if (resultCode == 1000 || resultCode == 1002
						|| resultCode == 1003) {
					if (!PayNetUtil.isNetworkAvailable(getActivity())) {
						NoNetworkDialog dialog = new NoNetworkDialog(getActivity(), R.style.OMSMMCDialog);
						dialog.show();
						return;
					}
					if (!TextUtils.isEmpty(intentParams.prototypeId)) {
						startPayment();
					}
				} else if (resultCode == 1001) {
					setResultAndReturn();
					getActivity().finish();
				}
			} else if (v.getId() == R.id.com_mmc_prize_button) {
				// The prize result is matched in onActivityResult by its result code 88888,
				// whatever the request code.
				Intent intent = new Intent(getActivity(), MMCPrizeActivity.class);
				intent.putExtra("com_mmc_pay_intent_params", intentParams);
				startActivityForResult(intent, PERMISSION_REQUEST_CODE);
			}
		}
	}

	/**
	 * Caches the package version name in the static field on first use; if the lookup throws, the
	 * fixed fallback string is stored instead.
	 */
	private String getAppVersion() {
		if (appVersion == null) {
			try {
				PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				appVersion = pInfo.versionName;
			} catch (Exception e) {
				e.printStackTrace();
				appVersion = "3.0.7";
			}
		}
		return appVersion;
	}

	private void clearRecoverFlag() {
		// commit writes the false flag synchronously before returning.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		editor.putBoolean("isNeedRecover", false);
		editor.commit();
	}
}
