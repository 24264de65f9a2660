// Stand-in for the Sina Weibo SDK's share API.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(BaseRequest request);

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();
}
