/*
 * Follows a share from the hall screen. After login, MainActivity and LifoActivity are set up, and
 * the broadcast button opens the share popup, whose grid must list four entries in a fixed order.
 * Clicking entry 1 must end in a failure toast. Clicking entry 2 and then delivering a successful
 * SendMessageToWX.Resp to WXEntryActivity must raise the user's merit by 2 and send an
 * ACTION_WX_ON_RESP broadcast carrying the same error code.
 */
package oms.mmc.social;

import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.wxapi.WXEntryActivity;
import oms.mmc.pay.PayScreenTest;
import oms.mmc.xiuxingzhe.AppTestSupport;
import oms.mmc.xiuxingzhe.LifoActivity;
import oms.mmc.xiuxingzhe.MainActivity;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sharing from the Buddha hall: share.xml's platforms in SharePopup, the SDK stand-ins, WeChat's answer. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    /**
     * Builds the cell fresh from the adapter and reads its label.
     */
    private static String title(GridView grid, int i) {
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.social_item_text)).getText().toString();
    }

    @Test
    public void broadcastShareOffersPlatformsAndWechatSuccessEarnsMeritInMainActivity() throws Exception {
        AppTestSupport.login("13800000130");
        Robolectric.buildActivity(MainActivity.class).setup();
        LifoActivity hall = Robolectric.buildActivity(LifoActivity.class).setup().get();
        hall.findViewById(R.id.guangbofofa).performClick();

        // The latest popup the application shadow recorded is the share popup opened by the click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.social_gridview);
        // share.xml in SortId order; Sina Weibo only with the Weibo app installed.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("QQ空间", title(grid, 0));
        assertEquals("QQ", title(grid, 1));
        assertEquals("微信好友", title(grid, 2));
        assertEquals("朋友圈", title(grid, 3));

        // QQ's SDK stand-in: the QQ app is not installed.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // String.valueOf turns a missing toast into "null" instead of throwing, so the wait simply
        // keeps polling.
        AppTestSupport.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败"));

        // WeChat: the request goes to the WeChat SDK, and WeChat answers the entry activity.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // Read before the reply is delivered so the wait below can check for exactly merit + 2.
        int merit = UserManager.getInstance().getUserInfo().getMerit();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // PayScreenTest.wechatIntent wraps the Resp in an intent; the entry activity must finish
        // itself after handling it.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, PayScreenTest.wechatIntent(resp)).setup().get().isFinishing());
        AppTestSupport.waitUntil(() -> UserManager.getInstance().getUserInfo().getMerit() == merit + 2);
        // The sign-in screen hears WeChat's answer too.
        Intent answer = null;
        // Keeps the last ACTION_WX_ON_RESP broadcast; with none, answer stays null and the
        // assertion throws.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            answer = BroadcastSender.ACTION_WX_ON_RESP.equals(sent.getAction()) ? sent : answer;
        }
        // The default of -1 makes a missing WXERRCODE extra fail instead of matching ERR_OK.
        assertEquals(BaseResp.ErrCode.ERR_OK, answer.getIntExtra("WXERRCODE", -1));
    }
}
