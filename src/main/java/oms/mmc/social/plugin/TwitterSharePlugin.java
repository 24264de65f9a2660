/*
 * Shares to Twitter through SystemShare, joining the default title and the date string into one
 * text. readConfig keeps the base settings and keys, but turns the plugin off when AppVersion
 * finds no package info for the Twitter app. getEnabledPlugins then hides it on devices without
 * that app.
 */
package oms.mmc.social.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import oms.mmc.social.R;
import oms.mmc.social.SystemShare;
import oms.mmc.social.share.XmlAttributes;
import oms.mmc.util.AppVersion;
import oms.mmc.util.NetworkUtil;

import org.w3c.dom.Element;

/**
 * 分享到Twitter.调用它的方法。<br />
 * 
 */
public class TwitterSharePlugin extends SharePlugin {
	private String consumerKey;
	private String consumerSecret;
	private String callbackUrl;
	
	TwitterSharePlugin(Context context) {
		super(context);
	}

	@Override
	public int getType() {
		return 8;
	}

	@Override
	public void share(Context context, String date, Bitmap bmp, String title, String defaultTitle) {
		String text = defaultTitle;
		// The date is appended only if it is not already in the text: "Hi" with "abc" gives "Hi
		// abc", while "Hi abc" with "abc" stays as is. Both strings must be non-null, since
		// contains throws on null.
		if (defaultTitle.contains(date) == false) {
			text = defaultTitle + " " + date;
		}
		SystemShare.share(context, text, valueOrDefault(title, defaultTitle), text, null);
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
		this.consumerKey = XmlAttributes.getStringAttribute(elem, "ConsumerKey", "");
		this.consumerSecret = XmlAttributes.getStringAttribute(elem, "ConsumerSecret", "");
		this.callbackUrl = XmlAttributes.getStringAttribute(elem, "CallbackUrl", "");
		if (AppVersion.getPackageInfo(this.context, "com.twitter.android") == null) {
			this.enabled = false;
		}
	}

	@Override
	public String getName() {
		return "Twitter";
	}

	@Override
	public Drawable getIcon() {
		return this.getIconById(R.drawable.oms_mmc_socail_twitter_icon);
	}

	@Override
	public String getTitle() {
		return this.getText(R.string.oms_mmc_social_twitter);
	}
}
