/*
 * Wraps the Sina Weibo share SDK. createApi creates the API and registers it. Each share method
 * builds a message, stamps a request with the current milliseconds as its transaction, and returns
 * the result of sendRequest. shareText sends a single TextObject in a WeiboMessage through
 * SendMessageToWeiboRequest. The image, webpage, music and video methods send a WeiboMultiMessage
 * holding the content as text plus one media object, through SendMultiMessageToWeiboRequest.
 */
package oms.mmc.social.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;

public class WeiboShare {
	public static IWeiboShareAPI createApi(Context context, String appKey){
		IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, appKey);
		// registerApp is called before returning, so callers get an API that is already
		// registered.
		mWeiboShareAPI.registerApp();
		return mWeiboShareAPI;
	}
	
	/**
	 * 分享文本
	 * @param mWeiboShareAPI
	 * @param title
	 * @param content
	 * @return
	 */
	public static boolean shareText(IWeiboShareAPI mWeiboShareAPI, String title, String content){
		// Here title goes into the TextObject. In the multi-message methods, any title goes only
		// on the media object.
		TextObject textObject = new TextObject();
		textObject.text = content;
		textObject.title = title;

		// 2. 初始化微博消息
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = textObject;

		// 3. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		
		// 5. 发送请求消息到微博，唤起微博分享界面
	    return mWeiboShareAPI.sendRequest(request);
	}
	
	/**
	 * 发送图片信息-微博
	 * @param mWeiboShareAPI
	 * @param title
	 * @param content
	 * @param imgFile
	 * @return
	 */
	public static boolean shareImage(IWeiboShareAPI mWeiboShareAPI, String title, String content, File imgFile){
		TextObject textObject = new TextObject();
		textObject.text = content;

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;
		
		ImageObject imageObject = new ImageObject();
		// The whole file is decoded into memory. If it can't be decoded, BitmapFactory.decodeFile
		// returns null, and that null is passed to setImageObject.
		Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		imageObject.setImageObject(bitmap);
		weiboMessage.mediaObject = imageObject;
		
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The transaction is the current millisecond count, so two requests sent in the same
		// millisecond share an id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		
		return mWeiboShareAPI.sendRequest(request);
	}
	
	/**
	 * 分享Page
	 * @param mWeiboShareAPI
	 * @param title
	 * @param content
	 * @param imgUrl
	 * @param thumb
	 * @return
	 */
	public static boolean shareWebpage(IWeiboShareAPI mWeiboShareAPI, String title, String content, String imgUrl, Bitmap thumb){
		TextObject textObject = new TextObject();
		textObject.text = content;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;
		
		// 初始化 webpage
		WebpageObject mediaObject = new WebpageObject();
		// A new GUID on each call gives every shared page its own identify value.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = content;
		mediaObject.setThumbImage(thumb);
		// The imgUrl argument becomes actionUrl. content fills the text, description and
		// defaultText alike.
		mediaObject.actionUrl = imgUrl;
		mediaObject.defaultText = content;
		weiboMessage.mediaObject = mediaObject;
		
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		
		return mWeiboShareAPI.sendRequest(request);
	}
	
	/**
	 * 分享歌曲
	 * @param mWeiboShareAPI
	 * @param title
	 * @param content
	 * @param imgUrl
	 * @param thumb
	 * @return
	 */
	public static boolean shareMusic(IWeiboShareAPI mWeiboShareAPI, String title, String content, String imgUrl, Bitmap thumb){
		TextObject textObject = new TextObject();
		textObject.text = content;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;
		
		MusicObject mediaObject = new MusicObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = content;
		mediaObject.setThumbImage(thumb);
		mediaObject.actionUrl = imgUrl;
        // Duration is fixed at 10 whatever the track; shareVideo uses the same value.
        mediaObject.duration = 10;
		mediaObject.defaultText = content;
		weiboMessage.mediaObject = mediaObject;
		
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		
		return mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * Follows the same steps as shareMusic, but with a VideoObject as the media.
	 */
	public static boolean shareVideo(IWeiboShareAPI mWeiboShareAPI, String title, String content, String imgUrl, Bitmap thumb) {
		TextObject textObject = new TextObject();
		textObject.text = content;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;

		VideoObject mediaObject = new VideoObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = content;
		mediaObject.setThumbImage(thumb);
		mediaObject.actionUrl = imgUrl;
		mediaObject.duration = 10;
		mediaObject.defaultText = content;
		weiboMessage.mediaObject = mediaObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		return mWeiboShareAPI.sendRequest(request);
	}
}
