/*
 * Registers this installation with the server and then moves its orders, tracked by two
 * PayInfoProvider keys. uploadDeviceInfo sends the device details once and saves the returned
 * installation_id under "isUpLoadDeviceInfo"; on later calls it passes the saved id straight to
 * migrateOrders. migrateOrders creates a migration task unless "moveOrderMission" is already true.
 * checkMigrationStatus then polls that task once a second until its status leaves waiting and
 * running. The flag is set when the task finishes or creation returns 403, after which
 * migrateOrders sends nothing and never calls the callback.
 */
package oms.mmc.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.mmc.base.http.HttpManager;
import com.mmc.base.http.HttpRequest;
import com.mmc.base.http.SimpleHttpCallback;
import com.mmc.base.http.error.HttpError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import oms.mmc.pay.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUploader {

    /**
     * 创建迁移订单任务，需要安装记录id
     */
    public static void migrateOrders(final Context context, final int appId, String installId, final MigrationCallback callback) {
        //如果添加过了 便不在请求
        Boolean isMove = (Boolean) PayInfoProvider.get(context, "moveOrderMission", false);
        // The stored value comes back as an Object cast to Boolean, false until the flag is set.
        if (!isMove) {
            // from_version is the last recorded version name and to_version the current one.
            HttpRequest request = new HttpRequest.Builder(ApiUrls.getMoveOrderUrl())
                    .setMethod(1)
                    .addParam("app_id", Integer.valueOf(appId))
                    .addParam("from_version", (Object) AppVersion.getLastVersionName(context))
                    .addParam("to_version", (Object) AppVersion.getVersionName(context))
                    .addParam("installation_id", (Object) installId)
                    .build();

            HttpManager.getInstance(context).requestWithTag(request, new SimpleHttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Logger.log("-----迁移订单任务成功：" + result);
                    try {
                        JSONObject txtObj = new JSONObject(result);
                        // The task id is read from the data field, which is parsed again as its
                        // own object.
                        String data = txtObj.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        // Polling starts with the new task's id, and the callback is answered only
                        // by checkMigrationStatus.
                        checkMigrationStatus(context, dataObj.getInt("id"), callback);
                    } catch (JSONException e) {
                        // A parse failure is reported as a failure.
                        e.printStackTrace();
                        callback.onFailure();
                    }
                }

                @Override
                public void onError(HttpError error) {
                    String msg = "";
                    // 已经添加过迁移任务 为403
                    if (error.getCode() == 403) {
                        // Setting the flag makes later calls skip the request.
                        PayInfoProvider.put(context, "moveOrderMission", true);
                        callback.onSuccess();
                        msg = "-----迁移订单任务成功：";
                    } else {
                        callback.onFailure();
                        msg = "-----迁移订单任务错误：" + error.getMessage();
                    }
                    Logger.log(msg);
                }
            }, context);
        }
    }

    /**
     * 上传设备信息，只上传一次
     */
    public static void uploadDeviceInfo(final Context context, final int appId, final MigrationCallback callback) {
        // An empty string means no upload yet; otherwise the value is the saved installation id.
        String isUpLoadDeviceInfo = (String) PayInfoProvider.get(context, "isUpLoadDeviceInfo", "");
        if (isUpLoadDeviceInfo.equals("")) {
            Map<String, Object> params = new HashMap<>();
            params.put("app_id", appId);
            params.put("version", AppVersion.getVersionName(context));
            params.put("system", "Android");
            params.put("system_version", Build.VERSION.RELEASE);
            params.put("device_brand", Build.BRAND);
            params.put("device_model", NetworkUtil.getDeviceModel());
            params.put("device_sn", NetworkUtil.getDeviceSn(context));
            // Integer.parseInt throws NumberFormatException before any request if the store id is
            // not a whole number.
            params.put("store_id", Integer.parseInt(NetworkUtil.getStoreId(context)));
            // device_name reuses the device model value.
            params.put("device_name", NetworkUtil.getDeviceModel());
            Locale locale = context.getResources().getConfiguration().locale;
            String country = locale.getCountry();
            params.put("device_region", country);
            String language = locale.getLanguage();
            params.put("device_language", language);
            TimeZone tz = TimeZone.getDefault();
            // The short name of the default time zone in standard time, since the first argument
            // turns daylight time off.
            params.put("device_timezone", tz.getDisplayName(false, TimeZone.SHORT));

            HttpRequest request = new HttpRequest.Builder(ApiUrls.getInstallUrl())
                    .setMethod(1)
                    .addParams(params)
                    .build();

            HttpManager.getInstance(context).requestWithTag(request, new SimpleHttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject txtObj = new JSONObject(result);
                        String data = txtObj.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        // The id is saved before migration starts, so a failed migration does not
                        // send the device info again.
                        PayInfoProvider.put(context, "isUpLoadDeviceInfo", dataObj.getString("installation_id"));
                        migrateOrders(context, appId, dataObj.getString("installation_id"), callback);
                    } catch (JSONException e) {
                        // A parse failure is reported as a failure, and nothing is saved.
                        e.printStackTrace();
                        callback.onFailure();
                    }
                }

                @Override
                public void onError(HttpError error) {
                    Logger.log("---安装记录接口失败：" + error.getMessage());
                    // Nothing is saved here, so the next call uploads again.
                    callback.onFailure();
                }
            }, context);
        } else {
            migrateOrders(context, appId, isUpLoadDeviceInfo, callback);
        }
    }

    /**
     * 查询迁移订单任务的状态
     */
    public static void checkMigrationStatus(final Context context, final int taskId, final MigrationCallback callback) {
        // The task id is appended straight onto the move-order URL.
        HttpRequest request = new HttpRequest.Builder(ApiUrls.getMoveOrderUrl() + taskId)
                .setMethod(0)
                .build();

        HttpManager.getInstance(context).requestWithTag(request, new SimpleHttpCallback<String>() {
            @Override
            public void onError(HttpError error) {
                callback.onFailure();
                Logger.log("-----开始迁移订单任务错误：" + error.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                Logger.log("-----开始迁移订单任务成功：" + response);
                try {
                    JSONObject txtObj = new JSONObject(response);
                    String data = txtObj.getString("data");
                    JSONObject dataObj = new JSONObject(data);
                    String status = dataObj.getString("status");
                    if (status.equals("waiting") || status.equals("running")) {
                        // new Handler() takes the looper of the thread running this callback, so
                        // that thread needs one.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Each poll sends a new request with the same task id, with no
                                // limit on how many.
                                checkMigrationStatus(context, taskId, callback);
                            }
                        }, 1000);
                    } else {
                        // Any status other than waiting or running counts as done: the flag is set
                        // and onSuccess is called.
                        PayInfoProvider.put(context, "moveOrderMission", true);
                        callback.onSuccess();
                        Logger.log("----迁移订单成功-----");
                    }
                } catch (JSONException e) {
                    // A parse failure stops polling and is reported as a failure.
                    e.printStackTrace();
                    callback.onFailure();
                }
            }
        }, context);
    }

    /**
     * onFailure fires on HTTP errors and on parse errors.
     */
    public interface MigrationCallback {
        /**
         * Called when a polled task finishes or task creation returns 403.
         */
        void onSuccess();

        void onFailure();
    }
}
