/*
 * Central place for the app's broadcast action names and for sending and registering those
 * broadcasts. Each send method builds an Intent for one action, adds its extras and broadcasts it
 * through the given Context. The register methods build a one-action IntentFilter for a receiver.
 * The unregister methods swallow the exception Android throws for a receiver that is not
 * registered.
 */
package oms.mmc.xiuxingzhe.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.bean.Notice;
import oms.mmc.xiuxingzhe.bean.Praise;

public class BroadcastSender {

    public static int state = -1;

    /**
     * 用户信息改变了，比如悬赏
     */
    public static final String ACTION_USERDATA_CHANGE = "ACTION_xiuxing_userdata_change";

    /**
     * 微信回调
     */
    public static final String ACTION_WX_ON_RESP = "ACTION_xiuxing_wx_on_resp";

    /**
     * 广播点击了那个推送？
     */
    public static final String ACTION_PUSH_ONCLICK = "ACTION_xiuxing_push_onclick";

    /**
     * 发送关注、取消关注，或赞改变
     */
    public static final String ACTION_PRAISE_CHANGE_NOTIFATION = "ACTION_xiuxing_raise_change_notifation";

    /**
     * 用户头像改变了
     */
    public static final String ACTION_USER_AVATAR_CHANGE = "ACTION_xiuxing_user_avatar_change";


    public static final String ACTION_MSG = "oms.mmc.xiuxingzhe.ACTION_MSG";

    /**
     * 点击取消签到结果对话框中的按钮
     */
    public static final String ACTION_CANCEL_QIANDAO_dialog = "ACTION_CANCEL_QIANDAO_dialog";

    /**
     * A bare broadcast with no extras; receivers must reload user data themselves.
     */
    public static void sendUserDataChanged(Context context) {
        Intent intent = new Intent(ACTION_USERDATA_CHANGE);
        sendBroadcast(context, intent);
    }

    /**
     * Receivers read the result code from the int extra "WXERRCODE".
     */
    public static void sendWxResponse(Context context, int errCode) {
        Intent intent = new Intent(ACTION_WX_ON_RESP);
        intent.putExtra("WXERRCODE", errCode);
        sendBroadcast(context, intent);
    }

    /**
     * Sends praise state and count as ints and the list under "PraiseList". The list must be a
     * Serializable implementation, or this cast throws ClassCastException.
     */
    public static void sendPraiseChanged(Context context, int isPraise, int praiseCount, List<Praise> mList) {
        Intent intent = new Intent(ACTION_PRAISE_CHANGE_NOTIFATION);
        Bundle bundle = new Bundle();
        bundle.putInt("IsPraise", isPraise);
        bundle.putInt("PraiseCount", praiseCount);
        bundle.putSerializable("PraiseList", (Serializable) mList);
        intent.putExtras(bundle);
        sendBroadcast(context, intent);
    }

    /**
     * Registered dynamically, so the receiver only gets pushes while registered. The sticky
     * broadcast from sendPushClick is still delivered at registration time.
     */
    public static void registerPushClickReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intent = new IntentFilter();
        intent.addAction(ACTION_PUSH_ONCLICK);
        context.registerReceiver(receiver, intent);
    }

    private static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    public static void sendPushClick(Context context, String data) {
        Intent intent = new Intent(ACTION_PUSH_ONCLICK);
        intent.putExtra("pushdata", data);
        // Sticky, unlike the other senders: the last push data stays available and is delivered to
        // any receiver registered later for this action.
        context.sendStickyBroadcast(intent);
    }

    public static void sendNotice(Context context, Notice n) {
        Intent intent = new Intent(ACTION_MSG);
        // The Notice is put as an extra, so it must be Parcelable or Serializable for the intent
        // to accept it.
        intent.putExtra("ext_data", n);
        sendBroadcast(context, intent);
    }

    public static void sendUserAvatarChanged(Context context) {
        Intent intent = new Intent(ACTION_USER_AVATAR_CHANGE);
        sendBroadcast(context, intent);
    }

    public static void registerPraiseReceiver(Context context, BroadcastReceiver receiver) {

        IntentFilter intent = new IntentFilter();
        intent.addAction(ACTION_PRAISE_CHANGE_NOTIFATION);
        context.registerReceiver(receiver, intent);

    }

    public static void sendCancelQiandao(Context context) {
        Intent intent = new Intent(ACTION_CANCEL_QIANDAO_dialog);
        sendBroadcast(context, intent);
    }

    /**
     * 不安全的广播取消方式.如果没有注册就唤起unregistReceiver会出现异常.
     * <p/>
     * 无故抛出异常没意思.控制台看日志没法跟踪异常
     */
    public static void unregisterReceiverSafely(Context mContext, BroadcastReceiver receiver) {

        try {
            // Android throws IllegalArgumentException when the receiver was never registered.
            // Catching it makes repeated or early unregistering harmless and leaves a log warning
            // instead.
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("你还没注册广播...");
        }
    }


    public static void registerWxResponseReceiver(Context mContext, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WX_ON_RESP);
        mContext.registerReceiver(receiver, filter);
    }


    public static void registerCancelQiandaoReceiver(Context mContext, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CANCEL_QIANDAO_dialog);
        mContext.registerReceiver(receiver, filter);
    }

    /**
     *
     * 不安全的广播取消方式.如果没有注册就唤起unregistReceiver会出现异常.
     * <p/>
     * 无故抛出异常没意思.控制台看日志没法跟踪异常
     *
     *
     */
    public static void unregisterQiandaoReceiver(Context mContext, BroadcastReceiver receiver) {

        // Same catch-and-log handling as unregisterReceiverSafely, kept under a name for the
        // sign-in dialog receiver.
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("你还没注册广播...");
        }
    }
}
