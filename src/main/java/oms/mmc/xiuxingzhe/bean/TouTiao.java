/*
 * Gson-mapped news headline with title, link and tag strings.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 资讯头条
 */
public class TouTiao {

	@SerializedName("title")private String title;
	@SerializedName("_link")private String link;
	@SerializedName("tag")private String tag;

	public String getLink() {
		return link;
	}

	/**
	 * Returns the part before the first comma, so "a,b,c" gives "a". A tag with no comma comes
	 * back whole.
	 */
	public String getTag() {
		int index = tag.indexOf(',');
		if (index == -1) {
			return tag;
		} else {
			return tag.substring(0, index);
		}
	}
	public String getTitle() {
		return title;
	}
}
