/*
 * Holds a scene's detail as read by Gson: names, a description, and a list of commodities from
 * "item". It also holds a parallel "config_action_name" array, which initData copies onto those
 * commodities.
 */
package oms.mmc.xiuxingzhe.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScenceDetailData {

	@SerializedName("name")private String name;
	@SerializedName("description")private String description;
	@SerializedName("action_name")private String action_name;
	@SerializedName("button_name")private String button_name;
	@SerializedName("item")private List<CommodityData> CommodityDatas;
	@SerializedName("config_action_name")private String[] config_action_name;
	
	public String getAction_name() {
		return action_name;
	}
	public String getButton_name() {
		return button_name;
	}
	public List<CommodityData> getCommodityDatas() {
		return CommodityDatas;
	}
	public String[] getConfig_action_name() {
		return config_action_name;
	}
	public String getDescription() {
		return description;
	}
	public String getName() {
		return name;
	}
	
	/**
	 * Call this after parsing. Element i of config_action_name goes to commodity i, so ["a","b"]
	 * sets the first two items. A null array, a null list, or a list shorter than the array
	 * throws; the exception is caught and printed, and any values assigned before it are kept.
	 */
	public void initData(){
		try {
			for (int i = 0; i<config_action_name.length; i++) {
				String config = config_action_name[i];
				CommodityDatas.get(i).setConfig_action_name(config);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
}
