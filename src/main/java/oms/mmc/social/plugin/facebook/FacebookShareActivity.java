/*
 * Reads the MMCShareMessage under mmcsharemessage_key, sends its title and link as plain text to
 * the Facebook app, and finishes at once.
 */
package oms.mmc.social.plugin.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import oms.mmc.social.MMCShareMessage;
import oms.mmc.social.ShareErrorHandler;

/**
 * Facebook 分享界面：把 mmcsharemessage_key 的标题和链接交给 Facebook 客户端，
 * 没有客户端时提示分享失败
 */
public class FacebookShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MMCShareMessage msg = getIntent().getParcelableExtra("mmcsharemessage_key");
        if (msg != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.facebook.katana");
            intent.putExtra(Intent.EXTRA_SUBJECT, msg.getTitle());
            // Example: title A with url U gives the text "A U"; without a url, only the title is
            // sent.
            intent.putExtra(Intent.EXTRA_TEXT, msg.getUrl() == null ? msg.getTitle() : msg.getTitle() + " " + msg.getUrl());
            try {
                startActivity(intent);
            } catch (Exception e) {
                ShareErrorHandler.onShareFailed(this);
            }
        }
        // Finishes in every case, including when no message was passed.
        finish();
    }
}
