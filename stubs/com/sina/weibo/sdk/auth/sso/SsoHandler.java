// Stand-in for the Sina Weibo SDK's SsoHandler: authorizeCallBack(int, int, Intent) hands on an
// SSO result. No SSO happens here.
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
