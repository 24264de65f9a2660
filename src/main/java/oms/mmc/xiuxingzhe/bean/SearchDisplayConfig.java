/*
 * ObjectBox entity, also filled by Gson, that holds a single jump URL. toString renders it as JSON
 * so it can be stored inside SearchDisplayItem.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class SearchDisplayConfig {

	@Id public long id;
	@SerializedName("jump_url")  private String jump_url;

	public String getJump_url() {
		return jump_url;
	}

	/**
	 * Output looks like {"jump_url":"..."}. A null jump_url leaves the key out, giving {}. The id
	 * is never included.
	 */
	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jump_url", jump_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
