/*
 * Wraps the private SharedPreferences file "baoku_plugin_data" as a process-wide singleton that
 * maps string keys to string values.
 */
package oms.mmc.fortunetelling.cn.treasury.data.local.db.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载中心的本地键值数据（应用资料、已处理的安装包名等）
 */
public class PluginDataStore {
    private static PluginDataStore instance;
    private final SharedPreferences prefs;

    private PluginDataStore(Context context) {
        prefs = context.getSharedPreferences("baoku_plugin_data", Context.MODE_PRIVATE);
    }

    public static synchronized PluginDataStore getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton does not hold on to an activity.
            instance = new PluginDataStore(context.getApplicationContext());
        }
        return instance;
    }

    /** 没有该键时为 null */
    public String query(String key) {
        return prefs.getString(key, null);
    }

    public void insert(String key, String value) {
        // apply writes to disk asynchronously, but a query right after still sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void delete(String key) {
        prefs.edit().remove(key).apply();
    }
}
