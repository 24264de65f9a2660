// Stand-in for the Sina Weibo SDK's SendMessageToWeiboRequest under its obfuscated name
// (b = message).
package com.sina.weibo.sdk.api.a;

public class g extends d {
    public com.sina.weibo.sdk.api.h b;
}
