// Stand-in for the maker's utility library (oms.mmc.util): an install id, made once and kept.
package oms.mmc.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UuidUtil {
    public static String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mobile", Context.MODE_PRIVATE);
        String uuid = prefs.getString("UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("UUID", uuid).apply();
        }
        return uuid;
    }
}
