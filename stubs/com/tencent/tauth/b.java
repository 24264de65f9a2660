// Stand-in for the Tencent QQ open SDK's IUiListener under the obfuscated name the share code
// uses: a() = onCancel, a(Object) = onComplete, a(d) = onError.
package com.tencent.tauth;

public interface b {
    void a();

    void a(Object response);

    void a(d error);
}
