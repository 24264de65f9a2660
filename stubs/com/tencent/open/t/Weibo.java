// Stand-in for the old Tencent Weibo API of the QQ open SDK: sendText(String, IUiListener) and
// sendPicText(String, String, IUiListener). The QQ app is not installed here, so every post ends
// in the listener's error.
package com.tencent.open.t;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class Weibo {
    public Weibo(Context context, QQToken token) {
    }

    public void sendText(String text, IUiListener listener) {
        listener.onError(new UiError(-6, "QQ未安装", null));
    }

    public void sendPicText(String text, String imagePath, IUiListener listener) {
        listener.onError(new UiError(-6, "QQ未安装", null));
    }
}
