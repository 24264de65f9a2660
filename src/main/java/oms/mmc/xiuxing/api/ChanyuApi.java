/*
 * Sends requests to the server's svc/chanyu/ paths to list, delete and publish sayings. Each
 * public method passes its values as alternating name/value arguments to call. call builds the URL
 * from RequestManager.baseUrl, sends the request asynchronously and wraps the reply's status and
 * content in a ChanyuResponse for the callback.
 */
package oms.mmc.xiuxing.api;

import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.HttpHelper;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.http.ResultCallback;

/**
 * The user's Zen sayings on the server ("svc/chanyu/...").
 */
public class ChanyuApi {

    /**
     * params must alternate name and value, such as "page", 2, "size", 10.
     */
    private static void call(String path, final ApiCallback<ChanyuResponse> callback, Object... params) {
        HttpHelper.postAsync(RequestManager.baseUrl + "svc/chanyu/" + path, HttpHelper.params(params),
                new ResultCallback<BaseData>() {
                    @Override
                    public void onResult(BaseData data) {
                        // With a null callback the reply is dropped.
                        if (callback != null) {
                            callback.onResult(new ChanyuResponse(data.getStatus(), data.getContent()));
                        }
                    }
                });
    }

    public static void list(String userId, int page, int size, ApiCallback<ChanyuResponse> callback) {
        // For example, list("u1", 2, 10, cb) targets baseUrl + "svc/chanyu/list" with userid u1,
        // page 2 and size 10.
        call("list", callback, "userid", userId, "page", page, "size", size);
    }

    public static void delete(String userId, String id, int type, ApiCallback<ChanyuResponse> callback) {
        call("delete", callback, "userid", userId, "id", id, "type", type);
    }

    public static void publish(String userId, String content, String ip, ApiCallback<ChanyuResponse> callback) {
        call("publish", callback, "userid", userId, "content", content, "ip", ip);
    }
}
