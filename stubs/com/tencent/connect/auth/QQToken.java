// Stand-in for the Tencent QQ open SDK's QQToken: holds the app id, no access token.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
