/*
 * Routes BaseMessageHandler callbacks to app screens. openUrl and openCustomerEvent start
 * MainActivity, openTreasury starts BaoKuActivity, and openModule passes the work to AppUtils
 * based on a feature flag read from the application. Every started activity gets
 * FLAG_ACTIVITY_NEW_TASK, which lets ctx be a context that is not an Activity.
 */
package oms.mmc.xiuxingzhe.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mmc.core.action.messagehandle.BaseMessageHandler;

import oms.mmc.fortunetelling.cn.treasury.BaoKuActivity;
import oms.mmc.util.AppUtils;
import oms.mmc.xiuxingzhe.MainActivity;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;

/**
 * @info 修行者消息类
 */

public class XiuXingMessageHandler extends BaseMessageHandler {
    @Override
    public void openUrl(Context ctx, String data) {
        Intent intent = new Intent(ctx, MainActivity.class);
        // MainActivity receives the raw data under the "url_data" extra.
        intent.putExtra("url_data", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    public void openTreasury(Context context, String data) {
        Intent intent = new Intent(context, BaoKuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void openModule(Context ctx, String data) {
        Context application = ctx.getApplicationContext();
        // If the application is not an AppContext, nothing happens.
        if (application instanceof AppContext) {
            AppContext app = (AppContext) application;
            // The application's feature flag chooses between AppUtils.handleEnabled and
            // AppUtils.handleDefault for the same data.
            boolean enabled = app.isFeatureEnabled();
            if (enabled) {
                AppUtils.handleEnabled(ctx, data);
            } else {
                AppUtils.handleDefault(ctx, data);
            }
        }
    }

    @Override
    public void openCustomerEvent(Context ctx, String data) {
        // The base handler runs first; then MainActivity starts without data, and the data goes
        // out only through the sendPushClick broadcast.
        super.openCustomerEvent(ctx, data);
        Log.i("openCustomerEvent", data);
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        BroadcastSender.sendPushClick(ctx, data);
    }

}
