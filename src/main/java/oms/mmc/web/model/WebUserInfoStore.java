/*
 * Process-wide store of user-info JSON strings in a private SharedPreferences file. Each string is
 * keyed by userType, cesuanName and cesuanType joined with underscores. saveUserInfo takes those
 * three values from the JSON itself, so a reader has to pass the same three values to getUserInfo
 * to get the string back.
 */
package oms.mmc.web.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页保存的测算用户信息，按 userType、cesuanName、cesuanType 存取
 */
public class WebUserInfoStore {
    private static WebUserInfoStore instance;
    private final SharedPreferences prefs;

    private WebUserInfoStore(Context context) {
        prefs = context.getSharedPreferences("oms_mmc_web_user_info", Context.MODE_PRIVATE);
    }

    public static synchronized WebUserInfoStore getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to the activity
            // that first asked for it.
            instance = new WebUserInfoStore(context.getApplicationContext());
        }
        return instance;
    }

    private static String key(int userType, String cesuanName, String cesuanType) {
        // For example, key(1, "a", "b") gives "1_a_b".
        return userType + "_" + cesuanName + "_" + cesuanType;
    }

    /**
     * @return 保存过的用户信息 JSON，没有时为 "{}"
     */
    public String getUserInfo(int userType, String cesuanName, String cesuanType) {
        return prefs.getString(key(userType, cesuanName, cesuanType), new JSONObject().toString());
    }

    /**
     * @param userInfo 网页传来的用户信息 JSON，其中的 userType、cesuanName、cesuanType 决定存放位置
     */
    public void saveUserInfo(String userInfo) {
        try {
            JSONObject json = new JSONObject(userInfo);
            // When a field is missing, optInt gives 0 and optString gives "", so a JSON with none
            // of the three fields is saved under "0__".
            String key = key(json.optInt("userType"), json.optString("cesuanName"), json.optString("cesuanType"));
            // apply writes to disk in the background; the stored value can be read at once.
            prefs.edit().putString(key, userInfo).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
