// Stand-in for the Sina Weibo SDK's SsoHandler under its obfuscated name: a(int, int, Intent) =
// authorizeCallBack. No SSO happens here.
package com.sina.weibo.sdk.a.a;

import android.content.Intent;

public class a {
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
