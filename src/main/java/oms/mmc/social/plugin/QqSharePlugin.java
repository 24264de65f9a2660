/*
 * Shares to QQ through the Tencent SDK. share gets a Tencent instance for the configured app id
 * via createApi, then passes it to QqShare.share with the app name, chosen title, date string and
 * bitmap. ShareManager creates this plugin for a QQ tag in share.xml and runs readConfig first,
 * which fills appId and appKey.
 */
package oms.mmc.social.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.tauth.Tencent;

import oms.mmc.social.AppInfo;
import oms.mmc.social.R;
import oms.mmc.social.share.QqShare;
import oms.mmc.social.share.XmlAttributes;
import oms.mmc.util.NetworkUtil;

import org.w3c.dom.Element;

/**
 * 分享到QQ的组件。<br />
 * 
 */
public class QqSharePlugin extends SharePlugin {
	private String appId;
	private String appKey;

	public QqSharePlugin(Context context) {
		super(context);
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public void share(Context context, String date, Bitmap bmp, String title, String defaultTitle) {
		Tencent api = this.createApi(context);
		// Casting context to Activity means callers must share from an Activity. In this call, the
		// 0 is the only argument that differs from QZoneSharePlugin, which passes 1.
		QqShare.share(api, 0, (Activity) context, AppInfo.getAppName(context), valueOrDefault(title, defaultTitle), defaultTitle, date, bmp);
	}

	@Override
	public void shareWithExtra(Context context, String date, String pattep, Bitmap map, String title, String defaultTitle) {
		// The extra string is ignored.
		this.share(context, date, map, title, defaultTitle);
	}

	public Tencent createApi(Context context) {
		return QqShare.getTencent(context, appId);
	}

	private String valueOrDefault(String it, String otherValue) {
		return (NetworkUtil.isEmpty(it)) ? otherValue : it;
	}

	@Override
	void readConfig(Element elem) {
		super.readConfig(elem);
		this.appId = XmlAttributes.getStringAttribute(elem, "AppId", "");
		this.appKey =XmlAttributes.getStringAttribute(elem, "AppKey", "");
	}

	@Override
	public String getName() {
		return "QQ";
	}

	@Override
	public Drawable getIcon() {
		return this.getIconById(R.drawable.oms_mmc_socail_qq_icon);
	}

	@Override
	public String getTitle() {
		return this.getText(R.string.oms_mmc_social_qq);
	}
}
