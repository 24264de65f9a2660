/*
 * Turns a push message intent into the PendingIntent a notification fires, one method per action
 * type 1 to 5. By default the message intent rides as the "enter_intent" extra of a service intent
 * that PushRedirectAdapter routes to SystemUpdateService, so a click loads PushRedirectAdapter
 * there. Action 3 first rewrites the message intent into a download request, and subclasses
 * override single actions and getPluginId. The static getMetaData reads manifest meta-data for any
 * receiver class.
 */
package oms.mmc.push.adapter;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import oms.mmc.codec.Base64Codec;
import oms.mmc.push.RemindReceiver;
import oms.mmc.push.SystemUpdateService;

public class PushAdapter {

    /**
     * Request code 0 and the same target make every call here return the one PendingIntent Android
     * keeps for matching intents; FLAG_UPDATE_CURRENT puts the newest enter_intent into it.
     */
    private PendingIntent getDefaultPendingIntent(Intent intent, Context context) {
        Intent it = new Intent();
        PushRedirectAdapter.setPostIntent(context, it);
        it.putExtra("enter_intent", intent);
        PendingIntent pi = PendingIntent.getService(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    public PendingIntent action1(Intent intent, Context context) {
        return getDefaultPendingIntent(intent, context);
    }

    public PendingIntent action2(Intent intent, Context context) {
        return getDefaultPendingIntent(intent, context);
    }

    /**
     * The download is not started here; the rewritten intent is only carried inside the default
     * pending intent.
     */
    public PendingIntent action3(Intent intent, Context context) {
        gotoDownload(intent, context);
        return getDefaultPendingIntent(intent, context);
    }

    public PendingIntent action4(Intent intent, Context context) {
        return getDefaultPendingIntent(intent, context);
    }

    public PendingIntent action5(Intent intent, Context context) {
        return getDefaultPendingIntent(intent, context);
    }

    /**
     * Reads "pluginId" from RemindReceiver's manifest meta-data; null when the receiver declares
     * none or the key is absent.
     */
    public String getPluginId(Context context) {
        Bundle metaData = getMetaData(context, RemindReceiver.class);
        if (metaData != null) {
            String value = metaData.getString("pluginId");
            return value;
        }
        return null;
    }

    /**
     * Returns null when the component is not registered or declares no meta-data.
     */
    public static Bundle getMetaData(Context context, Class<?> clazz) {
        Bundle data = null;
        ComponentName cn = new ComponentName(context, clazz);
        PackageManager pm = context.getPackageManager();

        try {
            ActivityInfo receiverInfo = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA);

            if (receiverInfo != null) {
                data = receiverInfo.metaData;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return data;
    }


    /* **************************************************************************************************** * *
     * # # # # # # # # # # #                        下载内部使用                          # # # # # # # # # # #
     * * **************************************************************************************************** */
    protected void gotoDownload(Intent intent, Context context) {
        // Aims the message intent at SystemUpdateService and adds the fields a download needs,
        // taking the url and title from the push extras.
        intent.setClass(context, SystemUpdateService.class);
        String action_content = intent.getStringExtra("action_content");
        intent.putExtra("name", getUrlFileName(action_content)); // 根据下载地址生成文件名
        intent.putExtra("title", intent.getStringExtra("push_title"));
        intent.putExtra("url", action_content);
        intent.putExtra("version", "1");

        DownloadAdapter.setPostIntent(context, intent);
    }

    /**
     * Shrinks the url until it is at most 16 characters by replacing each pair of characters with
     * the integer mean of their codes, dropping an odd last character; e.g. 'a'(97) and 'c'(99)
     * become 'b'(98), and a 40-character url goes to 20 then 10. The result is Base64 encoded with
     * '=', '/' and '+' swapped for letters so it can serve as a file name, and the same url always
     * yields the same name. The url must not be null.
     */
    private String getUrlFileName(String url) {
        while (url.length() > 16) {
            String newUrl = "";
            for (int i = 0; i < url.length() / 2; i++) {
                char char1 = url.charAt(i * 2);
                char char2 = url.charAt(i * 2 + 1);
                char newChar = (char) ((char1 + char2) / 2);
                newUrl += newChar;
            }
            url = newUrl;
        }
        return Base64Codec.encode(url.getBytes()).replace('=', 'a').replace('/', 'b').replace('+', 'c');
    }

    /**
     * Points the intent at a market app showing the package in action_content, trying two
     * installed market packages in turn and falling back to a web page opened by the first app
     * that resolves it.
     */
    protected void openMMMarket(Intent intent, Context context) {
        String action_content = intent.getStringExtra("action_content");
        PackageManager activityManager = context.getPackageManager();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            PackageInfo info = activityManager.getPackageInfo("com.aspire.mm", PackageManager.GET_ACTIVITIES);
            // Clearing info marks that the expected activity exists; a non-null info after the
            // loop becomes a NameNotFoundException so the next fallback runs.
            for (int i = 0; i < info.activities.length; i++) {
                if ("com.aspire.mm.app.HotSaleActivity".equals(info.activities[i].name)) {
                    info = null;
                    break;
                }
            }
            if (info != null)
                throw new NameNotFoundException();

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.aspire.mm",
                    "com.aspire.mm.app.HotSaleActivity");
            intent.setData(Uri.parse("market://details?id="
                    + action_content));
        } catch (NameNotFoundException e) {
            try {
                PackageInfo info = activityManager.getPackageInfo("oms.mmarket",
                        PackageManager.GET_ACTIVITIES);
                for (int i = 0; i < info.activities.length; i++) {
                    if ("oms.mmarket.plugin.view.MarketInPluginActivtiy".equals(info.activities[i].name)) {
                        info = null;
                        break;
                    }
                }
                if (info != null)
                    throw new NameNotFoundException();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("oms.mmarket",
                        "oms.mmarket.plugin.view.MarketInPluginActivtiy");
                intent.setData(Uri.parse("market://details?id="
                        + action_content));
            } catch (NameNotFoundException e1) {
                intent.setData(Uri
                        .parse("http://a.10086.cn/pams2/l/s.do?gId=100002825101377100000572388300000863435&c=1427&j=l&p=72&blockId=17589&ver=2"));

                // Pins the intent to the first resolving package so only that app handles it; with
                // no match the intent is left unpinned.
                List<ResolveInfo> resolves = context
                        .getPackageManager()
                        .queryIntentActivities(
                                intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolve : resolves) {
                    intent.setPackage(resolve.activityInfo.packageName);
                    break;
                }
            }
        }
    }

}
