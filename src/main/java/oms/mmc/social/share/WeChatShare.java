/*
 * Creates WeChat OpenSDK API objects and sends image or webpage messages to a chat or to the
 * timeline. Each share method builds a WXMediaMessage and wraps it in a SendMessageToWX.Req. The
 * request gets a transaction id from makeTransactionId and a scene chosen by isTimeline. The
 * method returns the boolean from api.sendReq.
 */
package oms.mmc.social.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import oms.mmc.pay.wxpay.BitmapConverter;
import oms.mmc.util.Logger;

/**
 * 微信分享引导类
 * 使用微信sdk 的 客户端分享
 */
public class WeChatShare {
	public static IWXAPI createApi(Context context, String appId){
		// By default the signature is not checked, and isDebug is true, so the app is registered.
		return createApi(context, appId, false, true);
	}
	public static IWXAPI createApi(Context context, String appId, boolean checkSignature, boolean isDebug){
		if(Logger.enabled){
			Logger.debug("appid:"+appId);
		}
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, checkSignature);
		// Registration happens only when isDebug is true. With false, the API is returned
		// unregistered.
		if(isDebug){
			boolean result = api.registerApp(appId);
			if(Logger.enabled){
				Logger.debug("注册:"+result);
			}
		}
		return api;
	}
	
	/**
	 * The id is the type followed by the current millisecond count, such as "img" plus 13 digits.
	 * A null type gives just the digits. Two calls with the same type in the same millisecond get
	 * the same id.
	 */
	public static String makeTransactionId(String type){
		if(type == null){
			return String.valueOf(System.currentTimeMillis());
		}else {
			return type + System.currentTimeMillis();
		}
	}
	
	/**
	 * 分享图片
	 * @param api
	 * @param title
	 * @param content
	 * @param imageBitmap
	 * @param isTimeline
	 * @return
	 */
	public static boolean shareImage(IWXAPI api, String title, String content, Bitmap imageBitmap, boolean isTimeline){
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.description = content;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		WXImageObject img = new WXImageObject(imageBitmap);
		msg.mediaObject = img;
		req.message = msg;
		
		req.transaction = WeChatShare.makeTransactionId("img");
		// When isTimeline is true the message goes to WXSceneTimeline. Otherwise it goes to
		// WXSceneSession, a single chat.
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		
		boolean result = api.sendReq(req);
		if(Logger.enabled){
			Logger.debug("发送:"+result);
		}
		return result;
	}
	
	/**
	 * 分享网页
	 * @param api
	 * @param title
	 * @param description
	 * @param url
	 * @param thumb
	 * @param isTimeline
	 * @return
	 */
	public static boolean shareWebpage(IWXAPI api, String title, String description, String url, Bitmap thumb, boolean isTimeline){
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.description = description;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		WXWebpageObject web = new WXWebpageObject();
		web.webpageUrl = url;
		msg.mediaObject = web;
		// The thumbnail is optional. When it is given, it is turned into bytes by
		// BitmapConverter.toByteArray with its flag set to true.
		if(thumb != null){
			msg.thumbData = BitmapConverter.toByteArray(thumb, true);
		}
		req.message = msg;
		
		req.transaction = WeChatShare.makeTransactionId("webpage");
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		
		boolean result = api.sendReq(req);
		if(Logger.enabled){
			Logger.debug("发送:"+result);
		}
		return result;
	}
	
	
}
