/*
 * Shares to the WeChat timeline through WeChatShare, passing true where WechatSharePlugin passes
 * false. share sends a webpage, with the title falling back to defaultTitle when empty, and
 * shareDirect sends an image. Both use the IWXAPI that getApi creates on first use from appId and
 * then caches, so readConfig has to run before the first share.
 */
package oms.mmc.social.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import oms.mmc.social.R;
import oms.mmc.social.share.WeChatShare;
import oms.mmc.social.share.XmlAttributes;
import oms.mmc.util.NetworkUtil;

import org.w3c.dom.Element;

/**
 * 分享到微信朋友圈的组件。<br />
 * 
 */
public class WechatTimeLineSharePlugin extends SharePlugin {
	private IWXAPI api;
	private String appId = "";
	@SuppressWarnings("unused")
	private boolean bypassApproval;

	public WechatTimeLineSharePlugin(Context context) {
		super(context);
	}

	@Override
	public int getType() {
		return 6;
	}

	public void shareDirect(Context context, Bitmap bmp, String title, String defaultTitle) {
		WeChatShare.shareImage(this.getApi(), title, defaultTitle, bmp, true);
	}

	@Override
	public void share(Context context, String date, Bitmap bmp, String title, String defaultTitle) {
		// When NetworkUtil.isEmpty reports the title empty, defaultTitle fills both title
		// arguments.
		WeChatShare.shareWebpage(this.getApi(), valueOrDefault(title, defaultTitle), defaultTitle, date, bmp, true);
	}

	@Override
	public void shareWithExtra(Context context, String date, String pattep, Bitmap map, String title, String defaultTitle) {
		// The extra string is dropped.
		this.share(context, date, map, title, defaultTitle);
	}

	private String valueOrDefault(String it, String otherValue) {
		return (NetworkUtil.isEmpty(it)) ? otherValue : it;
	}

	@Override
	void readConfig(Element elem) {
		super.readConfig(elem);
		this.appId = XmlAttributes.getStringAttribute(elem, "AppId", "");
		bypassApproval = XmlAttributes.getBooleanAttribute(elem, "BypassApproval", false);
	}

	@Override
	public String getName() {
		return "WechatTimeLine";
	}

	@Override
	public Drawable getIcon() {
		return this.getIconById(R.drawable.oms_mmc_socail_timelines_icon);
	}

	@Override
	public String getTitle() {
		return this.getText(R.string.oms_mmc_social_timelines);
	}

	public IWXAPI getApi() {
		// Once cached, the API is reused even if readConfig later changes appId.
		if(api != null) {
			return api;
		}
		api = WeChatShare.createApi(context, appId);
		return api;
	}
}
