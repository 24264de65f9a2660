/*
 * Adjusts PushAdapter's actions before the default wrapping: action 2 copies action_content into
 * "click_url", action 4 targets a fixed treasury activity class under the current package, and the
 * plugin id falls back to a string resource.
 */
package oms.mmc.push.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import oms.mmc.R;
import oms.mmc.util.NetworkUtil;

public class CNPushAdapter extends PushAdapter {

    @Override
    public PendingIntent action2(Intent intent, Context context) {
        intent.putExtra("click_url", intent.getStringExtra("action_content"));
        return super.action2(intent, context);
    }

    @Override
    public PendingIntent action4(Intent intent, Context context) {
        intent.setClassName(context, "oms.mmc.fortunetelling.cn.treasury.BaoKuActivity");
        return super.action4(intent, context);
    }

    @Override
    public PendingIntent action5(Intent intent, Context context) {
        return super.action5(intent, context);
    }

    @Override
    public String getPluginId(Context context) {
        String pluginId = super.getPluginId(context);
        // The fallback applies when NetworkUtil.isEmpty reports the manifest value empty.
        return NetworkUtil.isEmpty(pluginId) ? context.getString(R.string.oms_mmc_push_default_cn_id) : pluginId;
    }
}
