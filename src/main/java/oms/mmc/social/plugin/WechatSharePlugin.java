/*
 * Shares to WeChat chats through WeChatShare: share sends a webpage and shareDirect sends an
 * image. Both use an IWXAPI that getApi creates once from appId and then reuses. readConfig must
 * run before the first getApi, because the cached API keeps whatever appId held at that point.
 * Both calls pass false as the last argument where WechatTimeLineSharePlugin passes true.
 */
package oms.mmc.social.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import oms.mmc.social.R;
import oms.mmc.social.share.WeChatShare;
import oms.mmc.social.share.XmlAttributes;

import org.w3c.dom.Element;

/**
 * 分享到微信的组件。<br />
 * 
 */
public class WechatSharePlugin extends SharePlugin {
	private IWXAPI api;
	private String appId = "";
	@SuppressWarnings("unused")
	private boolean bypassApproval;

	public WechatSharePlugin(Context context) {
		super(context);
	}

	@Override
	public int getType() {
		return 5;
	}

	public void shareDirect(Context context, Bitmap bmp, String title, String defaultTitle) {
		WeChatShare.shareImage(this.getApi(), title, defaultTitle, bmp, false);
	}

	@Override
	public void share(Context context, String date, Bitmap bmp, String title, String defaultTitle) {
		// The title goes through unchanged, unlike the timeline plugin, which first falls back to
		// defaultTitle for an empty title.
		WeChatShare.shareWebpage(this.getApi(), title, defaultTitle, date, bmp, false);
	}

	@Override
	public void shareWithExtra(Context context, String date, String pattep, Bitmap map, String title, String defaultTitle) {
		// The extra string is dropped.
		this.share(context, date, map, title, defaultTitle);
	}

	@Override
	void readConfig(Element elem) {
		super.readConfig(elem);
		this.appId = XmlAttributes.getStringAttribute(elem, "AppId", "");
		bypassApproval = XmlAttributes.getBooleanAttribute(elem, "BypassApproval", false);
	}

	@Override
	public String getName() {
		return "Wechat";
	}

	@Override
	public Drawable getIcon() {
		return this.getIconById(R.drawable.oms_mmc_socail_weixin_icon);
	}

	@Override
	public String getTitle() {
		return this.getText(R.string.oms_mmc_social_weixin);
	}

	public IWXAPI getApi() {
		if(api != null) {
			return api;
		}
		api = WeChatShare.createApi(context, appId);
		return api;
	}
	
	public String getAppId() {
		return appId;
	}
}
