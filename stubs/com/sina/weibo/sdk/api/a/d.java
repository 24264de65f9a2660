// Stand-in for the Sina Weibo SDK's share request base under its obfuscated name (a = transaction).
package com.sina.weibo.sdk.api.a;

public class d {
    public String a;
}
