/*
 * Gson fills this scene entry from the JSON keys icon, id, links, type and name. The separate
 * iconResources value is meant to be set locally through its setter.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

public class ScenceData {

	@SerializedName("icon")private String iconUrl;
	@SerializedName("id")private String id;
	@SerializedName("links")private String links;
	@SerializedName("type")private int Type;
	@SerializedName("name")private String name;		//中文象征名
	private int iconResources;
	
	/**
	 * Codes 1 to 3, declared beside the int read from the "type" key and returned by getType.
	 */
	public static final int CHANGJING = 1;
	public static final int LIANJIE = 2;
	public static final int QIANDAO = 3;
	
	public int getIconResources() {
		return iconResources;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public String getId() {
		return id;
	}
	public String getLinks() {
		return links;
	}
	public String getName() {
		return name;
	}
	public int getType() {
		return Type;
	}
	public void setIconResources(int iconResources) {
		this.iconResources = iconResources;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setType(int type) {
		Type = type;
	}
	
	
}
