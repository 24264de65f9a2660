/*
 * Facebook share entry: each share call packs the titles, date string and bitmap into an
 * MMCShareMessage and opens FacebookShareActivity with it as an Intent extra. ShareManager builds
 * this plugin for a Facebook tag in share.xml and calls readConfig. readConfig adds a consumer key
 * and secret to the base Enable and SortId settings.
 */
package oms.mmc.social.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import oms.mmc.social.MMCShareMessage;
import oms.mmc.social.R;
import oms.mmc.social.plugin.facebook.FacebookShareActivity;
import oms.mmc.social.share.XmlAttributes;
import oms.mmc.util.NetworkUtil;

import org.w3c.dom.Element;

public class FacebookSharePlugin extends SharePlugin {
	@Override
	public int getType() {
		return 7;
	}

	FacebookSharePlugin(Context context) {
		super(context);
	}

	@Override
	public void share(Context context, String date, Bitmap bmp, String title, String defaultTitle) {
		// The display title falls back to defaultTitle when title is empty. defaultTitle is also
		// passed on separately, unchanged.
		startShareActivity(context, new MMCShareMessage(3, valueOrDefault(title, defaultTitle), defaultTitle, null, date, bmp));
	}

	@Override
	public void shareWithExtra(Context context, String date, String pattep, Bitmap map, String title, String defaultTitle) {
		MMCShareMessage share = new MMCShareMessage(3, valueOrDefault(title, defaultTitle), defaultTitle, pattep, date, map);
		// The extra string goes both into the constructor and into setExtra, where share passes
		// null instead.
		share.setExtra(pattep);
		startShareActivity(context, share);
	}

	/**
	 * Example: ("Hi", "Share") gives "Hi"; a title that NetworkUtil.isEmpty reports empty gives
	 * "Share".
	 */
	private String valueOrDefault(String value, String defaultValue) {
		if (!NetworkUtil.isEmpty(value)) {
			defaultValue = value;
		}
		return defaultValue;
	}

	private void startShareActivity(Context context, MMCShareMessage msg) {
		Intent intent = new Intent(context, FacebookShareActivity.class);
		intent.putExtra("mmcsharemessage_key", msg);
		context.startActivity(intent);
	}

	private String consumerKey;
	private String consumerSecret;

	@Override
	void readConfig(Element elem) {
		super.readConfig(elem);
		this.consumerKey = XmlAttributes.getStringAttribute(elem, "ConsumerKey", "");
		this.consumerSecret = XmlAttributes.getStringAttribute(elem, "ConsumerSecret", "");
	}

	@Override
	public String getName() {
		return "Facebook";
	}

	@Override
	public Drawable getIcon() {
		return this.getIconById(R.drawable.oms_mmc_socail_facebook_icon);
	}

	@Override
	public String getTitle() {
		return this.getText(R.string.oms_mmc_social_facebook);
	}
}
