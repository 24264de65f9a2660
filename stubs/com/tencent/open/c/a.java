// Stand-in for the old Tencent Weibo API of the QQ open SDK under the obfuscated name the code
// uses: a(String, b) = sendText, a(String, String, b) = sendPicText. The QQ app is not installed
// here, so every post ends in the listener's error.
package com.tencent.open.c;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.b;
import com.tencent.tauth.d;

public class a {
    public a(Context context, QQToken token) {
    }

    public void a(String text, b listener) {
        listener.a(new d(-6, "QQ未安装", null));
    }

    public void a(String text, String imagePath, b listener) {
        listener.a(new d(-6, "QQ未安装", null));
    }
}
