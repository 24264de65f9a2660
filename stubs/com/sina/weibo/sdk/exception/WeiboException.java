// Stand-in for the Sina Weibo SDK's exception.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
