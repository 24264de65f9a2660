/*
 * Checks network connectivity and fetches lesson song lists by type. It posts to svc/lessons
 * asynchronously and hands the reply's status and content to the listener as a ResponseData.
 */
package oms.mmc.xiuxing.api;

import android.content.Context;

import oms.mmc.xiuxingzhe.http.ApiService;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.HttpHelper;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.http.ResultCallback;

/**
 * The morning ("1") and evening ("2") lesson song lists of the service API.
 */
public class XiuXingService {

    public static boolean isAvailable(Context context) {
        // Callers can check this before subscribe, which sends its request either way.
        return ApiService.isNetworkConnected(context);
    }

    /** Fetches the lesson list of type; content [{"musicInfo":{…}}…]. */
    public static void subscribe(String type, final ResultListener<ResponseData> listener) {
        HttpHelper.postAsync(RequestManager.baseUrl + "svc/lessons", HttpHelper.params("type", type),
                new ResultCallback<BaseData>() {
                    @Override
                    public void onResult(BaseData data) {
                        // With a null listener the reply is dropped.
                        if (listener != null) {
                            listener.onResult(new ResponseData(data.getStatus(), data.getContent()));
                        }
                    }
                });
    }
}
