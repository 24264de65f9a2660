/*
 * Gson-mapped reward entry that exposes only the "portrait" string from JSON.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 打赏
 */
public class RewardData {
	@SerializedName("portrait")private String portrait;

	public String getPortrait() {
		return portrait;
	}
	
	
}
