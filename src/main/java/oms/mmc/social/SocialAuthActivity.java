/*
 * Shares a message to Weibo and then closes itself. onCreate takes an MMCShareMessage from the
 * SHARE_MESSAGE extra, finishing at once if it is absent, loads a stored access token and calls
 * doWeiboShare. That method sends a text-only or text-and-image request through the Weibo share
 * API. If the API does not accept it, the method opens the Weibo app's compose screen with a send
 * intent and reports through ShareErrorHandler if that launch throws. The activity finishes after
 * the attempt in every path.
 */
package oms.mmc.social;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import oms.mmc.app.BaseActivity;
import oms.mmc.social.config.WeiboConfig;

/**
 * 微博分享的Activity
 *
 */
public class SocialAuthActivity extends BaseActivity {
    private SsoHandler ssoHandler;
    private MMCShareMessage shareMessage;
    private com.sina.weibo.sdk.auth.Oauth2AccessToken accessToken;
    

    /**
    * 微博微博分享接口实例
    */
   com.sina.weibo.sdk.api.share.IWeiboShareAPI weiboApi = null;

    /**
     * Forwards results to the SSO handler when one exists so it can complete an authorization
     * flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	shareMessage = (MMCShareMessage) getIntent().getParcelableExtra("SHARE_MESSAGE");
    	if (shareMessage == null) {
    		finish();
    		return;
    	}
		// The token is read from shared preferences and kept in a field; the share request built
		// below does not use it.
		final com.sina.weibo.sdk.auth.Oauth2AccessToken accessToken = readAccessToken(SocialAuthActivity.this);
		this.accessToken = accessToken;
		doWeiboShare();
    }

    /**
     * 执行微博分享功能
     */
    private void doWeiboShare() {
    	weiboApi = WeiboShareSDK.createWeiboAPI(SocialAuthActivity.this, WeiboConfig.getAppKey());
    	// registerApp runs before any request is built, so the app key is registered before
    	// sendRequest is called.
    	weiboApi.registerApp();
    	
        String shareText = shareMessage.getText();
        File shareImage = shareMessage.getImageFile();
        com.sina.weibo.sdk.api.TextObject textObject = new com.sina.weibo.sdk.api.TextObject();
        textObject.text = shareText;

        com.sina.weibo.sdk.api.share.BaseRequest req = null;
        // The image path is taken only when the file exists; otherwise a plain WeiboMessage
        // carries just the text.
        if (shareImage != null && shareImage.exists()) {
        	com.sina.weibo.sdk.api.WeiboMultiMessage weiboMessage = new com.sina.weibo.sdk.api.WeiboMultiMessage();
            weiboMessage.textObject = textObject;
            com.sina.weibo.sdk.api.ImageObject imageObject = new com.sina.weibo.sdk.api.ImageObject();
            Bitmap bm = BitmapFactory.decodeFile(shareImage.getAbsolutePath());
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // The decoded bitmap is re-encoded as JPEG at quality 85 into memory; if decoding
                // or compressing fails, the exception is logged, imageData stays unset, and the
                // message is still sent with the image object.
                bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                imageObject.imageData = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                com.sina.weibo.sdk.utils.LogUtil.e("put thumb failed");
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            weiboMessage.imageObject = imageObject;
            com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest request = new com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest();
            req = request;
            // Both request kinds use the current time in milliseconds as their transaction string.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
        } else {
        	com.sina.weibo.sdk.api.WeiboMessage weiboMessage = new com.sina.weibo.sdk.api.WeiboMessage();
            weiboMessage.mediaObject = textObject;
            com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest request = new com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest();
            req = request;
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
        }

		 // When the SDK does not accept the request, an explicit ACTION_SEND intent targets the
		 // Weibo app's edit screen instead, with the title as subject and the message text as
		 // body.
		 if (!weiboApi.sendRequest(req)) {
			 // 跳转到微博
			 String shareText2 = shareMessage.getText();
             String shareTitle = shareMessage.getTitle();
             String shareTitle2 = shareMessage.getText();
             File shareImage2 = shareMessage.getImageFile();
             
             try {
                 Intent intent = new Intent(Intent.ACTION_SEND);
                 intent.setType("image/*");
                 intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                 intent.putExtra(Intent.EXTRA_TEXT, shareTitle2);
                 if (shareImage2 != null && shareImage2.exists()) {
                 	intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImage2));
				}
                 // NEW_TASK lets the compose screen start in its own task, since this activity
                 // finishes right after.
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 ComponentName comp = new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity");
                 intent.setComponent(comp);
                 startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure to start the compose screen, such as ActivityNotFoundException when
                // the app is absent, is passed to ShareErrorHandler.
                ShareErrorHandler.onShareFailed(SocialAuthActivity.this);
           }
		
		 }
		 
		 // Reached whether the SDK request was accepted, the fallback started, or the fallback
		 // failed.
		 finish();
    }

    /**
     * 获取AccessToken.
     * 
     */
    private com.sina.weibo.sdk.auth.Oauth2AccessToken readAccessToken(Context context) {
        // A null context yields a null token instead of throwing.
        if (null == context) {
            return null;
        }
        com.sina.weibo.sdk.auth.Oauth2AccessToken token = new com.sina.weibo.sdk.auth.Oauth2AccessToken();
        
        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        // Missing entries fall back to empty strings and an expiry of 0, so a token that was never
        // saved comes back with an empty uid and token.
        token.setUid(pref.getString("uid", ""));
        token.setToken(pref.getString("access_token", ""));
        token.setExpiresTime(pref.getLong("expires_in", 0));
        return token;
    
    }

	/**
	 * Adds nothing beyond the base class.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
