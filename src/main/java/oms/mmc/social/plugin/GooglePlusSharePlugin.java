/*
 * Declares the GooglePlus share-list entry, created by ShareManager for a GooglePlus tag in
 * share.xml. It supplies a fixed name and type code, a localized icon and title, and only the base
 * Enable and SortId settings.
 */
package oms.mmc.social.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import oms.mmc.social.R;

public class GooglePlusSharePlugin extends SharePlugin {

	GooglePlusSharePlugin(Context context) {
		super(context);
	}

	@Override
	public int getType() {
		// findByType returns the first plugin with a matching code, so this code has to differ
		// from the other plugins' codes.
		return 10;
	}

	@Override
	public void share(Context context, String date, Bitmap bmp, String title, String defaultTitle) {

	}

	@Override
	public void shareWithExtra(Context context, String date, String pattep, Bitmap map, String title, String defaultTitle) {

	}

	@Override
	public String getName() {
		return "GooglePlus";
	}

	@Override
	public Drawable getIcon() {
		return this.getIconById(R.drawable.oms_mmc_socail_googleplus_icon);
	}

	@Override
	public String getTitle() {
		return this.getText(R.string.oms_mmc_social_googleplus);
	}

}
