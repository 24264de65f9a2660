package oms.mmc.xiuxingzhe.zuochan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one preference store of the meditation screens: the activities read it as prefs and
 * preferences, the dialogs as SharedPrefs, so a time set in the setting dialog reaches the session.
 */
public class ZuoChanPreferences {
    private final SharedPreferences sp;

    public ZuoChanPreferences(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("zuochan", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
