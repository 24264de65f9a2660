/*
 * Declares the native calls a web page can make: windows, user info, order verification and
 * payment, device and app info, navigation, notifications, login, registration, comments, sharing
 * and daily sign-in. Every argument is a string, and several calls come as overloads that take one
 * more string.
 */
package oms.mmc.web;

/**
 * 网页通过 JS 调用的本地接口（见 MMCJsCallJava）
 */
public interface WebBridgeApi {
    void MMCOpenWindow(String url);

    void MMCOpenWindow(String url, String paramMap);

    void MMCCloseWindow();

    void MMCCloseWindow(String paramMap);

    /**
     * Returns a string rather than taking a callback, so the page gets the user info straight from
     * the call.
     */
    String MMCOnlineGetUserInfo(String paramMap);

    String MMCOnlineGetUserInfo(String paramMap, String channelId);

    void MMCOnlineUserInfo(String paramMap);

    String verify(String orderJson);

    void MMCOnlinePay(String paramMap);

    void MMCOnlinePay(String paramMap, String paySign);

    String getUserInfo();

    String getDeviceInfo();

    String getAppInfo();

    void MMCGoto(String vipName);

    void MMCGoto(String vipName, String paramMap);

    void MMCLocalNotification(String paramMap);

    void MMCLocalNotification(String paramMap, String style);

    void MMCLogin();

    void MMCLogin(String paramMap);

    void MMCRegist();

    void MMCRegist(String paramMap);

    void MMCComment();

    void MMCShare(String shareInfo);

    void MMCShare(String shareInfo, String shareStyle);

    void MMCDailySign(String signInfo);
}
