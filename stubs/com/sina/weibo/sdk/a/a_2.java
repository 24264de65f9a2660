// Stand-in for the Sina Weibo SDK's Oauth2AccessToken under its obfuscated name: a(String) =
// setUid, b(String) = setToken, a(long) = setExpiresTime.
package com.sina.weibo.sdk.a;

public class a_2 {
    public String uid;
    public String token;
    public long expiresTime;

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String token) {
        this.token = token;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
