// Stand-in for the Sina Weibo SDK's TextObject; g is the text under its obfuscated name.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
    public String g;
}
