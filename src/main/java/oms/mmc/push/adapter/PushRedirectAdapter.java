/*
 * Runs inside SystemUpdateService when a push notification is clicked. onInit performs the
 * inherited redirect, then a background thread posts a click record with the push id, plugin id
 * and device id to the server through HttpPostData and logs the reply. It calls the host's finish
 * afterwards so the service can stop.
 */
package oms.mmc.push.adapter;

import android.content.Context;
import android.content.Intent;

import oms.mmc.util.DeviceIdUtil;
import oms.mmc.util.Logger;
import oms.mmc.push.TrendsAdapter;
import oms.mmc.push.data.HttpPostData;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PushRedirectAdapter extends RedirectAdapter {

    /**
     * class_name must be set so SystemUpdateService loads this class; TrendsAdapter then adds the
     * target and tag.
     */
    public static void setPostIntent(Context context, Intent intent) {
        intent.putExtra("class_name", PushRedirectAdapter.class.getName());
        TrendsAdapter.setPostIntent(context, intent);
    }

    @Override
    protected void onInit() {
        redirect();
        new Thread(new Runnable() {
            private Intent enterIntent = null;

            public void run() {
                enterIntent = getEnterIntent();
                String mobileId = DeviceIdUtil.getImei(getTrendsComponent(), true);
                try {
                    HttpPostData httpPost = new HttpPostData();
                    JSONObject param = new JSONObject();

                    // A missing push id is sent as -1.
                    int pushId = enterIntent.getIntExtra("push_id", -1);
                    String pluginId = enterIntent.getStringExtra("pluginId");
                    param.put("id", pushId);
                    param.put("pluginId", pluginId);
                    param.put("mobileid", mobileId);
                    String result = httpPost.getData(new BasicNameValuePair("secretKey", "AndroidNotice_tjClick"),
                            new BasicNameValuePair("data", param.toString()), new BasicNameValuePair("action", "AndroidNotice_tjClick"));
                    JSONObject jo = new JSONObject(result);
                    Logger.print("[push][AndroidNotice_tjClick]result=" + result);
                    // A status of 1 counts as recorded; other replies and any exception in the try
                    // are only logged, and execution continues to finish.
                    if (jo.getInt("status") == 1)
                        Logger.print("[push][AndroidNotice_tjClick] tongji suceess!");
                } catch (Exception nne) {
                    nne.printStackTrace();
                }
                // Runs after the try whether the post succeeded or not, releasing the start
                // counted by SystemUpdateService.
                getTrendsComponent().finish();
            }
        }).start();
    }

}
