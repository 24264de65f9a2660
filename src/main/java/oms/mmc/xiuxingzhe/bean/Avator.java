/*
 * Holds an avatar's thumbnail and original image URLs with their checksums, read from the same
 * four JSON keys Attachment uses. Unlike Attachment, it is built from a raw JSON string through
 * CREATOR, which goes through BaseEntity.parse and so reads the envelope before parseInfo runs.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class Avator extends BaseEntity {

	String thumbUrl;
	String oriUrl;
	String md5;
	String oriMD5;
	/**
	 * An Avator is returned even when the string is not valid JSON; its fields then stay null
	 * because BaseEntity.parse stops early.
	 */
	public static final BaseEntity.Creator<Avator> CREATOR = new BaseEntity.Creator<Avator>() {
		public Avator parse(String JsonString) {
			Avator eAvato = new Avator();
			eAvato.parse(JsonString);
			return eAvato;
		}
	};
	
	public String getMD5() {
		return md5;
	}
	public String getOriMD5() {
		return oriMD5;
	}
	public String getOriUrl() {
		return oriUrl;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	@Override
	protected void parseInfo(JSONObject json) {
		super.parseInfo(json);
		thumbUrl = json.optString("thumb_url");
		oriUrl = json.optString("ori_url");
		md5 = json.optString("md5");
		oriMD5 = json.optString("ori_md5");
	}
	public void setMD5(String md5) {
		this.md5 = md5;
	}
	public void setOriMD5(String oriMD5) {
		this.oriMD5 = oriMD5;
	}
	public void setOriUrl(String oriUrl) {
		this.oriUrl = oriUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	
}
