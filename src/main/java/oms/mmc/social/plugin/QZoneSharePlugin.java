/*
 * Shares to QQ Zone through the Tencent SDK. share asks createApi for a Tencent instance built
 * from the configured app id, then hands it to QqShare.share with the app name, titles, date
 * string and bitmap. readConfig must run before any share, because until then appId is null.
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
 * 分享到QQ空间。<br />
 * 
 */
public class QZoneSharePlugin extends SharePlugin {
	private String appId;
	private String appKey;
	@SuppressWarnings("unused")
	private boolean shareByAppClient;

	public QZoneSharePlugin(Context context) {
		super(context);
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public void share(Context context, String date, Bitmap bmp, String title, String defaultTitle) {
		Tencent api = this.createApi(context);
		// The context is cast to Activity, so callers must pass an Activity or this throws
		// ClassCastException. An empty title falls back to defaultTitle.
		QqShare.share(api, 1, (Activity) context, AppInfo.getAppName(context), valueOrDefault(title, defaultTitle), defaultTitle, date, bmp);
	}

	@Override
	public void shareWithExtra(Context context, String date, String pattep, Bitmap map, String title, String defaultTitle) {
		// The extra string is dropped; the result is the same as calling share.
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
		this.appKey = XmlAttributes.getStringAttribute(elem, "AppKey", "");
		this.shareByAppClient = XmlAttributes.getBooleanAttribute(elem, "ShareByAppClient", false);
		if (!this.shareByAppClient) {
		}
	}

	@Override
	public String getName() {
		return "QZone";
	}

	@Override
	public Drawable getIcon() {
		return this.getIconById(R.drawable.oms_mmc_socail_qzone_icon);
	}

	@Override
	public String getTitle() {
		return this.getText(R.string.oms_mmc_social_qzone);
	}
}
