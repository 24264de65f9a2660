/*
 * Fetches a parameter JSON from the server and keeps its raw text in PayInfoProvider under one
 * key. getParam parses that text again on each call and returns the value for a key, or the
 * default when nothing is stored, the text is not valid JSON, or the key is absent.
 * fetchOnlineParams sends the request only when isRefreshDue allows it, and isRefreshDue stamps
 * the current time as it does so. The two-hour window therefore starts when a request is sent,
 * whether or not it succeeds.
 */
package oms.mmc.config;

import android.content.Context;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpManager;
import com.mmc.base.http.HttpRequest;
import com.mmc.base.http.HttpResult;
import com.mmc.base.http.error.HttpError;
import com.mmc.core.log.CoreLog;

import oms.mmc.util.PayInfoProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从在线接口获取的参数，缓存到本地
 */
public class ParameterCache {
    private static ParameterCache instance;
    private String cacheKey = "onlineData";

    private ParameterCache() {
    }

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static ParameterCache getInstance() {
        if (instance == null) {
            instance = new ParameterCache();
        }
        return instance;
    }

    private boolean isRefreshDue(Context context) {
        String timeStr = "" + PayInfoProvider.get(context, "openTime", "0");
        long lastTime = Long.parseLong(timeStr);
        long nowTime = System.currentTimeMillis();
        // Example: last 1,000,000 and now 8,200,001 give a gap of 7,200,001, which is due; a gap
        // of exactly 7,200,000 is not.
        if (lastTime == 0 || (nowTime - lastTime) > 7200000) {  // 超过2小时失效 7200000
            PayInfoProvider.put(context, "openTime", String.valueOf(nowTime));
            return true;
        }
        return false;
    }

    public String getParam(Context context, String key, String defValue) {
        String jsonStr = "" + PayInfoProvider.get(context, cacheKey, "");

        if (jsonStr.equals("")) {
            return defValue;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has(key)) {
                return jsonObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return defValue;
    }

    public void fetchOnlineParams(final Context context, String appId) {
        // 判断是否过期
        if (isRefreshDue(context)) {
            String url = oms.mmc.xiuxingzhe.http.RequestManager.baseUrl + "app/parameter?appid=" + appId;
            HttpRequest request = new HttpRequest.Builder(url).setMethod(0).build();

            HttpManager.getInstance(context).request(request, new HttpCallback<String>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String result) {
                    CoreLog.log("在线参数：" + result);
                    // The response is stored as received and is only parsed when getParam reads
                    // it.
                    PayInfoProvider.put(context, cacheKey, result);
                }

                @Override
                public void onResult(HttpResult result) {

                }

                @Override
                public void onError(HttpError e) {
                    CoreLog.log("在线参数请求失败");
                }
            });
        }

    }
}
