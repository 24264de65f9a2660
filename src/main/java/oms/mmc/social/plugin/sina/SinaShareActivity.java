/*
 * Prepares the intent for SocialAuthActivity: it stores app_key in WeiboConfig and copies the
 * message under SHARE_MESSAGE, both before calling the superclass onCreate.
 */
package oms.mmc.social.plugin.sina;

import android.os.Bundle;
import android.os.Parcelable;

import oms.mmc.social.SocialAuthActivity;
import oms.mmc.social.config.WeiboConfig;

/**
 * 新浪微博分享界面：SinaWeiboSharePlugin 传来 app_key 和 mmcsharemessage_key，
 * 由 SocialAuthActivity 完成分享
 */
public class SinaShareActivity extends SocialAuthActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        WeiboConfig.setAppKey(getIntent().getStringExtra("app_key"));
        // The cast selects the Parcelable overload of putExtra.
        getIntent().putExtra("SHARE_MESSAGE", (Parcelable) getIntent().getParcelableExtra("mmcsharemessage_key"));
        super.onCreate(savedInstanceState);
    }
}
