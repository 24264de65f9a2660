/*
 * Shares straight to one named platform without showing a chooser. It pushes its stored url, title
 * and text into ShareConfig, then maps the platform name to a plugin from the shared ShareManager
 * and calls that plugin's share. An unknown name or a missing plugin makes share return without
 * doing anything.
 */
package oms.mmc.social;

import android.app.Activity;
import android.graphics.Bitmap;

import oms.mmc.social.plugin.SharePlugin;
import oms.mmc.social.plugin.ShareManager;

public class ShareDispatcher {

	// 全局分享管理
	private ShareManager pluginManager;
	private Activity activity;
	private String title;
	private String url;
	private String text;
	
	public ShareDispatcher(Activity activity) {
		this.activity = activity;
		pluginManager = getPluginManager(activity);
	}
	
	/**
	 * Reuses the manager once it has been fetched; the constructor calls this the first time.
	 */
	private ShareManager getPluginManager(Activity activity) {
		if (pluginManager == null) {
			pluginManager = ShareManager.getInstance(activity);
		}
		return pluginManager;
	}
	
	/*
	 * 分享设置，
	 */
	private void applyConfig(){
		ShareConfig.setTitle(title); //标题
		ShareConfig.setText(text);//文本
		ShareConfig.setUrl(url);//链接
	}
	
	/**
	 * 分享功能，platform 为分享平台名称
	 * @param activity
	 */
	public void share(final Activity activity,final String title, final Bitmap bitmap, final String imageUrl, final String url, final String platform){
		// 设置分享参数
		applyConfig();
		SharePlugin plugin = findPlugin(platform);
		if(plugin == null){
			return ;
		}
		plugin.share(activity, url, bitmap, title, title);
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	// 创建分享plugin
	public SharePlugin findPlugin(final String s){
		// Only the five names below are looked up, each under the same name. Any other name
		// returns null, even one the manager knows, and s must not be null.
		String name = "";
		if(s.equals("QQ")){
			name = "QQ";
			return pluginManager.findByName(name);
		}
		else if(s.equals("SinaWeibo")){
			name = "SinaWeibo";
			return pluginManager.findByName(name);
		}
		else if(s.equals("QZone")){
			name = "QZone";
			return pluginManager.findByName(name);
		}
		else if(s.equals("Wechat")){
			name = "Wechat";
			return pluginManager.findByName(name);
		}
		else if(s.equals("WechatTimeLine")){
			name = "WechatTimeLine";
			return pluginManager.findByName(name);
		}
		return null ;
	}
}
