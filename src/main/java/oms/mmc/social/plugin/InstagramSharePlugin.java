/*
 * Declares the Instagram share-list entry, created by ShareManager for an Instagram tag in
 * share.xml. readConfig stores a client id, client secret and redirect URI beside the base Enable
 * and SortId settings. The getters supply a fixed name and type code and a localized icon and
 * title.
 */
package oms.mmc.social.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import oms.mmc.social.R;
import oms.mmc.social.share.XmlAttributes;

import org.w3c.dom.Element;

public class InstagramSharePlugin extends SharePlugin {
	private String clientId;
	private String clientSecret;
	private String redirectUri;

	InstagramSharePlugin(Context context) {
		super(context);
	}

	@Override
	public int getType() {
		return 9;
	}

	@Override
	public void share(Context context, String date, Bitmap bmp, String title, String defaultTitle) {
		
	}

	@Override
	public void shareWithExtra(Context context, String date, String pattep, Bitmap map, String title, String defaultTitle) {
		
	}

	@Override
	void readConfig(Element elem) {
		// super.readConfig runs first so Enable and SortId are set; each attribute missing below
		// becomes an empty string.
		super.readConfig(elem);
		this.clientId =XmlAttributes.getStringAttribute(elem, "ClientId", "");
		this.clientSecret =XmlAttributes.getStringAttribute(elem, "ClientSecret", "");
		this.redirectUri =XmlAttributes.getStringAttribute(elem, "RedirectUri", "");
	}

	@Override
	public String getName() {
		return "Instagram";
	}

	@Override
	public Drawable getIcon() {
		return this.getIconById(R.drawable.oms_mmc_socail_instagram_icon);
	}

	@Override
	public String getTitle() {
		return this.getText(R.string.oms_mmc_social_instagram);
	}
}
