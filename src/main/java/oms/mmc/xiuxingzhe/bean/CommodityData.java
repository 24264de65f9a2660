/*
 * Carries one commodity record filled by Gson, whose SerializedName annotations bind each JSON key
 * to the field with the same spelling. Only config_action_name has a setter; every other field is
 * read-only after deserialization.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

public class CommodityData {
	@SerializedName("name") private String name;
	@SerializedName("image") private String image;
	@SerializedName("brief_content") private String brief_content;
	@SerializedName("buy_number") private String buy_number;
	@SerializedName("action_name") private String action_name;
	@SerializedName("button_name") private String button_name;
	@SerializedName("temple_name") private String temple_name;
	@SerializedName("temple_id") private String temple_id;
	@SerializedName("_link") private String _link;
	@SerializedName("id") private String id;
	/**
	 * Gson binds this unannotated field under its own name by default. The setter lets callers
	 * assign it after parsing.
	 */
	private String config_action_name;
	public String getName() {
		return name;
	}
	public String getImage() {
		return image;
	}
	public String getBrief_content() {
		return brief_content;
	}
	public String getBuy_number() {
		return buy_number;
	}
	public String getAction_name() {
		return action_name;
	}
	public String getButton_name() {
		return button_name;
	}
	public String getTemple_name() {
		return temple_name;
	}
	public String getTemple_id() {
		return temple_id;
	}
	public String get_link() {
		return _link;
	}
	public String getId() {
		return id;
	}
	public void setConfig_action_name(String config_action_name) {
		this.config_action_name = config_action_name;
	}
	public String getConfig_action_name() {
		return config_action_name;
	}
}
