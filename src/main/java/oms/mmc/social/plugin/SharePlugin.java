/*
 * Base for every share plugin. It holds the context and the Enable flag and SortId read from
 * share.xml, and orders plugins by SortId for ShareManager. Subclasses supply type, name, icon,
 * title and sharing, and call super.readConfig before adjusting enabled.
 */
package oms.mmc.social.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import oms.mmc.social.share.XmlAttributes;

import org.w3c.dom.Element;

abstract public class SharePlugin implements Comparable, ShareTarget {
	int sortId = 0;
	boolean enabled = false;

	SharePlugin(Context context) {
		this.context = context;
	}

	protected Context context;

	public abstract int getType();

	public int compareOrder(SharePlugin arg0) {
		// Smaller sortId sorts first: 3 against 10 gives -7.
		return this.sortId - arg0.sortId;
	}

	protected String getText(int resId) {
		return this.context.getString(resId);
	}

	void readConfig(Element elem) {
		enabled = XmlAttributes.getBooleanAttribute(elem, "Enable", false);
		// Before readConfig, sortId is 0. A missing SortId attribute gives 10, and a missing
		// Enable gives false.
		sortId = XmlAttributes.getIntAttribute(elem, "SortId", 10);
	}

	protected Drawable getIconById(int resId) {
		return context.getResources().getDrawable(resId);
	}

	public abstract String getName();

	public abstract Drawable getIcon();

	public abstract String getTitle();

	@Override
	public int compareTo(Object another) {
		// Comparing with anything other than a SharePlugin throws ClassCastException.
		return this.compareOrder((SharePlugin)another);
	}

	public boolean isAvailable() {
		return true;
	}
}
