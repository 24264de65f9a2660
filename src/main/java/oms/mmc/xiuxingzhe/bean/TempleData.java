/*
 * ObjectBox entity, also filled by Gson, for one temple: address, image, name, brief content and
 * link are read from JSON. The key field has no @SerializedName and can be set through setKey.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class TempleData {

	/**
	 * ObjectBox row id, 0 until the object is first put.
	 */
	@Id public long id;
	private String key;
	@SerializedName("address")private String address;
	@SerializedName("image") private String pic;
	@SerializedName("name") private String templeName;
	@SerializedName("brief_content")private String templeExplain;
	@SerializedName("_link")private String url;

	public String getAddress() {
		return address;
	}

	public String getKey() {
		return key;
	}

	public String getPic() {
		return pic;
	}
	public String getTempleExplain() {
		return templeExplain;
	}
	public String getTempleName() {
		return templeName;
	}
	public String getUrl() {
		return url;
	}
	public void setKey(String key) {
		this.key = key;
	}

}
