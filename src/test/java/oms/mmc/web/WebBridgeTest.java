/*
 * Opens QiYuanActivity from a bare host activity and finds its WebView. It then calls the two
 * JavaScript interface objects registered as "lingjiWebApp" and "xiuxingzheapp" directly, as page
 * script would. What the activity sends back to the page is read from the shadow WebView's last
 * loaded URL and last evaluated script. Toasts, dialogs, activities started for result and stored
 * orders are checked as well. Every test calls open first, which sets the page and web fields that
 * all helpers use.
 */
package oms.mmc.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.pay.PayFragment;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.pay.PayScreenTest;
import oms.mmc.util.PayInfoProvider;
import oms.mmc.xiuxingzhe.AppTestSupport;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.JavascriptInterface.SiYuanJsCallJavaImpl;
import oms.mmc.xiuxingzhe.bean.OrderInfo;
import oms.mmc.xiuxingzhe.bean.OrderInfo_;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.http.RequestManager;
import server.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A page in QiYuanActivity's WebViewFragment calling the two JS bridges as a page would. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * Set by open; tests and helpers read it after that.
     */
    private QiYuanActivity page;
    private ShadowWebView web;

    /**
     * QiYuanActivity.start launches with startActivityForResult, so the intent is taken from the
     * host's for-result queue and used to build the real activity.
     */
    private void open(String url) throws Exception {
        AppTestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QiYuanActivity.start(host, url);
        page = Robolectric.buildActivity(QiYuanActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        web = shadowOf(findWebView(page.getWindow().getDecorView()));
    }

    /**
     * Depth-first search in child order; returns the first WebView met, or null when the tree has
     * none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private MMCJsCallJava lingji() {
        return (MMCJsCallJava) web.getJavascriptInterface("lingjiWebApp");
    }

    private SiYuanJsCallJavaImpl xiuxing() {
        return (SiYuanJsCallJavaImpl) web.getJavascriptInterface("xiuxingzheapp");
    }

    /**
     * The order id is "page-" plus the product id; stored() depends on this, looking for "page-3".
     */
    private static String pay(String serverId, String payWay) throws Exception {
        return new JSONObject().put("order_id", "page-" + serverId).put("server_id", serverId).put("payWay", payWay).toString();
    }

    @Test
    public void pageLoadsWithChannelAndAlipayFromThePageFailsBackToThePage() throws Exception {
        AppTestSupport.login("13800000120");
        open("https://m.wishes.example/cart");
        // Loading appends channel=cn_xiuxingzhe to the page address.
        assertEquals("https://m.wishes.example/cart?channel=cn_xiuxingzhe", web.getLastLoadedUrl());
        lingji().MMCOnlinePay(pay("1", "aliPay"));
        AppTestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the page is told to go back through qiuyuanConfirmPay.goBack.
        assertEquals("window.qiuyuanConfirmPay.goBack()", web.getLastEvaluatedJavascript());
        // Polled because the kept order id is cleared only after the failure has been handled.
        AppTestSupport.waitUntil(() -> PayInfoProvider.getOrderId(page).isEmpty());
    }

    /** Any other payWay opens the app's pay screen for the page's product; the page hears unpaid, then paid. */
    @Test
    public void pagePayThroughThePayScreenTellsThePageEachOutcome() throws Exception {
        AppTestSupport.login("13800000123");
        open("https://m.wishes.example/cart");
        // The same product is paid twice, first with the pay screen left unpaid and then paid,
        // each round opening a new pay screen.
        for (boolean paid : new boolean[]{false, true}) {
            lingji().MMCOnlinePay(pay("3", ""));
            // Waits both for the order row to be stored and for the pay screen to be started for
            // result.
            AppTestSupport.waitUntil(() -> stored() == 1 && shadowOf(page).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(PayIntentParams.REQUEST_CODE, next.requestCode);
            PayFragment f = PayScreenTest.screen(next.intent);
            PayScreenTest.webPay(f, paid);
            Activity screen = f.getActivity();
            // Back finishes the pay screen; Robolectric does not deliver its result by itself, so
            // the next line hands it to the page.
            screen.onBackPressed();
            shadowOf(page).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            // An unpaid result tells the page to go back, a paid one calls paySuccessful.
            assertEquals(paid ? "window.qiuyuanShopcar.paySuccessful()" : "window.qiuyuanConfirmPay.goBack()", web.getLastEvaluatedJavascript());
        }
        // After the paid round the stored order is removed again.
        AppTestSupport.waitUntil(() -> stored() == 0);
    }

    /** The page's order as the pay call stored it for the unpaid-order dialog. */
    private static long stored() {
        // Counts ObjectBox OrderInfo rows whose orderId is "page-3", the id pay("3", ...) builds.
        return AppContext.getBoxStore().boxFor(OrderInfo.class).query().equal(OrderInfo_.orderId, "page-3").build().count();
    }

    /** Web pay from a page: a locked order asks to continue; verify reports unpaid, then paid. */
    @Test
    public void webPayLockedOrderAndVerifyBranches() throws Exception {
        AppTestSupport.login("13800000122");
        open("https://m.wishes.example/cart");
        String first = webPay();
        verify(first);
        // Verifying an unpaid order makes the page load a javascript:notify URL, which must carry
        // 502.
        AppTestSupport.waitUntil(() -> web.getLastLoadedUrl().startsWith("javascript:notify"));
        assertTrue(web.getLastLoadedUrl().contains("502"));

        // The first order is still locked on the server: the next order of the product gets 403.
        lingji().MMCOnlinePay(pay("2", "web"));
        // The loading dialog is a ProgressDialog; the wait ends once a different dialog has
        // replaced it as the latest.
        AppTestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(locked.isShowing());
        assertEquals("您好，发现您之前有未完成的订单，如果您已付款请点击“联系客服”处理。", shadowOf(locked).getMessage().toString());
        // Continuing opens a new charge page, whose order id must differ from the first.
        locked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String second = browserOrder();
        assertNotEquals(first, second);

        // Marks the second order paid on the local server; true confirms the server knew the id.
        assertTrue(Server.markPaid(second));
        verify(second);
        // A paid verify closes the screen with result code 100 and data "true".
        AppTestSupport.waitUntil(page::isFinishing);
        assertEquals(100, shadowOf(page).getResultCode());
        assertEquals("true", shadowOf(page).getResultIntent().getStringExtra("data"));
    }

    private String webPay() throws Exception {
        lingji().MMCOnlinePay(pay("2", "web"));
        return browserOrder();
    }

    /** Waits for the charge page the bridge opens and returns its order id. */
    private String browserOrder() throws Exception {
        // Polls with peek so the queue is left intact until the started activity is there, then
        // takes it.
        AppTestSupport.waitUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult browser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(100, browser.requestCode);
        WebIntentParams params = browser.intent.getParcelableExtra("com_mmc_web_intent_params");
        String orderId = PayInfoProvider.getOrderId(page);
        // The charge page address is built from the order id kept by PayInfoProvider and a fixed
        // channel.
        assertEquals("https://m.payhelp.example/pay?order=" + orderId + "&channel=wechat_h5", params.getUrl());
        return orderId;
    }

    private void verify(String orderId) throws Exception {
        lingji().verify(new JSONObject().put("orderId", orderId).toString());
        // Advances the main looper clock by one second so work that verify posts with a delay runs
        // before the test reads the WebView.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void xiuxingBridgeUserInfoLoginShareAndBack() throws Exception {
        open("https://m.wishes.example/fubu");
        // With nobody logged in, getUserInfo returns an empty JSON object.
        assertEquals("{}", xiuxing().getUserInfo());
        xiuxing().login();
        // login() starts LoginActivity for result; the test does not finish it but logs in
        // directly.
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(oms.mmc.login.ui.LoginActivity.class.getName(), login.getComponent().getClassName());

        UserInfo user = AppTestSupport.login("13800000121");
        // getUserInfo is read after logging in, so it must reflect the current user rather than an
        // earlier answer.
        JSONObject info = new JSONObject(xiuxing().getUserInfo());
        assertEquals(user.getUserId(), info.getString("userid"));
        assertEquals("13800000121", info.getString("username"));

        // The page sets what to share; the top bar's share button offers it in the share popup.
        xiuxing().setShareData(RequestManager.baseUrl + "files/img/app_1.png", "福袋", "一起来领福袋", "https://m.wishes.example/fubu");
        AppTestSupport.waitUntil(() -> true);
        // The share button in the top bar opens the share popup with the data just set; it is
        // polled until showing.
        page.findViewById(R.id.right_view).performClick();
        AppTestSupport.waitUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });

        // Back asks the page (window.backwards or the bridge's goBack); the page calls goBack, and
        // with no history the screen closes.
        page.onBackPressed();
        // Back does not close the screen at once; it first asks the page by evaluating script that
        // calls xiuxingzheapp.goBack().
        assertTrue(web.getLastEvaluatedJavascript().contains("xiuxingzheapp.goBack()"));
        xiuxing().goBack();
        // With no history in the WebView, the bridge's goBack finishes the activity.
        AppTestSupport.waitUntil(page::isFinishing);
    }
}
