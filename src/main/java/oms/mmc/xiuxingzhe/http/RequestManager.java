package oms.mmc.xiuxingzhe.http;

import android.content.Context;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpManager;
import com.mmc.base.http.HttpRequest;

/**
 * The account and prayer-portal API through the maker's HTTP client. Answers are handed on as
 * raw JSON: {status, content} for the account calls, {status, data} for the portal ("v1/...").
 * Each request is tagged with its Context unless a tag is given, so cancelRequest(context,
 * context) and cancelLogin(context) stop what a screen started.
 */
public class RequestManager {

    /** The one base URL of every server call of the app; ends with "/". */
    public static String baseUrl = "http://127.0.0.1:" + Integer.getInteger("xiuxing.server.port", 18630) + "/";

    public enum LoginState {
        LOGIN, LOGOUT
    }

    public enum OrderNoticeMode {
        UP, DOWN
    }

    private static void post(Context context, String path, HttpCallback<String> callback, Object tag,
                             Object... params) {
        HttpRequest.Builder builder = new HttpRequest.Builder(baseUrl + path).setMethod(HttpRequest.POST);
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                builder.addParam((String) params[i], params[i + 1]);
            }
        }
        HttpManager.getInstance(context).requestWithTag(builder.build(), callback, tag == null ? context : tag);
    }

    public static void cancelRequest(Context context, Object tag) {
        HttpManager.getInstance(context).cancel(tag);
    }

    public static void cancelRequestByTag(Context context, String tag) {
        HttpManager.getInstance(context).cancel(tag);
    }

    public static void cancelLogin(Context context) {
        HttpManager.getInstance(context).cancel(context);
    }

    // ---- account: {status, content} ----

    /** 12003: the code was sent. A foreign number comes as "00" + country code + number. */
    public static void sendPhoneCode(Context context, String phone, boolean domestic, HttpCallback<String> callback) {
        post(context, "account/sendCode", callback, null, "phone", phone, "domestic", domestic ? 1 : 0);
    }

    /** 12005: the phone is registered. */
    public static void checkPhone(Context context, String phone, HttpCallback<String> callback) {
        post(context, "account/checkPhone", callback, null, "phone", phone);
    }

    public static void phoneRegister(Context context, String nationCode, String phone, String code,
                                     String password, HttpCallback<String> callback) {
        post(context, "account/register", callback, null, "nation_code", nationCode, "phone", phone,
                "phone_code", code, "password", password);
    }

    /** Sets a new password after the phone code is checked. */
    public static void passwordLogin(Context context, String phone, String code, String password,
                                     HttpCallback<String> callback) {
        post(context, "account/resetPassword", callback, null, "phone", phone, "phone_code", code,
                "password", password);
    }

    /** type: 4 phone, 3 WeChat, 1 QQ, 0 Weibo, 2 Facebook; data: the JSON of that sign-in. */
    public static void thirdPartyLogin(Context context, String type, String data, HttpCallback<String> callback) {
        post(context, "account/login", callback, null, "type", type, "data", data);
    }

    /** 12007: the user has a phone; 12008: a phone must be bound. */
    public static void hasPhone(Context context, String token, HttpCallback<String> callback) {
        post(context, "account/phoneStatus", callback, null, "token", token);
    }

    public static void checkBindPhone(Context context, String token, HttpCallback<String> callback) {
        hasPhone(context, token, callback);
    }

    public static void checkUserStatus(Context context, String token, HttpCallback<String> callback) {
        hasPhone(context, token, callback);
    }

    /** Binds a phone (type 4) or a third-party account to the user of token. */
    public static void bindAuth(Context context, int type, String data, String token, String authType,
                                HttpCallback<String> callback) {
        post(context, "account/bind", callback, null, "type", type, "data", data, "token", token,
                "auth_type", authType);
    }

    public static void bindThirdParty(Context context, int type, String data, String token, String authType,
                                      HttpCallback<String> callback) {
        bindAuth(context, type, data, token, authType, callback);
    }

    public static void unbindAuth(Context context, int type, String token, HttpCallback<String> callback) {
        post(context, "account/unbind", callback, null, "type", type, "token", token);
    }

    /** 12015: the phone was changed. */
    public static void changePhone(Context context, String token, String phone, String code,
                                   HttpCallback<String> callback, Object tag) {
        post(context, "account/changePhone", callback, tag, "token", token, "phone", phone, "phone_code", code);
    }

    /** content.info.data.api_token: the token of the prayer portal. */
    public static void getQiuyuanToken(Context context, String token, HttpCallback<String> callback) {
        post(context, "account/qiuyuanToken", callback, null, "token", token);
    }

    public static void fetchQiuYuanToken(Context context, String token, HttpCallback<String> callback) {
        getQiuyuanToken(context, token, callback);
    }

    // ---- prayer portal: {status, data} ----

    public static void updateNickname(Context context, String apiToken, String nickname, HttpCallback<String> callback) {
        post(context, "v1/user/nickname", callback, null, "api_token", apiToken, "nickname", nickname);
    }

    /** data.new_gift_status: 1 old user, 2 received now, 3 received before; data.has_unread_feedback. */
    public static void fetchGiftStatus(Context context, String apiToken, HttpCallback<String> callback, Object tag) {
        post(context, "v1/gift/status", callback, tag, "api_token", apiToken);
    }

    /** Links (LOGIN) or unlinks (LOGOUT) this device's push token and the portal user. */
    public static void reportLoginState(Context context, String apiToken, String pushToken, LoginState state) {
        post(context, "v1/push/login", null, null, "api_token", apiToken, "push_token", pushToken,
                "state", state == LoginState.LOGIN ? "login" : "logout");
    }

    public static void getHomeDetail(Context context, HttpCallback<String> callback) {
        post(context, "v1/home/detail", callback, "QIUYUAN_MAIN_DATA_TAG");
    }

    /** Order notices after (UP) or before (DOWN) the notice id; tagged with their URL. */
    public static void getOrder(Context context, int id, OrderNoticeMode mode, int size, HttpCallback<String> callback) {
        post(context, "v1/home/getOrder", callback, baseUrl + "v1/home/getOrder", "id", id,
                "mode", mode == OrderNoticeMode.DOWN ? "down" : "up", "size", size);
    }

    public static void getScenceDetail(Context context, String sceneId, HttpCallback<String> callback) {
        post(context, "v1/scence/detail", callback, "QIUYUAN_SCENCE_DETAIL_TAG", "id", sceneId);
    }

    /** sSource 1: the recommended temples; -1: by region or keyword. */
    public static void searchTemple(Context context, String keyword, String region, int sSource, int page, int size,
                                    HttpCallback<String> callback) {
        post(context, "v1/temple/search", callback, null, "keyword", keyword, "region", region,
                "s_source", sSource, "page", page, "size", size);
    }
}
