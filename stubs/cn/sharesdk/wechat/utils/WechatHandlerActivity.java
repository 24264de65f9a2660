// Stand-in for Mob's ShareSDK WeChat callback activity base: a plain Activity.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}
