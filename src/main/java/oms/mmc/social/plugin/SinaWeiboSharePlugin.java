/*
 * Shares to Sina Weibo by opening SinaShareActivity with the app key and an MMCShareMessage built
 * from the titles, date string and bitmap. readConfig stores the keys and then sets enabled only
 * from the Weibo SDK: the plugin is listed when the Weibo app is installed and supports the API,
 * whatever the Enable attribute says.
 */
package oms.mmc.social.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import oms.mmc.social.MMCShareMessage;
import oms.mmc.social.R;
import oms.mmc.social.plugin.sina.SinaShareActivity;
import oms.mmc.social.share.WeiboShare;
import oms.mmc.social.share.XmlAttributes;
import oms.mmc.util.NetworkUtil;

import org.w3c.dom.Element;

/**
 * 分享到新浪微博的组件。<br />
 * 
 */
public class SinaWeiboSharePlugin extends SharePlugin {
	@Override
	public int getType() {
		return 1;
	}

	private String appKey;
	private String appSecret;
	private String redirectUrl;
	@SuppressWarnings("unused")
	private boolean shareByAppClient = true;

	public SinaWeiboSharePlugin(Context context) {
		super(context);
	}

	@Override
	public void share(Context context, String data, Bitmap bmp, String title, String defaultTitle) {
		MMCShareMessage msg = new MMCShareMessage(3, valueOrDefault(title, defaultTitle), defaultTitle, null, data, bmp);
		// The activity is started from the plugin's stored context, not from the caller's context.
		startShareActivity(this.context, msg);
	}

	@Override
	public void shareWithExtra(Context context, String data, String pattep, Bitmap map, String title, String defaultTitle) {
		// The extra string is dropped.
		this.share(context, data, map, title, defaultTitle);
	}

	private void startShareActivity(Context context, MMCShareMessage msg) {
		Intent intent = new Intent(context, SinaShareActivity.class);
		intent.putExtra("app_key", appKey);
		intent.putExtra("mmcsharemessage_key", msg);
		// The stored context is the application context from ShareManager. Starting an activity
		// from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public IWeiboShareAPI createApi(Context context) {
		return WeiboShare.createApi(context, appKey);
	}

	private String valueOrDefault(String it, String otherValue) {
		return (NetworkUtil.isEmpty(it)) ? otherValue : it;
	}

	@Override
	void readConfig(Element elem) {
		super.readConfig(elem);
		this.appKey = XmlAttributes.getStringAttribute(elem, "AppKey", "");
		this.appSecret = XmlAttributes.getStringAttribute(elem, "AppSecret", "");
		this.redirectUrl = XmlAttributes.getStringAttribute(elem, "RedirectUrl", "");
		this.shareByAppClient = XmlAttributes.getBooleanAttribute(elem, "ShareByAppClient", true);

		// This check runs after super.readConfig, so it overrides the Enable attribute. It needs
		// appKey, which is read just above.
		IWeiboShareAPI api = this.createApi(this.context);
		if (api.isWeiboAppInstalled() && api.isWeiboAppSupportAPI()) {
			this.enabled = true;
		}
		else {
			this.enabled = false;
		}
	}

	@Override
	public String getName() {
		return "SinaWeibo";
	}

	@Override
	public Drawable getIcon() {
		return this.getIconById(R.drawable.oms_mmc_socail_sinaweibo_icon);
	}

	@Override
	public String getTitle() {
		return this.getText(R.string.oms_mmc_social_sinaweibo);
	}
}
