/*
 * Stores unpaid orders in an ObjectBox store and decides when they show again. Each order is
 * tagged with identificationCode, a random value that deleteExpiredOrders regenerates.
 * findCurrentOrder therefore sees only orders tagged since the latest refresh and belonging to the
 * current user. saveOrderFromJson keeps one row per order id and then, on a background thread,
 * removes the user's other orders. identificationCode and hintsShown are unsynchronized statics
 * shared with other classes.
 */
package oms.mmc.xiuxingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.Box;

import java.lang.reflect.Type;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import oms.mmc.xiuxingzhe.bean.OrderInfo;
import oms.mmc.xiuxingzhe.bean.OrderInfo_;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.dialog.UnpaidOrderDialog;

public class OrderManager {

    public static final long DISPLAY_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);

    /**
     * Stays 0 until refreshIdentificationCode first runs, so orders saved before that carry 0.
     */
    public static long identificationCode;

    /**
     * Read by DialogScheduler; while true, the hints event is not posted.
     */
    public static boolean hintsShown;

    public static void refreshIdentificationCode() {
        identificationCode = new Random().nextLong();
    }

    /**
     * Does nothing unless context is an Activity and a current order exists. An order already
     * shown at least once is removed. A first-time order gets the current code and one more
     * display count before it is put. The dialog shows in both cases.
     */
    public static void showOrderDialog(Context context) {
        if (!(context instanceof Activity)) return;
        OrderInfo order = findCurrentOrder();
        if (order == null) return;
        Box<OrderInfo> box = AppContext.getBoxStore().boxFor(OrderInfo.class);

        if (order.getDisplayTimes() >= 1) {
            box.remove(order);
        } else {
            order.setIdentification(identificationCode);
            order.addDisplayTimes();

            box.put(order);
        }

        UnpaidOrderDialog.show(context, order);
    }

    public static void saveOrderFromJson(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<OrderInfo>() {}.getType();

        // Needs non-null user info; the user id set on the order is also the scope of the cleanup
        // below.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        OrderInfo order = gson.fromJson(json, type);
        // Keeps the raw JSON next to the parsed fields.
        order.setOriginalData(json);
        order.setIdentification(identificationCode);
        order.setUserId(userInfo.getUserId());

        // remove stored orders matching this orderId
        Box<OrderInfo> box = AppContext.getBoxStore().boxFor(OrderInfo.class);
        // Removing rows with the same order id before put leaves exactly one stored row for that
        // id.
        box.query().equal(OrderInfo_.orderId, order.getOrderId()).build().remove();
        box.put(order);  // insert a new order
        // Runs later on a pool thread; once it finishes, this user has no stored orders other than
        // this order id.
        deleteOrdersByUser(order.getOrderId(), userInfo.getUserId());
    }

    public static void deleteOrdersByUser(final String orderId, final String userId) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Box<OrderInfo> box = AppContext.getBoxStore().boxFor(OrderInfo.class);
                box.query()
                        .notEqual(OrderInfo_.orderId, orderId)
                        .equal(OrderInfo_.userId, userId).build()
                        .remove();
            }
        });
    }

    public static void deleteExpiredOrders() {
        // The code changes first, so orders stored under the old code drop out of findCurrentOrder
        // even if they are not expired.
        refreshIdentificationCode();

        Box<OrderInfo> box = AppContext.getBoxStore().boxFor(OrderInfo.class);
        long expiry = getExpiryTimestamp();

        // Removes rows strictly older than the cutoff, whatever their user or code.
        box.query()
                .less(OrderInfo_.timestamp, expiry)
                .build()
                .remove();
    }

    public static void deleteOrder(final String orderId) {
        // Returns before the removal runs on the pool thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Box<OrderInfo> box = AppContext.getBoxStore().boxFor(OrderInfo.class);
                box.query()
                        .equal(OrderInfo_.orderId, orderId)
                        .build()
                        .remove();
            }
        });
    }

    /**
     * With a current time of 100,000,000 ms the cutoff is 100,000,000 - 86,400,000 = 13,600,000.
     */
    public static long getExpiryTimestamp() {
        return
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24);
    }

    public static OrderInfo findCurrentOrder() {
        Box<OrderInfo> box = AppContext.getBoxStore().boxFor(OrderInfo.class);
        UserInfo userInfo = UserManager.getInstance().getUserInfo();

        // Sorting by timestamp descending and taking findFirst picks the newest order that matches
        // both code and user.
        OrderInfo order = (OrderInfo) box.query()
                .orderDesc(OrderInfo_.timestamp)
                .equal(OrderInfo_.identification, identificationCode)
                .equal(OrderInfo_.userId, userInfo.getUserId())
                .build()
                .findFirst();
        // An order exactly 24 hours old counts as expired. It is removed and null is
        // returned.
        if (order != null && order.getTimestamp() <= getExpiryTimestamp()) {
            box.remove(order);
            order = null;
        }

        return order;
    }

}
