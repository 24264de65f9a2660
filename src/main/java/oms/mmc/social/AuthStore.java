/*
 * Saves and wipes login credentials for Weibo and QQ in SharedPreferences. Each platform and
 * prefName pair gets its own file, named by a fixed platform prefix plus prefName. A clear call
 * therefore removes only what the matching save call wrote under the same prefName. Every write
 * goes through commit, which writes synchronously, and its result is ignored.
 */
package oms.mmc.social;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 处理登录保存，清除等
 * 
 */
public class AuthStore {
	/**
	 * 清除Weibo
	 * @param ctx
	 * @param prefName
	 */
	public static void clearWeibo(Context ctx, String prefName) {
		// Clearing empties the whole file rather than single keys, so any other values stored in
		// it are lost too.
		SharedPreferences pref = ctx.getSharedPreferences("com_weibo_sdk_android_" + prefName, Context.MODE_APPEND);
		SharedPreferences.Editor ed = pref.edit();
		
		ed.clear();
		ed.commit();
	}
	
	/**
	 * 将Weibo保存
	 * @param ctx
	 * @param prefName
	 * @param accessToken
	 */
	public static void saveWeibo(Context ctx, String prefName, Oauth2AccessToken accessToken) {
		SharedPreferences pref = ctx.getSharedPreferences("com_weibo_sdk_android_" + prefName, Context.MODE_APPEND);
		SharedPreferences.Editor ed = pref.edit();
		
		ed.putString("uid", accessToken.getUid());
		ed.putString("token", accessToken.getToken());
		ed.putLong("expiresTime", accessToken.getExpiresTime());
		
		ed.commit();
	}
	
	/**
	 * 保存QQ
	 * @param ctx
	 * @param prefName
	 * @param accessToken
	 * @param openid
	 * @param expires_in 有效期（秒）
	 */
	public static void saveQQ(Context ctx, String prefName, String accessToken, String openid, long expires_in) {
		SharedPreferences pref = ctx.getSharedPreferences("com_qq_sdk_android_" + prefName, Context.MODE_APPEND);
		SharedPreferences.Editor ed = pref.edit();
		
		ed.putString("asscesstoken", accessToken);
		ed.putString("openid", openid);
		// Turns the lifetime in seconds into an absolute millisecond time: expires_in 7200 gives
		// now plus 7,200,000 ms. The Weibo save stores getExpiresTime as it is given.
		ed.putLong("expires", System.currentTimeMillis() + expires_in*1000);
		
		ed.commit();
	}
	
	/**
	 * 清除QQ
	 * @param ctx
	 * @param prefName
	 */
	public static void clearQQ(Context ctx, String prefName) {
		SharedPreferences pref = ctx.getSharedPreferences("com_qq_sdk_android_" + prefName, Context.MODE_APPEND);
		SharedPreferences.Editor ed = pref.edit();
		
		ed.clear();
		ed.commit();
	}
}
