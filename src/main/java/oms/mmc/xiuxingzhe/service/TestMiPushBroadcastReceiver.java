/*
 * Receives Xiaomi push callbacks: incoming messages and command results are ignored, and a clicked
 * notification message is only written to the debug log under the tag TestMiPushBroadcastR.
 */
package oms.mmc.xiuxingzhe.service;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class TestMiPushBroadcastReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d("TestMiPushBroadcastR", "onNotificationMessageClicked" + message.toString());
    }
}
