package oms.mmc.xiuxingzhe.http;

import android.content.Context;

import oms.mmc.xiuxingzhe.util.NetworkUtil;

/**
 * The service API ("svc/..." under RequestManager.baseUrl): feedback, the sutra catalogue,
 * practice records and merit. Answers {status, content}: 1 success, 0 failure (also when the
 * server cannot be reached), other values the server's reason; content is raw JSON.
 */
public class ApiService {

    private static void call(String path, ResultCallback<BaseData> callback, Object... params) {
        final ResultCallback<BaseData> target = callback;
        HttpHelper.postAsync(RequestManager.baseUrl + "svc/" + path, HttpHelper.params(params),
                new ResultCallback<BaseData>() {
                    @Override
                    public void onResult(BaseData data) {
                        if (target != null) {
                            target.onResult(data.getStatus() == -100 ? new BaseData(0, null) : data);
                        }
                    }
                });
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /** Status 1 sent; another status than 0 means the same text was sent before. */
    public static void feedback(String userId, String content, String phone, String email, String channel,
                                String device, String system, String versionCode, ResultCallback<BaseData> callback) {
        call("feedback", callback, "userid", userId, "content", content, "phone", phone, "email", email,
                "channel", channel, "device", device, "system", system, "version_code", versionCode);
    }

    /** The books of one type (1 佛经 … 5 善书): name, type, url (without ".txt"). */
    public static void getFojing(String type, ResultCallback<BaseData> callback) {
        call("fojing", callback, "type", type);
    }

    /** Records a practice: type 0 offering, 1 chanting. */
    public static void setPracticeInfo(String userId, String content, String clientInfo, int type,
                                       ResultCallback<BaseData> callback) {
        call("practice/add", callback, "userid", userId, "content", content, "client", clientInfo, "type", type);
    }

    public static void getPracticeInfo(String userId, int page, int size, ResultCallback<BaseData> callback) {
        call("practice/list", callback, "userid", userId, "page", page, "size", size);
    }

    public static void removeInfo(String userId, String id, int type, ResultCallback<BaseData> callback) {
        call("practice/remove", callback, "userid", userId, "id", id, "type", type);
    }

    /** Rewards a finished practice (type: the practice's kind) with merit. */
    public static void setMemberMerit(String userId, String deviceId, int type, ResultCallback<BaseData> callback) {
        call("merit/add", callback, "userid", userId, "device_id", deviceId, "type", type);
    }

    public static void getMemberMerit(String userId, ResultCallback<BaseData> callback) {
        call("merit/get", callback, "userid", userId);
    }
}
