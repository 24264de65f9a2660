/*
 * Holds three counters read from a JSON object through the parseInfo hook it overrides from
 * BaseEntity.
 */
package oms.mmc.xiuxingzhe.bean;

import oms.mmc.util.Logger;

import org.json.JSONObject;

/**
 * 消息数量
 */
public class MsgCount extends BaseEntity {

	private static final long serialVersionUID = -5603255868911466081L;
	
	private int topics;
	private int fans;
	private int total;

	public int getFans() {
		return fans;
	}

	public int getTopics() {
		return topics;
	}

	public int getTotal() {
		return total;
	}

	@Override
	protected void parseInfo(JSONObject json) {
		// The base fields are parsed first. Any of the three keys that is missing leaves its
		// counter at 0, and each parse logs the result through toString.
		super.parseInfo(json);
		topics = json.optInt("topics");
		fans = json.optInt("fans");
		total = json.optInt("total");
		
		Logger.d(this.toString());
		
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public void setTopics(int topics) {
		this.topics = topics;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public String toString() {
		return "MsgCount [topics=" + topics + ", fans=" + fans + ", total=" + total + "]";
	}

}
