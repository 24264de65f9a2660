// Stand-in for the Sina Weibo SDK's WeiboMessage under its obfuscated name (a_3 = mediaObject).
package com.sina.weibo.sdk.api;

public class h {
    public BaseMediaObject a_3;
}
