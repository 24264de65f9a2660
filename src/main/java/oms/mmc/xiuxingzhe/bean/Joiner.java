/*
 * Parses a participant count and a list of Friend objects from JSON; the count comes from "joins"
 * apart from the list, so the two values need not agree.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Joiner extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private int joins; // 参与的人数
	/**
	 * Starts empty, and parseInfo appends to it without clearing it, so parsing the same instance
	 * twice keeps the earlier entries; null array entries are skipped.
	 */
	private List<Friend> joiner = new ArrayList<Friend>(); // 参与的人

	public List<Friend> getJoiner() {
		return joiner;
	}

	public int getJoins() {
		return joins;
	}

	@Override
	protected void parseInfo(JSONObject jo) {
		super.parseInfo(jo);
		joins = jo.optInt("joins");
		JSONArray ja = jo.optJSONArray("lists");
		if (null != ja && ja.length() != 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo2 = ja.optJSONObject(i);
				if (null != jo2) {
					Friend item = new Friend();
					item.parseInfo(jo2);
					joiner.add(item);
				}
			}
		}
	}

	public void setJoiner(List<Friend> joiner) {
		this.joiner = joiner;
	}

	public void setJoins(int joins) {
		this.joins = joins;
	}

	@Override
	public String toString() {
		return "Joiner [joins=" + joins + ", joiner=" + joiner + "]";
	}

}
