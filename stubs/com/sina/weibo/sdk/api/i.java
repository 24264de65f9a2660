// Stand-in for the Sina Weibo SDK's WeiboMultiMessage under its obfuscated name
// (a_3 = textObject, b = imageObject).
package com.sina.weibo.sdk.api;

public class i {
    public TextObject a_3;
    public ImageObject b;
}
