/*
 * Adjusts PushAdapter's actions for the Google store: action 2 copies action_content into
 * "click_url", action 5 turns the intent into a store view, and getPluginId falls back to its own
 * string resource. Each override then defers to PushAdapter, which wraps the modified intent as
 * the enter intent.
 */
package oms.mmc.push.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import oms.mmc.R;
import oms.mmc.util.NetworkUtil;

/**
 * 谷歌的推送适配器
 */
public class GMPushAdapter extends PushAdapter {

    @Override
    public PendingIntent action2(Intent intent, Context context) {
        intent.putExtra("click_url", intent.getStringExtra("action_content"));
        return super.action2(intent, context);
    }

    @Override
    public PendingIntent action4(Intent intent, Context context) {
        return super.action4(intent, context);
    }

    @Override
    public PendingIntent action5(Intent intent, Context context) {
        String action_content = intent.getStringExtra("action_content");
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The explicit class means only that store activity can handle the view.
        intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
        intent.setData(Uri.parse("market://details?id=" + action_content));
        return super.action5(intent, context);
    }

    @Override
    public String getPluginId(Context context) {
        String pluginId = super.getPluginId(context);
        return NetworkUtil.isEmpty(pluginId) ? context.getString(R.string.oms_mmc_push_default_cm_id) : pluginId;
    }
}
