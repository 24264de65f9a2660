// Stand-in for the Sina Weibo SDK's SendMultiMessageToWeiboRequest under its obfuscated name
// (b = multiMessage).
package com.sina.weibo.sdk.api.a;

public class h extends d {
    public com.sina.weibo.sdk.api.i b;
}
