/*
 * Small helpers for registering a receiver for one action and unregistering it. Unregistering
 * catches the exception Android throws for an unregistered receiver.
 */
package oms.mmc.xiuxingzhe.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import oms.mmc.util.Logger;

public class ReceiverUtils {

    /**
     * 不安全的广播取消方式.如果没有注册就唤起unregistReceiver会出现异常.
     * <p/>
     * 无故抛出异常没意思.控制台看日志没法跟踪异常
     */
    public static void unregisterReceiverSafely(Context mContext, BroadcastReceiver receiver) {

        try {
            // Catching here makes double or early unregistering harmless; only a warning is
            // logged.
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("你还没注册广播...");
        }
    }


    public static void registerReceiverForAction(Context mContext, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // The filter holds only the given action, so the receiver gets nothing else.
        mContext.registerReceiver(receiver, filter);
    }

}
