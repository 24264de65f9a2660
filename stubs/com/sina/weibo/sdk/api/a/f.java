// Stand-in for the Sina Weibo SDK's IWeiboShareAPI under its obfuscated name: a() = registerApp,
// a(d) = sendRequest.
package com.sina.weibo.sdk.api.a;

public interface f {
    boolean a();

    boolean a(d request);
}
