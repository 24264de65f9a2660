package oms.mmc.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.uppay.PayActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.wxapi.WXPayEntryActivity;
import oms.mmc.util.PayInfoProvider;
import oms.mmc.web.WebIntentParams;
import oms.mmc.xiuxingzhe.AppTestSupport;
import oms.mmc.xiuxingzhe.MainActivity;
import oms.mmc.xiuxingzhe.MeritActivity;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import oms.mmc.xiuxingzhe.util.OrderManager;
import server.Server;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The pay screen as the merit box and the unpaid-order dialog open it, against the local server; billing answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {

    @After
    public void billingUnpaid() {
        PayTask.result = "resultStatus={4000};memo={订单支付失败};result={}";
    }

    /** Logs in, taps a merit tier and opens the pay screen it starts; waits for product and channels. */
    static PayFragment open(int tierViewId) throws Exception {
        AppTestSupport.login("13800000110");
        MeritActivity merit = Robolectric.buildActivity(MeritActivity.class).setup().get();
        merit.findViewById(tierViewId).performClick();
        return screen(shadowOf(merit).getNextStartedActivityForResult().intent);
    }

    /** Opens the pay screen the intent starts; waits for product and channels. */
    public static PayFragment screen(Intent intent) throws Exception {
        assertEquals(MMCPayActivity.class.getName(), intent.getComponent().getClassName());
        MMCPayActivity screen = Robolectric.buildActivity(MMCPayActivity.class, intent).setup().get();
        PayFragment f = (PayFragment) screen.getSupportFragmentManager().findFragmentById(R.id.com_mmc_pay_container);
        AppTestSupport.waitUntil(() -> f.channelListView.getAdapter() != null && f.productNameView.getText().length() > 0
                && PayInfoProvider.getOrderId(screen).isEmpty());
        return f;
    }

    static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.com_mmc_pay_mode_name)).getText().toString();
    }

    /** Taps the channel row and the pay button. */
    static void choose(PayFragment f, int channel) {
        ListView list = f.channelListView;
        list.performItemClick(list.getAdapter().getView(channel, null, list), channel, channel);
        f.payButton.performClick();
    }

    /** Pays by the channel and waits until the screen holds a result. */
    static void pay(PayFragment f, int channel) throws Exception {
        choose(f, channel);
        AppTestSupport.waitUntil(() -> f.resultCode != 1004 && f.resultCode != 1003 || f.getActivity().isFinishing());
    }

    static boolean retryDialogShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.com_mmc_pay_button_retry) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openingListsProductAndServerChannelsRecommendedFirst() throws Exception {
        PayFragment f = open(R.id.xiuxing_merit_pay_10);
        assertEquals("功德箱随喜", f.productNameView.getText().toString());
        assertEquals("10.0", f.productMoneyView.getText().toString());
        ListView list = f.channelListView;
        // The server lists wechat_app, alipay_app (recommended), union_app, wechat_h5, alipay_wap.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("支付宝", row(list, 0));
        assertEquals("微信支付", row(list, 1));
        assertEquals("银联", row(list, 2));
        assertEquals("支付宝网页支付", row(list, 3));
    }

    @Test
    public void alipayEndsInFailureAndTheOrderIsUnlocked() throws Exception {
        PayFragment f = open(R.id.xiuxing_merit_pay_50);
        pay(f, 0);
        assertEquals(1002, f.resultCode);
        assertTrue(retryDialogShown());
        assertEquals(View.VISIBLE, f.channelListView.getVisibility());
        AppTestSupport.waitUntil(() -> PayInfoProvider.getOrderId(f.getActivity()).isEmpty());
    }

    /** Alipay's answer alone is not trusted: the server's is_paid is checked twice, 2 s apart. */
    @Test
    public void alipaySuccessTheServerCallsUnpaidEndsInFailure() throws Exception {
        PayFragment f = open(R.id.xiuxing_merit_pay_200);
        PayTask.result = "resultStatus={9000};memo={};result={}";
        f.payButton.performClick();
        AppTestSupport.waitUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return f.resultCode == 1002;
        });
        assertTrue(retryDialogShown());
        boolean verifyFailedShown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            verifyFailedShown |= d instanceof AlertDialog && d.isShowing() && !(d instanceof android.app.ProgressDialog)
                    && f.getString(R.string.com_mmc_pay_alipay_error_msg_confirm).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        assertTrue(verifyFailedShown);
    }

    @Test
    public void wechatEndsInFailureWithoutWechat() throws Exception {
        PayFragment f = open(R.id.xiuxing_merit_pay_100);
        pay(f, 1);
        assertEquals(1002, f.resultCode);
        assertTrue(retryDialogShown());
    }

    @Test
    public void wechatPayCancelFromWechatReachesThePayScreen() throws Exception {
        PayFragment f = open(R.id.xiuxing_merit_pay_100);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertFalse(retryDialogShown());
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wechatIntent(resp)).setup().get();
        assertTrue(entry.isFinishing());
        AppTestSupport.waitUntil(PayScreenTest::retryDialogShown);
        assertEquals(1003, f.resultCode);
    }

    /** Picks 银联 and returns the intent of the plug-in screen that it starts. */
    private static Intent startUnionPayPlugin(PayFragment f) throws Exception {
        choose(f, 2);
        ShadowActivity screen = shadowOf(f.getActivity());
        AppTestSupport.waitUntil(() -> screen.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    @Test
    public void unionPayPluginAnswersFailure() throws Exception {
        PayFragment f = open(R.id.xiuxing_merit_pay_200);
        Intent started = startUnionPayPlugin(f);
        ShadowActivity screen = shadowOf(f.getActivity());
        Activity plugin = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        screen.receiveResult(started, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        AppTestSupport.waitUntil(() -> f.resultCode == 1002);
        assertTrue(retryDialogShown());
    }

    /** Backing out of the plug-in gives no result and no data: the payment ends as failed. */
    @Test
    public void unionPayPluginLeftWithBackEndsInFailure() throws Exception {
        PayFragment f = open(R.id.xiuxing_merit_pay_200);
        shadowOf(f.getActivity()).receiveResult(startUnionPayPlugin(f), Activity.RESULT_CANCELED, null);
        AppTestSupport.waitUntil(() -> f.resultCode == 1002);
        assertTrue(retryDialogShown());
    }

    /** The web channel opens the charge page; on return the server's is_paid decides. */
    @Test
    public void webChannelChecksTheOrderOnReturnUnpaidThenPaid() throws Exception {
        PayFragment f = open(R.id.xiuxing_merit_pay_50);
        webPay(f, false);
        webPay(f, true);
        assertEquals(View.VISIBLE, f.successLayout.getVisibility());
        f.payButton.performClick();
        assertTrue(f.getActivity().isFinishing());
        assertEquals(1001, shadowOf(f.getActivity()).getResultCode());
    }

    /** Pays by the web channel: the charge page (passing over what other screens start) opens for the order
     * created on the server; on return, unpaid or (marked) paid. */
    public static void webPay(PayFragment f, boolean paid) throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(f.getActivity().getPackageManager()).installPackage(wechat);
        ShadowActivity screen = shadowOf(f.getActivity());
        choose(f, 3);
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        AppTestSupport.waitUntil(() -> (next[0] = screen.getNextStartedActivityForResult()) != null
                && WebBrowserActivity.class.getName().equals(next[0].intent.getComponent().getClassName()));
        Intent browser = next[0].intent;
        WebIntentParams page = browser.getParcelableExtra("com_mmc_web_intent_params");
        String orderId = PayInfoProvider.getOrderId(f.getActivity());
        assertEquals("https://m.payhelp.example/pay?order=" + orderId + "&channel=alipay_wap", page.getUrl());
        assertTrue(!paid || Server.markPaid(orderId));
        screen.receiveResult(browser, Activity.RESULT_CANCELED, null);
        AppTestSupport.waitUntil(() -> f.resultCode == (paid ? 1001 : 1002));
        // A failure unlocks the order behind a modal progress dialog; a user can pay again only once it has answered.
        AppTestSupport.settle();
    }

    /** MainActivity's unpaid-order dialog: 立即支付 opens the stored order's product and pays it. */
    @Test
    public void unpaidOrderDialogPaysTheStoredOrder() throws Exception {
        AppTestSupport.login("13800000111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OrderManager.saveOrderFromJson("{\"order_id\":\"o-111\",\"server_id\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}");
        EventBus.getDefault().post(new MessageEvent("open_hints_dialog"));
        ShadowDialog.getLatestDialog().findViewById(R.id.xiuxing_qiuyuan_comfirm).performClick();
        PayFragment f = screen(shadowOf(main).getNextStartedActivityForResult().intent);
        assertEquals("新春祈福法会", f.productNameView.getText().toString());
        webPay(f, false);
    }

    /** A stored order without a product id (its dialog shown as MainActivity shows it): the pay screen closes at once
     * and is destroyed cleanly. */
    @Test
    public void unpaidOrderWithoutProductIdClosesThePayScreen() throws Exception {
        AppTestSupport.login("13800000112");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OrderManager.saveOrderFromJson("{\"order_id\":\"o-112\",\"server_id\":\"\",\"timestamp\":" + System.currentTimeMillis() + "}");
        OrderManager.showOrderDialog(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.xiuxing_qiuyuan_comfirm).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MMCPayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MMCPayActivity> screen = Robolectric.buildActivity(MMCPayActivity.class, intent).setup();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    /** An answer from the WeChat app, as it delivers it to the app's entry activities. */
    public static Intent wechatIntent(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        int sdk = Build.VERSION.SDK_INT;
        return new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdk, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
    }
}
