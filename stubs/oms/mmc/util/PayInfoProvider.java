// Stand-in for the maker's utility library (oms.mmc.util): small typed store (SharedPreferences)
// for the pay module's values and the current order id.
package oms.mmc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PayInfoProvider {
    private static final String PREFS = "mmc_pay_info";
    private static final String KEY_ORDER_ID = "order_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads key with the type of def (Boolean, Integer, Long, Float or String). */
    public static Object get(Context context, String key, Object def) {
        SharedPreferences p = prefs(context);
        if (!p.contains(key)) {
            return def;
        }
        if (def instanceof Boolean) {
            return p.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return p.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return p.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return p.getFloat(key, (Float) def);
        }
        return p.getString(key, def == null ? null : String.valueOf(def));
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor e = prefs(context).edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            e.putString(key, value == null ? null : String.valueOf(value));
        }
        e.apply();
    }

    /** The current order id, "" when there is none. */
    public static String getOrderId(Context context) {
        return prefs(context).getString(KEY_ORDER_ID, "");
    }

    public static String getInfo(Context context) {
        return getOrderId(context);
    }

    public static void saveOrderId(Context context, String orderId) {
        prefs(context).edit().putString(KEY_ORDER_ID, orderId == null ? "" : orderId).apply();
    }

    public static void setOrderId(Context context, String orderId) {
        saveOrderId(context, orderId);
    }
}
