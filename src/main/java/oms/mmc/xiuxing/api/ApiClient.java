package oms.mmc.xiuxing.api;

import oms.mmc.xiuxingzhe.http.ApiService;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.ResultCallback;

/**
 * The older reader's entry to the service API.
 */
public class ApiClient {

    /** The feedback of ApiService, with the device's imei, uuid and model. */
    public static void sendFeedback(String userId, String content, String phone, String email, String imei,
                                    String uuid, String model, final ResultListener<ResponseData> listener) {
        ApiService.feedback(userId, content, phone, email, null, imei + "#" + uuid, model, null,
                new ResultCallback<BaseData>() {
                    @Override
                    public void onResult(BaseData data) {
                        if (listener != null) {
                            listener.onResult(new ResponseData(data.getStatus(), data.getContent()));
                        }
                    }
                });
    }
}
